/*
 * Shows a schedule of matches read from a binary stream, either as a paged list of every match
 * (listMode 0) or as a paged list of the distinct venue strings the matches are grouped by
 * (listMode 1). loadData parses the stream into items, itemsByKey and keys. render draws the list
 * the current mode selects, building a Pager on first draw, and the Pager is set to null whenever
 * the mode or the data changes. Key and pointer handlers move selectedIndex and the pager window,
 * while a popup menu, opened through the controller's started flag, is moved with subIndex and
 * acted on in confirmSelection. Drawing happens only while needsRedraw is set, and the selected
 * row is handed to the shared ticker rather than drawn directly.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

/**
 * Schedule screen that lists matches either one by one or by their grouping key,
 * with a popup menu to switch between the two views.
 */
public final class CalendarScreen extends BaseScreen implements DataListener {

    /**
     * Request task passed in through handleResult; loadData, cancel and the error paths clear its
     * running flag and drop it.
     */
    public RequestTask displayScreen;
    // 1 lists the grouping keys, 0 lists every match
    public int listMode;
    /**
     * Every parsed match in stream order; in mode 0, selectedIndex and the pager index this
     * vector.
     */
    public Vector items;
    private MatchData currentItem;
    /**
     * Window over the current list; render creates it when null, so setting it to null forces the
     * sizes to be recomputed for a new mode or new data.
     */
    public Pager pager;
    /**
     * Rebuilt by paint on every call to match listMode, so subIndex always refers to the rows
     * currently offered.
     */
    private String[] menuItems;
    private int subIndex;
    /**
     * Index into items (mode 0) or keys (mode 1); -1 after a drag, meaning no row is highlighted.
     */
    private int selectedIndex;
    private int topMargin;
    private int rowHeight;
    /**
     * Height of a selected row in mode 0, which shows two bold-font lines; set once in the static
     * block.
     */
    private static int sectionHeight;
    /**
     * Maps each venue string to a Vector of the matches with that venue, in stream order.
     */
    private Hashtable itemsByKey;
    /**
     * Distinct venues in the order they first appear in the stream; mode 1 lists these.
     */
    public Vector keys;
    private String currentText;
    private int keyCount;
    private int minVisibleItems;
    private int visibleCount;
    private boolean loaded;

    /**
     * Starts at the top of an unloaded list; string table entry 20 picks the first mode, empty or
     * "0" giving the grouped view (1) and any other value the full list (0).
     */
    public CalendarScreen() {
        this.selectedIndex = 0;
        this.topMargin = 5;
        // One bold line plus 2 px of padding; used for every unselected row and every mode 1 row.
        this.rowHeight = Fonts.getTahomaBoldFont().getHeight() + 2;
        this.items = null;
        this.currentItem = null;
        this.pager = null;
        this.displayScreen = null;
        this.listMode = 1;
        this.itemsByKey = null;
        this.currentText = null;
        this.keys = null;
        this.keyCount = 0;
        this.minVisibleItems = 15;
        this.visibleCount = 0;
        this.loaded = false;
        title = "schedule";

        String setting = MainController.getInstance().stringTable.get(20);
        if (TextUtil.isEmpty(setting) || setting.equals("0")) {
            this.listMode = 1;
        } else {
            this.listMode = 0;
        }
    }

