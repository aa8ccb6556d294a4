/*
 * Shows the "Seasons" list: loadData parses index and title pairs from the server into items and
 * shows the screen, and render paints the rows the Pager makes visible, handing the selected row
 * to the ticker to scroll. Keys, taps and drags move the selection or the page, and picking a row
 * asks ApiRequests for that item's leaderboard detail on the profile screen. An error status or a
 * parse failure shows a message and returns to the match list. needsRedraw links input and
 * painting: changes set it, render clears it, and input is ignored while it is set.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ResourceLoader extends BaseScreen implements DataListener {
    private int selectedIndex = 0;
    /**
     * The running y coordinate for each paint; render resets it to 6.
     */
    private int drawY = 5;
    private RequestTask loader = null;
    private Pager pager = null;
    private Vector items = null;
    private PageInfo currentItem = null;
    PageInfo selectedItem = null;
    /**
     * Computed once when the class loads, from the bold font's height2 plus 2.
     */
    private static final int itemHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;

    public ResourceLoader() {
        this.title = "Seasons";
    }

    public final void refreshCommands() {
        MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
    }

    public final void paint(Graphics graphics) {
    }

    protected final void onKeyPressed(int keyCode) {
        // Input is dropped while a menu is open, the network task is busy or a repaint is pending,
        // so there is at most one move per paint.
        if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !this.needsRedraw) {
            int action = MainController.getInstance().canvas.getGameAction(keyCode);
            switch (action) {
                // The MIDP game actions UP (1), DOWN (6) and FIRE (8).
                case 1:
                    if (this.pager != null && this.selectedIndex > 0) {
                        --this.selectedIndex;
                        // Moving above the first visible row scrolls the page up one step.
                        if (this.selectedIndex < this.pager.firstIndex) {
                            this.pager.scrollUp();
                        }

                        this.needsRedraw = true;
                        this.getHost().refresh();
                    }
                    break;
                case 6:
                    if (this.pager != null && this.selectedIndex < this.pager.total - 1) {
                        ++this.selectedIndex;
                        // Scrolls only once the selection reaches lastIndex on a scrollable pager.
                        if (this.selectedIndex >= this.pager.lastIndex - 1 && this.pager.scrollable && this.selectedIndex >= this.pager.lastIndex) {
                            this.pager.scrollDown();
                        }

                        this.needsRedraw = true;
                        this.getHost().refresh();
                    }
                    break;
                case 8:
                    this.selectItem();
            }

        }
    }

    private void selectItem() {
        // The page size is computed before the guard, so it is computed even when nothing gets
        // selected.
        int profileIndex = MainController.getInstance().getProfileScreen().computeRowsPerPage();
        // selectedItem is set only by render, so this does nothing before the first paint or after
        // a drag has set selectedIndex to -1.
        if (this.selectedIndex < 0 || this.selectedItem == null) {
            return;
        }
        MainController.getInstance().getProfileScreen().previousScreen = this;
        MainController.getInstance().getProfileScreen().itemId = this.selectedItem.index;
        // Asks for page 1 with the profile screen's row count and the selected item's index.
        ApiRequests.requestLeaderBoardSeasonsDetailSorted(MainController.getInstance().getProfileScreen(), 1, profileIndex, this.selectedItem.index, null);
    }

    protected final void onKeyRepeated(int keyCode) {
    }

    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().backCommand) {
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.stopScroll();
            }

            MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);
            // Dropping MainController's reference means a later getResourceLoader call is not
            // handed this instance.
            MainController.getInstance().resourceLoader = null;
        } else if (command == MainController.getInstance().selectCommand) {
            if (this.selectedIndex < 0 || this.selectedItem == null) {
                return;
            }
            int profileIndex = MainController.getInstance().getProfileScreen().computeRowsPerPage();
            MainController.getInstance().getProfileScreen().previousScreen = this;
            MainController.getInstance().getProfileScreen().itemId = this.selectedItem.index;
            ApiRequests.requestLeaderBoardSeasonsDetailSorted(MainController.getInstance().getProfileScreen(), 1, profileIndex, this.selectedItem.index, null);
        } else if (command == MainController.getInstance().cancelCommand) {
            // Cancel first closes an open menu; only with no menu open does it stop the loader and
            // the network task.
            if (MainController.getInstance().canvas.inMenu) {
                MainController.getInstance().canvas.inMenu = false;
            } else {
                this.cancel();
                MainController.getInstance().getNetworkTask().cancel();
            }

            this.needsRedraw = true;
            this.getHost().refresh();
        } else if (command == MainController.getInstance().okCommand) {
            MainController.getInstance().canvas.inMenu = false;
            this.getHost().refresh();
        } else {
            MainController.getInstance().canvas.dispatchCommand(command);
        }

    }

    protected final Image render(Graphics graphics) {
        if (this.needsRedraw) {
            try {
                MainController.drawBackground(graphics);

                try {
                    this.drawY = 6;
                    MainController.getInstance().ticker.stopScroll();
                    ImageCache imageCache = MainController.getInstance().getImageCache();
                    if (this.pager == null) {
                        // The pager is built once, from the item count at first paint. Its third
                        // argument is the rows that fit: height 300, rows 16 and separator
                        // 2 give 300 / 24 = 12.
                        this.pager = new Pager(this.items.size(), this.screenHeight(), this.screenHeight() / (itemHeight + 6 + imageCache.getListingSeparator().getHeight()));
                    }

                    // Only the rows between firstIndex and lastIndex are drawn.
                    for (int i = this.pager.firstIndex; i < this.pager.lastIndex; ++i) {
                        this.currentItem = (PageInfo) this.items.elementAt(i);
                        // The selected row is handed to the ticker as a TextLabel, which scrolls
                        // it; other rows are drawn directly and clipped.
                        if (i == this.selectedIndex) {
                            this.selectedItem = this.currentItem;
                            Fonts.current = Fonts.getTahomaBoldFont();
                            Fonts.current.setLine(0);
                            TextLabel label = new TextLabel(this.currentItem.title, this.getOffsetX() + 5, this.drawY + 5 + MainController.yOffset, this.screenWidth() - 14, itemHeight, Fonts.current, 0, (byte) 0);
                            MainController.getInstance().ticker.add(label);
                            MainController.getInstance().ticker.start();
                        } else {
                            Fonts.current = Fonts.getTahomaFont();
                            Fonts.current.setLine(0);
                            // Clipping to the width minus 14 keeps long titles off the strip drawn
                            // at the right edge; the full clip is restored right after.
                            graphics.setClip(this.getOffsetX(), this.drawY, this.screenWidth() - 14, itemHeight);
                            // Centers the text in the row: with height2 at 14, itemHeight is 16
                            // and the text sits 1 + 2 = 3 pixels below the row top.
                            TextUtil.drawText(this.currentItem.title, this.getOffsetX() + 5, this.drawY + (itemHeight - Fonts.current.getHeight2()) / 2 + 2, graphics);
                            graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());
                        }

                        // Each row advances itemHeight + 1, then the separator height + 5, which
                        // makes itemHeight + 6 + separator height in all, the same row size the
                        // pager and onPointerPressed use.
                        this.drawY += itemHeight + 1;
                        graphics.drawImage(imageCache.getListingSeparator(), (this.screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, this.drawY + 2, 0);
                        this.drawY += imageCache.getListingSeparator().getHeight() + 5;
                    }
                } catch (Exception e) {
                }

                if (this.pager.scrollable) {
                    MainController.getInstance().drawTiledBackground(graphics, this.screenWidth() - 4, 0, this.pager.trackLength, this.pager.step, this.pager.thumbTop);
                }
            } catch (Exception e) {
            }

            // Cleared even when drawing threw, so a failed paint is not retried until another
            // event sets needsRedraw.
            this.needsRedraw = false;
        }

        // The shared canvas image is returned whether or not anything was drawn this time.
        return MainController.getInstance().canvas.screenImage;
    }

    public final void loadData(final InputStream input) {
        MainController.getInstance().ticker.stopScroll();

        try {
            DataReader reader = new DataReader();
            int status = 0;
            int count = 0;
            String title = null;
            String message = null;
            // A nonzero status is followed by a count and index and title pairs; zero is followed
            // by an error code, a title and a message.
            if ((status = reader.readInt(input)) != 0) {
                count = reader.readInt(input);
                this.items = new Vector();

                for (int i = 0; i < count; ++i) {
                    this.currentItem = new PageInfo(this);
                    this.currentItem.index = reader.readInt(input);
                    this.currentItem.title = reader.readString(input);
                    this.items.addElement(this.currentItem);
                }

                MainController.getInstance().canvas.showScreen(MainController.getInstance().getResourceLoader(), 0);
            } else {
                int code = reader.readInt(input);
                title = reader.readString(input);
                message = reader.readString(input);
                // The server's own error is shown, the loader is stopped and the match list is
                // shown.
                MainController.getInstance().getSettingsState().showMessage(code, title, message, true);
                if (this.loader != null) {
                    this.loader.running = false;
                    this.loader = null;
                }

                MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);
                System.gc();
                Runtime.getRuntime().gc();
            }
        } catch (Exception e) {
            // Any parse failure stops the loader, shows a fixed code-5 message, returns to the
            // match list and resets lastTimestamp.
            if (this.loader != null) {
                this.loader.running = false;
                this.loader = null;
            }

            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Seasons info is not available. Please retry later.", true);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);
            MainController.getInstance().lastTimestamp = 0L;
        }

    }

    public final void cancel() {
        if (this.loader != null) {
            this.loader.running = false;
            this.loader = null;
        }

        MainController.getInstance().lastTimestamp = 0L;
    }

    public final void handleResult(RequestTask thread) {
        this.loader = thread;
    }

    protected final void onPointerPressed(int x, int y) {
        if (MainController.getInstance().canvas.inMenu) {
            MainController.getInstance().getSettingsState().handlePointer(x, y);
            this.getHost().refresh();
        } else if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !this.needsRedraw) {
            // The same row height that render advances by for each row.
            int rowHeight = itemHeight + 6 + MainController.getInstance().getImageCache().getListingSeparator().getHeight();
            // The y coordinate is shifted up by 8; the resulting index is treated as relative to
            // the page, so firstIndex is added when the pager scrolls.
            int index = GameCanvas.scrollPosition(x, y - 8, this.screenWidth(), this.screenHeight() - 8, rowHeight, rowHeight, this.selectedIndex, true);
            if (this.pager != null && this.pager.scrollable) {
                index += this.pager.firstIndex;
            }

            // Tapping the row that is already selected opens it; tapping another row only moves
            // the selection.
            if (index == this.selectedIndex) {
                this.selectItem();
            }

            // Indexes at or beyond lastIndex do not change the selection.
            if (index < this.pager.lastIndex) {
                this.selectedIndex = index;
            }

            this.needsRedraw = true;
            this.getHost().refresh();
        }
    }

    protected final void onPointerDragged(int from, int to) {
        // Drags are ignored while MainController's started flag is set.
        if (!MainController.getInstance().started) {
            if (to < from) {
                if (!MainController.getInstance().started && this.pager != null && this.pager.firstIndex > 0) {
                    this.pager.scrollUp();
                    MainController.getInstance().ticker.stopScroll();
                    // -1 means render highlights no row, and selectItem does nothing until a row
                    // is chosen again.
                    this.selectedIndex = -1;
                    this.needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
            } else if (to > from && !MainController.getInstance().started && this.pager != null && this.pager.lastIndex < this.pager.total) {
                this.pager.scrollDown();
                this.needsRedraw = true;
                MainController.getInstance().ticker.stopScroll();
                this.selectedIndex = -1;
                MainController.getInstance().canvas.refresh();
            }

        }
    }
}
