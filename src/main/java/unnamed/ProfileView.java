/*
 * Draws a ranked player table with name, country and points columns, lets the user move a
 * selection by keys, taps or drags, and opens the selected player's profile. loadData parses the
 * ranking stream into records. render builds the Pager lazily from the first data it draws and
 * paints only the rows between firstIndex and lastIndex. Input handlers change selectedIndex and
 * the Pager together and then ask the canvas to refresh. Key presses and taps are ignored while a
 * redraw is pending, so they act on what was last drawn.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

/**
 * List of player rankings filled by loadData. A Pager pages the rows, and a RequestTask handed
 * in through handleResult is stopped whenever the screen is left or loading fails.
 */
public final class ProfileView extends BaseScreen implements DataListener {

    /**
     * Request task handed in by handleResult; clearing its running flag and dropping it is how
     * back, empty data and read errors stop it.
     */
    private RequestTask owner = null;
    /**
     * Index into records of the highlighted row; a drag sets it to -1, so no row is highlighted
     * until a tap selects one.
     */
    private int selectedIndex = 0;
    /**
     * Parsed ProfileInfo rows, replaced on each loadData; null until the first load.
     */
    private SplitResult records;
    private static final int rowHeight = Fonts.getImpactFont().getHeight2() + 2;
    /**
     * Top y of the list area, set by render and used by the scroll bar and to turn tap y into a
     * row; 0 before the first render.
     */
    private int listTop;
    /**
     * Created on the first render that has data and kept afterwards; null means nothing has been
     * drawn yet, so key DOWN does nothing.
     */
    private Pager scroller;

    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().backCommand) {
            // Back leaves for the secondary item cache screen before stopping the task, so a late
            // loadData finds owner null and does not open the share dialog.
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getSecondaryItemCache(), 0);
            if (owner != null) {
                owner.running = false;
                owner = null;
            }
            MainController.getInstance().shareDialog = null;
            Runtime.getRuntime().gc();
            System.gc();
        } else if (command == MainController.getInstance().okCommand) {
            // OK only closes the menu and repaints this list.
            MainController.getInstance().canvas.inMenu = false;
            needsRedraw = true;
            MainController.getInstance().canvas.refresh();
        } else if (command == MainController.getInstance().selectCommand) {
            openProfile(selectedIndex);
            MainController.getInstance().canvas.inMenu = false;
        } else {
            MainController.getInstance().canvas.dispatchCommand(command);
        }
    }

    protected final Image render(Graphics g) {
        // Without a pending redraw the previously drawn screen image is returned unchanged.
        if (needsRedraw) {

            MainController.getInstance().ticker.reset();
            int screenWidth = screenWidth();

            MainController.drawBackground(g);

            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);

            int countWidth;
            // Narrow screens use short headers; the points column starts at 1.5 times the header
            // width from the right, e.g. "Points" measuring 40 gives countWidth 60 and x =
            // screenWidth + 5 - 60.
            if (MainController.screenWidth < 240) {
                countWidth = 3 * Fonts.getTahomaBoldFont().measureText("Pnts") / 2 - 4;
                TextUtil.drawText("Name", 5, 8, g);
                TextUtil.drawText("Country", (screenWidth / 2) - 4, 8, g);
                TextUtil.drawText("Pnts", (screenWidth + 1) - countWidth, 8, g);
            } else {
                countWidth = 3 * Fonts.getTahomaBoldFont().measureText("Points") / 2;
                TextUtil.drawText("Player Name", 5, 8, g);
                TextUtil.drawText("Country", (screenWidth / 2), 8, g);
                TextUtil.drawText("Points", (screenWidth + 5) - countWidth, 8, g);
            }

            // Rows start 7 pixels below listTop, which is 3 below the header band.
            int startY = 6 + (rowHeight + 5);
            listTop = startY + 3;
            startY += 10;
            if (records != null && records.size() > 0) {
                ImageCache images = MainController.getInstance().getImageCache();
                if (scroller == null) {
                    // The track runs from the first row to the bottom edge, and visibleCount is
                    // how many row pitches fit in it; e.g. 280 pixels with a 30-pixel pitch shows
                    // 9 rows.
                    scroller = new Pager(records.size(), screenHeight() - startY, (screenHeight() - startY) / (rowHeight + 1 + images.getListingSeparator().getHeight() + 2));
                }
                for (int count = scroller.firstIndex; count < scroller.lastIndex; count++) {
                    // records must hold at least lastIndex entries, which holds because the Pager
                    // was sized from records.size().
                    ProfileInfo info = (ProfileInfo) records.get(count);
                    if (count == selectedIndex) {

                        Fonts.current = Fonts.getTahomaBoldFont();
                        Fonts.current.setLine(0);

                        // the selected name is drawn by the ticker so that long names can scroll
                        TextLabel label = new TextLabel(info.avatarUrl, 5, startY + (rowHeight - Fonts.current.getHeight2()) / 2 + MainController.yOffset, (screenWidth / 2) - 5, Fonts.current.getHeight2() + 2, Fonts.current, 0, (byte) 0);
                        // The ticker was reset at the top of render, so only this one label is
                        // running.
                        MainController.getInstance().ticker.add(label);
                        MainController.getInstance().ticker.start();

                        // A preference image stored under the email value wins over the flag
                        // strip.
                        Image image = MainController.getInstance().getPreferences().getImage(info.email);
                        if (image != null) {
                            g.drawImage(image, (screenWidth / 2) + 9, startY + 2, 0);
                        } else {
                            int flagIndex = MainController.getInstance().getTeamIndex(info.email);

                            Fonts.current = Fonts.getImpactFont();
                            Fonts.current.setLine(0);
                            // A team index of 26 means no flag, so the email text is drawn in the
                            // country column instead.
                            if (flagIndex != 26) {
                                // The flag strip holds 20-pixel-wide flags side by side, so
                                // flagIndex 3 draws source x 60 to 79.
                                g.drawRegion(MainController.getInstance().getImageCache().getFlags(),
                                        flagIndex * 20, 0, 20, MainController.getInstance().getImageCache().getFlags().getHeight(), 0,
                                        (screenWidth / 2) + 9, startY + 2,
                                        0);
                            } else {
                                Fonts.current.setLine(0);
                                TextUtil.drawText(info.email, (screenWidth / 2) + 9, startY, g);
                            }
                        }

                        Fonts.current = Fonts.getTahomaBoldFont();
                        Fonts.current.setLine(0);

                        // The userId value is what fills the points column.
                        TextUtil.drawText(Integer.toString(info.userId), (screenWidth + 5) - countWidth, startY + (rowHeight - Fonts.current.getHeight2()) / 2 + 1, g);

                        // Row pitch is rowHeight + 1 + separator height + 2, the same divisor
                        // given to the Pager, so visibleCount rows fit the track.
                        startY += rowHeight + 1;
                        g.drawImage(images.getListingSeparator(), (screenWidth() - images.getListingSeparator().getWidth()) / 2, startY, 0);
                        startY = startY + images.getListingSeparator().getHeight() + 2;

                    } else {

                        Fonts.current = Fonts.getTahomaFont();
                        Fonts.current.setLine(0);
                        // The clip stops a long unselected name running into the country column;
                        // it is reset to the whole screen right after.
                        g.setClip(4, startY + ((rowHeight - Fonts.current.getHeight2()) / 2) + 1, (screenWidth / 2) + 7, rowHeight + 1);
                        TextUtil.drawText(info.avatarUrl, 5, startY + ((rowHeight - Fonts.current.getHeight2()) / 2) + 1, g);
                        g.setClip(0, 0, screenWidth(), screenHeight());
                        Image image = MainController.getInstance().getPreferences().getImage(info.email);
                        if (image != null) {
                            g.drawImage(image, (screenWidth / 2) + 9, startY + 2, 0);
                        } else {
                            int flagIndex = MainController.getInstance().getTeamIndex(info.email);

                            Fonts.current = Fonts.getImpactFont();
                            Fonts.current.setLine(0);
                            if (flagIndex != 26) {
                                g.drawRegion(MainController.getInstance().getImageCache().getFlags(),
                                        flagIndex * 20, 0, 20, MainController.getInstance().getImageCache().getFlags().getHeight(), 0,
                                        (screenWidth / 2) + 9, startY + 2,
                                        0);
                            } else {
                                Fonts.current.setLine(0);
                                TextUtil.drawText(info.email, (screenWidth / 2) + 9, startY, g);
                            }
                        }

                        Fonts.current = Fonts.getTahomaFont();
                        Fonts.current.setLine(0);

                        TextUtil.drawText(Integer.toString(info.userId), (screenWidth + 5) - countWidth, startY + (rowHeight - Fonts.current.getHeight2()) / 2 + 1, g);
                        startY += rowHeight + 1;
                        g.drawImage(images.getListingSeparator(), (screenWidth() - images.getListingSeparator().getWidth()) / 2, startY, 0);
                        startY = startY + images.getListingSeparator().getHeight() + 2;
                    }
                }
            }
            if (scroller != null && scroller.scrollable) {
                // The scroll bar sits 4 pixels from the right edge; trackLength, step and thumbTop
                // come straight from the Pager.
                MainController.getInstance().drawTiledBackground(g, screenWidth() - 4, listTop, scroller.trackLength, scroller.step, scroller.thumbTop);
            }
            needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }

    public final void cancel() {
    }

    public final void handleResult(RequestTask owner) {
        // Only stores the task; loadData and back use it later.
        this.owner = owner;
    }

    protected final void onKeyRepeated(int key) {
    }

    protected final void onKeyPressed(int key) {
        // Also blocked while the network task is busy, so the selection cannot move during a
        // request.
        if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy || needsRedraw) {
            return;
        }
        switch (MainController.getInstance().canvas.getGameAction(key)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                    // Moving above the window shifts it up one row so the selection stays visible.
                    if (scroller != null && selectedIndex < scroller.firstIndex) {
                        scroller.scrollUp();
                    }
                    needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
                break;

            case Canvas.DOWN:
                if (scroller != null && selectedIndex < scroller.total - 1) {
                    selectedIndex++;
                    // The first test is implied by the last, so paging happens only once the
                    // selection steps past lastIndex - 1; e.g. window 0 to 9 with the selection
                    // moving 8 to 9 shifts it to 1 to 10.
                    if (selectedIndex >= scroller.lastIndex - 1 && scroller.scrollable && selectedIndex >= scroller.lastIndex) {
                        scroller.scrollDown();
                    }
                    needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
                break;

            case Canvas.FIRE:
                openProfile(selectedIndex);
                break;
        }
    }

    public final void paint(Graphics g) {
    }

    public final void loadData(InputStream inputStream) {
        if (MainController.getInstance().ticker != null) {
            MainController.getInstance().ticker.reset();
        }

        DataReader dataReader = new DataReader();
        try {
            // Stream layout: a count, then per record an int, three strings, an int that is
            // skipped, and two more ints; a count of 0 or less takes the not-available path.
            int listSize = dataReader.readInt(inputStream);
            records = new SplitResult();
            if (listSize > 0) {
                for (int count = 0; count < listSize; count++) {

                    ProfileInfo info = new ProfileInfo();
                    info.rank = dataReader.readInt(inputStream);
                    info.avatarUrl = dataReader.readString(inputStream);
                    info.displayName = dataReader.readString(inputStream);
                    info.email = dataReader.readString(inputStream);
                    dataReader.readInt(inputStream);
                    info.userId = dataReader.readInt(inputStream);
                    info.status = dataReader.readInt(inputStream);
                    records.add(info);
                }

                // The share dialog opens only if the request task is still running, which it no
                // longer is after back.
                if (owner != null && owner.running) {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getShareDialog(), 0);
                }
            } else {
                if (owner != null) {
                    owner.running = false;
                    owner = null;
                }
                MainController.getInstance().getSettingsState().showMessage(5, "Info", "Player Rankings not available. Please try again later.", true);
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getSecondaryItemCache(), 0);
                MainController.getInstance().shareDialog = null;
                System.gc();
                Runtime.getRuntime().gc();
            }
        } catch (IOException ex) {
            // Any read failure, including a truncated stream, drops the task and shows the same
            // not-available message as an empty list.
            ex.printStackTrace();
            if (owner != null) {
                owner.running = false;
                owner = null;
            }
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Player Rankings not available. Please try again later.", true);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getSecondaryItemCache(), 0);
            MainController.getInstance().shareDialog = null;
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    private void openProfile(int selectedIndex) {
        // Guards the -1 left by a drag and any tap or key beyond the loaded rows.
        if (records == null || selectedIndex < 0 || selectedIndex >= records.size()) {
            return;
        }
        ProfileInfo info = (ProfileInfo) records.get(selectedIndex);
        // The value read into rank is sent as the profile id; -1 shows a message instead of a
        // request.
        int userId = info.rank;
        String userName = info.displayName;
        int userStatus = info.status;
        if (userId != -1) {
            // The scoreboard screen is told to come back to this list and is passed as the
            // listener for the profile reply.
            MainController.getInstance().getScoreboardScreen().currentScreen = this;
            MainController.getInstance().getScoreboardScreen().selectedIndex = userId;
            ApiRequests.requestPlayerProfile(MainController.getInstance().getScoreboardScreen(), userId, userStatus, userName, "" + info.status);
        } else {
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Profile of this player is not available, please retry later.", true);
        }
    }

    protected final void onPointerPressed(int x, int y) {
        if (MainController.getInstance().canvas.inMenu || needsRedraw) {
            return;
        }
        ImageCache images = MainController.getInstance().getImageCache();
        // scrollPosition returns a row index within the visible window, so firstIndex is added to
        // turn it into a records index.
        int position = GameCanvas.scrollPosition(x, y - listTop, screenWidth(), screenHeight() - listTop, rowHeight + images.getListingSeparator().getHeight() + 2, rowHeight + 1 + images.getListingSeparator().getHeight() + 2, selectedIndex, true);
        if (scroller != null) {
            position += scroller.firstIndex;
        }
        // A tap on the highlighted row opens it; a tap elsewhere only selects, and only rows
        // before lastIndex, so taps below the last row are ignored.
        if (position != selectedIndex) {
            if (scroller != null && position < scroller.lastIndex) {
                this.selectedIndex = position;
                needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        } else {
            openProfile(selectedIndex);
        }
    }

    protected final void onPointerDragged(int x, int y) {
        // Drags act only while the controller's started flag is false.
        if (!MainController.getInstance().started) {
            // Compares the y coordinate against x: y below x pages up when the window is not at
            // the top, y above x pages down when rows remain below.
            if (y < x) {
                if (!MainController.getInstance().started && scroller != null && scroller.firstIndex > 0) {
                    MainController.getInstance().ticker.reset();
                    // Selection is cleared so the next tap selects rather than opens a row.
                    selectedIndex = -1;
                    scroller.scrollUp();
                    needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
            } else if (y > x && !MainController.getInstance().started && scroller != null && scroller.lastIndex < scroller.total) {
                scroller.scrollDown();
                MainController.getInstance().ticker.reset();
                selectedIndex = -1;
                needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        }
    }

    public final void refreshCommands() {
        MainController.getInstance().canvas.setCommands(
                MainController.getInstance().selectCommand,
                MainController.getInstance().backCommand, true);
    }
}