    /**
     * Matches the command by identity against the controller's shared command objects; any command
     * not handled here goes on to canvas.dispatchCommand. The menu command only sets started,
     * which makes paint draw the popup and refreshCommands offer select and cancel.
     */
    @Override
    protected final void onCommand(final AppCommand cmd) {
        if (cmd == MainController.getInstance().menuCommand) {
            MainController.getInstance().started = true;
            getCanvas().requestRepaint();
            return;
        }
        if (cmd == MainController.getInstance().selectCommand) {
            confirmSelection();
            return;
        }
        // Leaving the screen clears the ticker and resets selection and pager, so a later visit
        // starts at the top with fresh page sizes.
        if (cmd == MainController.getInstance().backCommand) {
            MainController.getInstance().ticker.clear();
            MainController.getInstance().resetScreen();
            this.selectedIndex = 0;
            this.pager = null;
            return;
        }
        // Cancel closes the popup first if it is open; otherwise, outside a menu it stops the
        // pending request, and inside a menu it closes the menu, first sending the
        // hidden-application request when the alert type is 12 and fallbackUrl is "vchecked".
        if (cmd == MainController.getInstance().cancelCommand) {
            if (MainController.getInstance().started) {
                MainController.getInstance().started = false;
                needsRedraw = true;
                return;
            }
            if (!MainController.getInstance().canvas.inMenu) {
                cancel();
                MainController.getInstance().getNetworkTask().cancel();
                return;
            }
            if (MainController.getInstance().canvas.inMenu) {
                final int code = MainController.getInstance().getSettingsState().alertType;
                if (code == 12 && MainController.fallbackUrl.equals("vchecked")) {
                    ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
                }
                MainController.getInstance().canvas.inMenu = false;
                needsRedraw = true;
                return;
            }
            return;
        } else {
            // OK closes the menu; if the isSimulator flag is set, it is cleared and the fixture
            // screen is shown with this screen as its pending screen.
            if (cmd == MainController.getInstance().okCommand) {
                MainController.getInstance().canvas.inMenu = false;
                needsRedraw = true;
                getCanvas().requestRepaint();
                if (MainController.isSimulator) {
                    MainController.isSimulator = false;
                    MainController.getInstance().canvas.pendingScreen = this;
                    MainController.getInstance().getFixtureScreen().refreshOptions();
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
                    return;
                }
                return;
            }
            if (cmd == MainController.getInstance().updateCommand) {
                MainController.getInstance().canvas.inMenu = false;
                MainController.getInstance().exitApp();
                return;
            }
            // Switching mode resets selection and pager, since an index into one list means
            // nothing in the other.
            if (cmd == MainController.getInstance().seriesWiseCommand) {
                this.listMode = 1;
                this.selectedIndex = 0;
                this.pager = null;
                needsRedraw = true;
                getCanvas().requestRepaint();
                return;
            }
            if (cmd == MainController.getInstance().dateWiseCommand) {
                this.listMode = 0;
                this.selectedIndex = 0;
                this.pager = null;
                needsRedraw = true;
                getCanvas().requestRepaint();
                return;
            }
            MainController.getInstance().canvas.dispatchCommand(cmd);
            return;
        }
    }

    @Override
    public final void onKeyPressed(final int keyCode) {
        if (MainController.getInstance().canvas.inMenu) {
            return;
        }
        if (MainController.getInstance().getNetworkTask().busy) {
            return;
        }
        if (needsRedraw) {
            return;
        }
        switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                if (!MainController.getInstance().isStarted()) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                        // Moving above the first visible row shifts the window back one step.
                        if (this.pager != null && this.selectedIndex < this.pager.firstIndex) {
                            this.pager.previous();
                        }
                        needsRedraw = true;
                        getCanvas().requestRepaint();
                        return;
                    }
                    return;
                }
                if (this.subIndex > 0) {
                    this.subIndex--;
                    needsRedraw = true;
                    getCanvas().requestRepaint();
                    return;
                }
                return;
            case Canvas.DOWN:
                if (!MainController.getInstance().isStarted()) {
                    if (this.selectedIndex < this.pager.total - 1) {
                        this.selectedIndex++;
                        // Moving onto lastIndex of a scrollable window shifts it forward. Example:
                        // window 0..5 with lastIndex 5, selection goes 4 to 5; 5 >= 5 and 5 >= 4,
                        // so next() is called.
                        if (this.pager != null && this.selectedIndex >= this.pager.lastIndex
                                && this.pager.scrollable
                                && this.selectedIndex >= this.pager.lastIndex - 1) {
                            this.pager.next();
                        }
                        needsRedraw = true;
                        getCanvas().requestRepaint();
                        return;
                    }
                    return;
                }
                if (this.subIndex < this.menuItems.length - 1) {
                    this.subIndex++;
                    needsRedraw = true;
                    getCanvas().requestRepaint();
                    return;
                }
                return;
            // In the popup FIRE confirms the row; in the list it opens the selected venue in mode
            // 1 and does nothing in mode 0.
            case Canvas.FIRE: // SELECT
                if (MainController.getInstance().isStarted()) {
                    confirmSelection();
                    return;
                }
                if (this.listMode == 1) {
                    openDetail();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Closes the popup and acts on row subIndex. Mode 1 has an extra first row ("Open"); taking
     * one off subIndex lines the other rows up with mode 0's menu, where row 0 requests the
     * countries list and row 1 toggles the mode. Example: mode 1, subIndex 2 becomes 1 and
     * switches to mode 0; mode 0, subIndex 1 switches to mode 1.
     */
    private void confirmSelection() {
        if (!MainController.getInstance().isStarted()) {
            return;
        }
        MainController.getInstance().started = false;

        if (this.listMode == 1) {
            if (this.subIndex == 0) {
                openDetail();
                return;
            }
            this.subIndex--;
        }

        if (this.subIndex == 0) {
            // Set before the request so its result comes back to this screen.
            Callbacks.returnScreen = this;
            ApiRequests.requestCountriesList(MainController.getInstance().getScreenCache(), "31_27", null);
            return;
        }

        if (this.listMode == 1) {
            this.listMode = 0;
        } else if (this.listMode == 0) {
            this.listMode = 1;
        }

        this.selectedIndex = 0;
        this.pager = null;
        needsRedraw = true;
        getCanvas().requestRepaint();
    }

    /**
     * Hands the menu list screen the selected index with the whole keys and itemsByKey grouping,
     * and marks this screen as its return screen; does nothing when selectedIndex is -1 after a
     * drag.
     */
    private void openDetail() {
        if (this.selectedIndex < 0) {
            return;
        }
        MainController.getInstance().getMenuListScreen().returnScreen = this;
        MainController.getInstance().getMenuListScreen().setSchedule(this.selectedIndex, this.keys, this.itemsByKey);
        MainController.getInstance().canvas.showScreen(MainController.getInstance().getMenuListScreen(), 0);
    }

    @Override
    protected final Image render(final Graphics g) {
        if (needsRedraw) {
            try {
                MainController.drawBackground(g);
                // The list starts 9 px down, the same offset onPointerPressed takes off tap
                // positions.
                this.topMargin = 9;

                if (this.listMode == 0) {
                    int rowY = this.topMargin;
                    try {
                        ImageCache cache = MainController.getInstance().getImageCache();
                        if (this.pager == null) {
                            // The pager covers exactly the loaded matches, also a list shorter
                            // than minVisibleItems (15).
                            this.visibleCount = this.items.size();
                            // Rows per page are the visible height divided by one row plus
                            // separator plus 5 px gap. Example: screen 320, margin 9, row 16,
                            // separator 2: 311 / 23 = 13 rows.
                            this.pager = new Pager(this.visibleCount,
                                    getScreenHeight() - this.topMargin,
                                    (getScreenHeight() - this.topMargin) / (this.rowHeight + cache.getListingSeparator().getHeight() + 5));
                        }

                        for (int i = this.pager.firstIndex; i < this.pager.lastIndex; i++) {
                            this.currentItem = (MatchData) this.items.elementAt(i);

                            // The selected match takes two lines scrolled by the ticker, the
                            // result text and then "venue - score", so its row advances by
                            // sectionHeight + 1 instead of rowHeight.
                            if (i == this.selectedIndex) {
                                Fonts.current = Fonts.getTahomaBoldFont();
                                Fonts.current.setStyle(0);
                                // Cleared first so only the selected row's labels are ticking.
                                MainController.getInstance().ticker.clear();
                                TextLabel mainLabel = new TextLabel(this.currentItem.result, 14, rowY + MainController.yOffset,
                                        getScreenWidth() - 10 - 14,
                                        Fonts.current.getHeight() + 2, Fonts.current,
                                        0, (byte) 1);
                                MainController.getInstance().ticker.add(mainLabel);
                                TextLabel detailLabel = new TextLabel(this.currentItem.venue + " - " + this.currentItem.score,
                                        14, rowY + Fonts.getTahomaBoldFont().getHeight() + MainController.yOffset,
                                        getScreenWidth() - 10 - 14,
                                        Fonts.getNormalFont().getHeight() + 2, Fonts.getNormalFont(), 0, (byte) 1);
                                MainController.getInstance().ticker.add(detailLabel);
                                MainController.getInstance().ticker.start();
                                rowY += CalendarScreen.sectionHeight + 1;
                            } else {
                                Fonts.current = Fonts.getNormalFont();
                                Fonts.current.setStyle(0);
                                // The clip keeps unselected text inside one line between the 14 px
                                // left margin and 10 px right margin, so long text is cut rather
                                // than drawn over neighbouring rows.
                                g.setClip(14, rowY - 5 + (this.rowHeight - 1 - Fonts.getNormalFont().getHeight()) / 2,
                                        getScreenWidth() - 14 - 10, Fonts.current.getHeight() + 2);
                                TextUtil.drawText(this.currentItem.result, 14, rowY - 4 + (this.rowHeight - Fonts.getNormalFont().getHeight()) / 2, g);
                                g.setClip(0, 0, getScreenWidth(), getScreenHeight());
                                rowY += this.rowHeight;
                            }

                            // Each row is followed by a centred separator image and a 5 px gap,
                            // the same step used to size the pager.
                            g.drawImage(cache.getListingSeparator(), (getScreenWidth() - cache.getListingSeparator().getWidth()) / 2,
                                    rowY, 0);
                            rowY += cache.getListingSeparator().getHeight() + 5;
                        }

                        // Draws the scroll indicator in a 4 px strip at the right edge from the
                        // pager's track length, step and thumb position.
                        if (this.pager.scrollable) {
                            MainController.getInstance().drawTiledBackground(g, getScreenWidth() - 4, 0,
                                    this.pager.trackLength, this.pager.step, this.pager.thumbTop);
                        }
                    } catch (Exception ee) {
                    }
                } else {
                    drawItems(g, this.topMargin);
                }
            } catch (Exception ee) {
            }
            needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * Draws the page of venue keys for mode 1, one line per row at rowHeight with the selected key
     * handed to the ticker; rowY is the top of the first row and advances by row, separator and 5
     * px gap.
     */
    private void drawItems(final Graphics g, int rowY) {
        if (MainController.getInstance().ticker != null) {
            MainController.getInstance().ticker.clear();
        }

        int i;
        ImageCache cache = MainController.getInstance().getImageCache();

        if (this.pager == null) {
            this.pager = new Pager(this.keys.size(),
                    getScreenHeight() - rowY,
                    (getScreenHeight() - rowY) / (this.rowHeight + cache.getListingSeparator().getHeight() + 5));
        }

        for (i = this.pager.firstIndex; i < this.pager.lastIndex; ++i) {
            this.currentText = (String) this.keys.elementAt(i);

            if (i == this.selectedIndex) {
                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setStyle(0);
                TextLabel label = new TextLabel(this.currentText, 14,
                        rowY - 3 + (this.rowHeight - Fonts.current.getHeight()) / 2 + MainController.yOffset,
                        getScreenWidth() - 6 - 14,
                        Fonts.current.getHeight() + 2,
                        Fonts.current, 0, (byte) 1);
                MainController.getInstance().ticker.add(label);
                MainController.getInstance().ticker.start();
            } else {
                Fonts.current = Fonts.getNormalFont();
                Fonts.current.setStyle(0);
                g.setClip(14, rowY - 7 + (this.rowHeight - 1 - Fonts.current.getHeight()) / 2,
                        getScreenWidth() - 5 - 14, Fonts.current.getHeight() + 2);
                TextUtil.drawText(this.currentText, 14, rowY - 3 + (this.rowHeight - Fonts.current.getHeight()) / 2, g);
                g.setClip(0, 0, getScreenWidth(), getScreenHeight());
            }

            rowY += this.rowHeight;
            g.drawImage(cache.getListingSeparator(), (getScreenWidth() - cache.getListingSeparator().getWidth()) / 2,
                    rowY, 0);
            rowY += cache.getListingSeparator().getHeight() + 5;
        }

        if (this.pager.scrollable) {
            MainController.getInstance().drawTiledBackground(g, getScreenWidth() - 4, 0,
                    this.pager.trackLength, this.pager.step, this.pager.thumbTop);
        }
    }

    @Override
    public final void loadData(final InputStream stream) {
        this.itemsByKey = new Hashtable();
        this.itemsByKey.clear();
        if (this.keys != null) {
            this.keys.removeAllElements();
        }
        if (MainController.getInstance().ticker != null) {
            MainController.getInstance().ticker.clear();
        }

        try {
            final DataReader reader = new DataReader();
            final int type = reader.readInt(stream);
            final Date date = new Date();
            long baseMillis = date.getTime();

            if (type > 0) {
                this.items = new Vector();
                this.items.removeAllElements();
                for (int i = 0; i < type; ++i) {
                    this.currentItem = new MatchData();
                    this.currentItem.matchId = reader.readInt(stream);
                    // The timestamp arrives as a string offset; a non-numeric value throws and
                    // ends in the catch block, and the offset is later added to the current time.
                    this.currentItem.timestamp = Long.parseLong(reader.readString(stream));
                    this.currentItem.team1 = reader.readString(stream);
                    this.currentItem.team2 = reader.readString(stream);
                    this.currentItem.status = reader.readString(stream);
                    this.currentItem.summary = reader.readString(stream);
                    // Display line combining both teams, status and summary; shown for every match
                    // in mode 0.
                    this.currentItem.result = "[" + this.currentItem.team1 + "] - " + this.currentItem.team2
                            + " v " + this.currentItem.status
                            + " (" + this.currentItem.summary + ")";
                    this.currentItem.score = reader.readString(stream);
                    this.currentItem.venue = reader.readString(stream);
                    this.currentItem.timestamp += baseMillis;

                    this.items.addElement(this.currentItem);

                    // Groups by venue; a new venue is also appended to keys, so keys keeps
                    // first-seen order and has no duplicates.
                    if (this.itemsByKey.containsKey(this.currentItem.venue)) {
                        Vector grouped = (Vector) this.itemsByKey.get(this.currentItem.venue);
                        grouped.addElement(this.currentItem);
                        this.itemsByKey.put(this.currentItem.venue, grouped);
                    } else {
                        Vector grouped = new Vector();
                        grouped.addElement(this.currentItem);
                        if (this.keys == null) {
                            this.keys = new Vector();
                        }
                        this.keys.addElement(this.currentItem.venue);
                        ++this.keyCount;
                        this.itemsByKey.put(this.currentItem.venue, grouped);
                    }
                }

                this.selectedIndex = 0;
                needsRedraw = true;
                MainController.getInstance().getNetworkTask().cancel();

                // If the request task is still running when data arrives, the warn screen is
                // shown.
                if (this.displayScreen != null && this.displayScreen.running && this.listMode != 2) {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getWarnScreen(), 0);
                }

                System.gc();
                Runtime.getRuntime().gc();
            } else {
                // A non-positive count means a server reply instead of data; code 22 carries a
                // status text read before the message is shown, code 12 a pending URL read after
                // it.
                final int replyCode = reader.readInt(stream);
                final String replyTitle = reader.readString(stream);
                final String replyBody = reader.readString(stream);

                if (replyCode == 22) {
                    MainController.getInstance().canvas.statusText = reader.readString(stream);
                }

                MainController.getInstance().getSettingsState().showMessage(replyCode, replyTitle, replyBody, true);
                if (replyCode == 12) {
                    MainController.pendingUrl = reader.readString(stream);
                }
                if (this.displayScreen != null) {
                    this.displayScreen.running = false;
                    this.displayScreen = null;
                }
                MainController.getInstance().getNetworkTask().cancel();
                MainController.getInstance().canvas.showScreen(MainController.getInstance().menuModel, 0);

                System.gc();
                Runtime.getRuntime().gc();
            }
        } catch (Exception ex) {
            // Any read or parse failure shows a fixed info message, stops the request and returns
            // to the menu.
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Calendar info is not available. Please retry later.", true);
            MainController.getInstance().getNetworkTask().cancel();
            MainController.getInstance().canvas.showScreen(MainController.getInstance().menuModel, 0);
            if (this.displayScreen != null) {
                this.displayScreen.running = false;
                this.displayScreen = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    @Override
    public final void handleResult(final RequestTask screen) {
        this.displayScreen = screen;
    }

    @Override
    protected final void onKeyRepeated(final int keyCode) {
    }

    /**
     * With the popup open the soft keys are select and cancel; otherwise menu and back.
     */
    public final void refreshCommands() {
        if (MainController.getInstance().started) {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
            return;
        }
        MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
    }

    @Override
    public final void paint(final Graphics g) {
        if (this.listMode == 1) {
            this.menuItems = new String[]{"Open", "Country Wise", "Date Wise"};
        } else {
            this.menuItems = new String[]{"Country Wise", "Series Wise"};
        }

        if (MainController.getInstance().started) {
            MainController.getInstance().drawMenuBox(g, this.menuItems, getOffsetX(), this.subIndex);
        }
    }

    /**
     * Stops the pending request task and clears the controller's warn screen and lastTimestamp.
     */
    public final void cancel() {
        if (this.displayScreen != null) {
            this.displayScreen.running = false;
            this.displayScreen = null;
        }

        MainController.getInstance().warnScreen = null;
        MainController.getInstance().lastTimestamp = 0L;
    }

    @Override
    protected final void onPointerDragged(final int xPos, final int yPos) {
        if (MainController.getInstance().started) {
            return;
        }

        if (yPos < xPos) {
            if (!MainController.getInstance().started && this.pager != null && this.pager.firstIndex > 0) {
                this.pager.previous();
                MainController.getInstance().ticker.clear();
                this.selectedIndex = -1;
                needsRedraw = true;
                getCanvas().requestRepaint();
            }
        } else if (yPos > xPos) {
            if (!MainController.getInstance().started && this.pager != null && this.pager.lastIndex < this.pager.total) {
                this.pager.next();
                MainController.getInstance().ticker.clear();
                this.selectedIndex = -1;
                needsRedraw = true;
                getCanvas().requestRepaint();
            }
        }
    }

    @Override
    protected final void onPointerPressed(final int xPos, final int yPos) {
        if (MainController.getInstance().canvas.inMenu) {
            return;
        }
        if (needsRedraw) {
            return;
        }

        if (MainController.getInstance().started) {
            if (yPos <= MainController.getInstance().getPanelTop() || xPos >= MainController.getInstance().getMenuWidth() + 10) {
                MainController.getInstance().started = false;
                getCanvas().requestRepaint();
            } else {
                final int scrollResult = GameCanvas.scrollPosition(xPos, yPos - MainController.getInstance().getPanelTop(),
                        MainController.getInstance().getMenuWidth(),
                        MainController.getInstance().getMenuWidth(),
                        MainController.getInstance().getMenuRowHeight() + 5,
                        MainController.getInstance().getMenuRowHeight() + 5, this.subIndex, true);

                if (this.subIndex != scrollResult) {
                    if (scrollResult < this.menuItems.length) {
                        this.subIndex = scrollResult;
                        getCanvas().requestRepaint();
                    }
                } else {
                    confirmSelection();
                }
            }
        } else {
            int listWidth;
            // The selected row's height differs by mode: rowHeight in mode 1, sectionHeight + 1
            // for the two-line match row in mode 0.
            if (this.listMode == 1) {
                listWidth = this.rowHeight;
            } else {
                listWidth = CalendarScreen.sectionHeight + 1;
            }

            ImageCache cache = MainController.getInstance().getImageCache();
            int idx = GameCanvas.scrollPosition(xPos, yPos - 9, getScreenWidth(), getScreenHeight() - 9,
                    listWidth + cache.getListingSeparator().getHeight() + 5,
                    this.rowHeight + cache.getListingSeparator().getHeight() + 5, this.selectedIndex, false);

            if (this.pager != null) {
                idx += this.pager.firstIndex;
            }

            if (idx != this.selectedIndex) {
                // Rows past the end of the visible window are ignored.
                if (idx < this.pager.lastIndex) {
                    this.selectedIndex = idx;
                    needsRedraw = true;
                    getCanvas().requestRepaint();
                }
            } else {
                if (this.listMode == 1) {
                    openDetail();
                } else {
                    confirmSelection();
                }
            }
        }
    }

    static {
        // Two bold-font lines with 2 px padding each, matching the two ticker labels of a selected
        // match.
        CalendarScreen.sectionHeight = 2 * (Fonts.getTahomaBoldFont().getHeight() + 2);
    }
}
