/*
 * Shows one page of downloadable items fetched from the server, either as a text list or as a grid
 * of icons. The user can move a selection, open the selected item, or page through the results
 * from a pop-up option menu. loadData parses the server reply into items and page counts. render
 * lazily builds a Pager and draws the header, the rows or cells, and the scroll indicator into the
 * shared screen image. Key and pointer handlers move pageIndex and request a redraw; the selected
 * item's id is recorded only while drawing, so opening an item relies on render having run since
 * the selection changed. The category set through setCategory decides both how the reply is read
 * and how the page is laid out, and MainController.started marks whether the option menu is open.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends BaseScreen implements DataListener {

    /**
     * Index of the highlighted item within items; in grid categories it counts cells row by row,
     * so moving one row changes it by columns.
     */
    private int pageIndex = 0;
    /**
     * Number of grid rows, the item count divided by columns and rounded up; the grid's Pager
     * counts these rows rather than items.
     */
    private int pageCount = 0;
    /**
     * Cells per grid row, the screen width divided by cell width plus gap; on a 240 px wide screen
     * that is 240 / 57 = 4.
     */
    private int columns = 0;

    /**
     * Items of the current page, replaced by a fresh collection on each successful reply.
     */
    private SplitResult items = null;
    /**
     * Scratch reference to the item last read or drawn, reused by the loaders and the draw loops.
     */
    private ListItem currentItem = null;

    /**
     * Request task handed over by handleResult; cancel and the error paths stop it by clearing its
     * running flag, and during a grid load a non-null value makes each new entry trigger a redraw.
     */
    private RequestTask loadListener = null;
    /**
     * Selects layout and reply format: 0, 1 and 4 draw a text list, 2 and 3 a grid, but loadData
     * reads entries only for 1 and 2; it stays -1 until setCategory is called.
     */
    private int category = -1;

    /**
     * Cell size is fixed once at class load from the canvas width: under 300 px cells are 45 by
     * 45, otherwise 65 by 63; getSizeKey sends these values to the server.
     */
    private static int cellWidth = MainController.getInstance().canvas.getWidth() < 300 ? 45 : 65;
    private static int cellHeight = MainController.getInstance().canvas.getWidth() < 300 ? 45 : 63;
    /**
     * Space left of the first column, between cells and between rows; half of it is used in the
     * rows-per-screen divisor.
     */
    private int cellGap = 12;

    /**
     * Server position of the highlighted item, set only while drawing the highlighted row or cell,
     * then passed to openDownloadItem.
     */
    private int selectedId = -1;

    /**
     * Tracks which rows are visible; render rebuilds it whenever it has been set to null.
     */
    public Pager scroller = null;
    /**
     * Highlighted row of the option menu while it is open; reset to 0 on each load.
     */
    private int selectedOption = 0;

    /**
     * Items per page, first computed for the request by computePageSize, then overwritten by the
     * count the reply reports.
     */
    private int pageSize = 0;

    /**
     * One-based page number shown in the header; loadData moves it by pageDirection only once a
     * reply arrives.
     */
    public int currentPage = 1;

    /**
     * Labels of the option menu, built in loadData from the current and total page; left unchanged
     * when there is only one page.
     */
    private String[] options = null;

    private int totalItems = 0;

    /**
     * 1 for next page, 0 for previous, -1 for none; set before a page request and consumed by
     * loadData.
     */
    private int pageDirection = -1;
    /**
     * Page total from the reply, totalItems divided by pageSize rounded up; for example 25 items
     * at 10 per page gives 3.
     */
    private int totalPages = 0;

    /**
     * While true, the first grid entry read shows this screen; set again before each page request
     * and on leaving.
     */
    private boolean firstLoad = true;

    /**
     * True while loadData is parsing; cancel and pointer input do nothing meanwhile.
     */
    private boolean loading = false;
    /**
     * True from a successful reply until a grid load finishes or is cancelled; while it is set in
     * category 2, refreshCommands hides all commands and the grid read loop keeps adding entries.
     */
    private boolean loaded = false;

    /**
     * Height of list rows and of the page header: the bold font height plus 2 px.
     */
    private static final int lineHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;

    public TextScreen() {
        this.title = "Download Item";
    }

    /**
     * Chooses soft keys in this priority: none while a grid is still streaming in, select and
     * cancel while the menu is open, only cancel while the network task is busy, menu and back
     * when there are several pages, otherwise download and back.
     */
    public final void refreshCommands() {
        if (this.loaded && this.category == 2) {
            MainController.getInstance().canvas.setCommands(null, null, true);
            return;
        }

        if (MainController.getInstance().started) {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
        } else {
            if (MainController.getInstance().getNetworkTask().busy) {
                MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
                return;
            }

            if (this.totalPages > 1) {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
            } else {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().downloadCommand, MainController.getInstance().backCommand, true);
            }
        }
    }

    /**
     * Only the option menu is drawn here, and only while it is open; the page itself comes from
     * render's image.
     */
    public final void paint(Graphics graphics) {
        if (MainController.getInstance().started) {
            MainController.getInstance().drawMenuBox(graphics, this.options, this.getOffsetX(), this.selectedOption);
        }
    }

    protected final void onKeyPressed(int keycode) {

        // Keys are ignored while a canvas menu is up, while a request is running, or while a
        // redraw is pending; the last allows one move per render, so selectedId, which only
        // drawing sets, matches pageIndex before FIRE uses it.
        if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !needsRedraw) {
            switch (MainController.getInstance().canvas.getGameAction(keycode)) {

                // KEY_DOWN
                case Canvas.DOWN:
                    // While the option menu is open, DOWN moves through its rows and stops at the
                    // last.
                    if (MainController.getInstance().started) {
                        if (this.selectedOption < this.options.length - 1) {
                            ++this.selectedOption;
                            needsRedraw = true;
                            this.getHost().refresh();
                        }
                    } else {
                        switch (this.category) {

                            case 1:
                                // List mode moves one row down until the last item and asks the
                                // Pager to scroll once the selection reaches lastIndex, the first
                                // row the list loop does not draw.
                                if (this.scroller != null && this.pageIndex < this.scroller.total - 1) {

                                    ++this.pageIndex;
                                    if (this.pageIndex >= this.scroller.lastIndex) {
                                        if (this.scroller.scrollable) {
                                            this.scroller.scrollDown();
                                        }
                                    }
                                }
                                break;

                            case 2:
                                // Grid mode jumps one row down only if a cell exists there: with 4
                                // columns and 10 items, index 7 would become 11, which is out of
                                // range, so it stays.
                                if (this.pageIndex + this.columns < this.items.size()) {
                                    this.pageIndex += this.columns;
                                }
                                break;
                        }

                        // The screen is redrawn even when the selection did not move.
                        needsRedraw = true;
                        this.getHost().refresh();
                    }
                    break;

                // KEY_UP
                case Canvas.UP:
                    if (MainController.getInstance().started) {
                        if (this.selectedOption > 0) {
                            --this.selectedOption;
                            needsRedraw = true;
                            this.getHost().refresh();
                        }
                    } else {
                        // Nothing moves from the first item in any mode.
                        if (this.pageIndex > 0) {
                            switch (this.category) {
                                case 1:
                                    --this.pageIndex;
                                    if (this.scroller != null) {
                                        // Scrolls up once the selection leaves the top of the
                                        // visible rows.
                                        if (this.pageIndex < this.scroller.firstIndex) {
                                            this.scroller.scrollUp();
                                        }
                                    }
                                    break;
                                case 2:
                                    // In grid mode only indices past the first row move up: with 4
                                    // columns, indices 0 to 3 stay put.
                                    if (this.pageIndex > this.columns - 1) {
                                        this.pageIndex -= this.columns;
                                    }
                                    break;
                            }

                            needsRedraw = true;
                            this.getHost().refresh();
                        }
                    }
                    break;

                // KEY_LEFT
                case Canvas.LEFT:
                    if (!MainController.getInstance().started) {
                        // LEFT steps back one cell in grid categories 2 and 3, while RIGHT below
                        // works only in category 2.
                        if ((this.category == 2 || this.category == 3) && this.pageIndex > 0) {
                            --this.pageIndex;
                            needsRedraw = true;
                            this.getHost().refresh();
                        }
                    }
                    break;

                // KEY_RIGHT
                case Canvas.RIGHT:
                    if (!MainController.getInstance().started) {
                        if (this.category == 2) {
                            if (this.pageIndex < this.items.size() - 1) {
                                ++this.pageIndex;
                                needsRedraw = true;
                                this.getHost().refresh();
                            }
                        }
                    }
                    break;

                case Canvas.FIRE:
                    // With the menu open, FIRE closes it and runs the highlighted option;
                    // otherwise it opens the item recorded by the last draw.
                    if (MainController.getInstance().started) {
                        MainController.getInstance().started = false;
                        this.handleMenuOption();
                        needsRedraw = true;
                        this.getHost().refresh();
                    } else {

                        ApiRequests.openDownloadItem(this.selectedId);
                    }
                    break;

            }
        }


    }

    protected final void onKeyRepeated(int keycode) {

    }

    protected final void onCommand(AppCommand cmd) {
        // Back stops any load, resets paging to the first page, returns to the comment list and
        // drops this screen's data along with its MainController reference.
        if (cmd == MainController.getInstance().backCommand) {
            // loading must be cleared first, since cancel does nothing while it is set.
            this.loading = false;
            this.cancel();
            this.firstLoad = true;
            MainController.getInstance().ticker.clear();
            this.pageIndex = 0;
            this.currentPage = 1;
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getCommentListScreen(), 0);

            this.items = null;
            this.currentItem = null;
            this.loadListener = null;
            this.scroller = null;
            this.options = null;
            MainController.getInstance().textScreen = null;

            Runtime.getRuntime().gc();
            System.gc();
        } else {

            if (cmd == MainController.getInstance().downloadCommand) {
                ApiRequests.openDownloadItem(this.selectedId);
            } else if (cmd == MainController.getInstance().selectCommand) {

                // Select acts only while the menu is open: it closes the menu, then runs the
                // highlighted option.
                if (MainController.getInstance().started) {
                    MainController.getInstance().started = false;
                    needsRedraw = true;
                    this.getHost().refresh();
                    this.handleMenuOption();
                }

            } else if (cmd == MainController.getInstance().cancelCommand) {
                // Cancel closes an open menu; otherwise it stops the running load. Clearing loaded
                // also ends a grid stream early, because the read loop skips entries once it is
                // false.
                if (MainController.getInstance().started) {
                    needsRedraw = true;
                    this.loaded = false;
                    MainController.getInstance().started = false;
                    this.getHost().refresh();
                } else {
                    this.cancel();
                    this.loaded = false;
                    needsRedraw = true;
                    this.getHost().refresh();
                }

            } else {
                // Any other command is passed on to the canvas.
                MainController.getInstance().canvas.dispatchCommand(cmd);
            }
        }
    }

    protected final Image render(Graphics graphics) {
        // Drawing happens only when needsRedraw is set; otherwise the image from the previous draw
        // is returned as is.
        if (needsRedraw) {
            // A missing Pager is built from the item count (rows for the grid), the height under
            // the header, and how many rows fit in it; a list row is lineHeight + 6 plus the
            // separator height, the same step drawItemList advances by.
            if (this.scroller == null) {
                switch (this.category) {
                    case 0:
                    case 1:
                        this.scroller = new Pager(this.items.size(), this.screenHeight() - lineHeight - 2, (this.screenHeight() - lineHeight - 2) / (lineHeight + 6 + MainController.getInstance().getImageCache().getListingSeparator().getHeight()));
                        break;
                    case 2:
                    case 3:
                        // For example, a 240 px screen gives 4 columns, and 10 items give 10 / 4 +
                        // 1 = 3 rows because 10 % 4 is 2.
                        this.columns = this.screenWidth() / (cellWidth + cellGap);
                        if (this.items.size() % this.columns > 0) {
                            this.pageCount = this.items.size() / this.columns + 1;
                        } else {
                            this.pageCount = this.items.size() / this.columns;
                        }
                        this.scroller = new Pager(this.pageCount, this.screenHeight() - lineHeight - 2, (this.screenHeight() - lineHeight - 2) / (cellHeight + cellGap / 2));
                        break;
                    case 4:
                        this.scroller = new Pager(this.items.size(), this.screenHeight() - lineHeight - 2, (this.screenHeight() - lineHeight - 2) / (lineHeight + 6 + MainController.getInstance().getImageCache().getListingSeparator().getHeight()));
                }
            }

            MainController.drawBackground(graphics);
            graphics.setColor(16777215);

            int lineOffset;
            graphics.setFont(MainController.getInstance().getSmallFont());
            lineOffset = 6;

            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            // Header text, centred across the screen and vertically within a lineHeight-tall band
            // starting 6 px from the top.
            String pageText = "Page " + Integer.toString(this.currentPage) + " of " + this.totalPages;
            TextUtil.drawText(pageText, (this.screenWidth() - Fonts.current.measureText(pageText)) / 2, lineOffset + (lineHeight - Fonts.current.getHeight2()) / 2, graphics);
            lineOffset = lineOffset + lineHeight + 1;
            switch (this.category) {
                case 0:
                case 1:
                case 4:
                    this.drawItemList(graphics, lineOffset);
                    break;
                case 2:
                case 3:
                    // The grid starts 9 px lower than the list; onPointerPressed repeats this
                    // offset in its gridTop.
                    lineOffset += 9;
                    this.drawItemGrid(graphics, lineOffset);
            }

            // The scroll indicator is drawn at the right edge only when the Pager is scrollable,
            // using its track length, step and thumb position.
            if (this.scroller.scrollable) {
                MainController.getInstance().drawTiledBackground(graphics, this.screenWidth() - 4, lineHeight + 4, this.scroller.trackLength, this.scroller.step, this.scroller.thumbTop);
            }

            // Cleared last, so input handlers, which wait for this flag, resume only once the
            // frame is complete.
            needsRedraw = false;
        }

        return MainController.getInstance().canvas.screenImage;
    }

    public final void cancel() {
        // Does nothing while loadData is running; otherwise it stops the stored request task,
        // clears loaded and resets MainController.lastTimestamp to 0.
        if (!this.loading) {
            if (this.loadListener != null) {
                this.loadListener.running = false;
                this.loadListener = null;
            }

            this.loaded = false;
            MainController.getInstance().lastTimestamp = 0L;
            Runtime.getRuntime().gc();
            System.gc();
        }

    }

    private void drawItemList(Graphics graphics, int top) {
        // Draws rows from firstIndex up to but not including lastIndex; each takes rowHeight + 1,
        // then the separator, then 5 px more, i.e. lineHeight + 6 plus the separator height per
        // row.
        int rowHeight = lineHeight;
        int y = top;
        ImageCache imageCache = MainController.getInstance().getImageCache();
        for (int index = this.scroller.firstIndex; index < this.scroller.lastIndex; ++index) {
            this.currentItem = (ListItem) this.items.get(index);
            // The highlighted row records selectedId and goes to the ticker as a bold label
            // instead of being drawn here; the ticker is cleared first so only this label remains,
            // and yOffset is added to its y.
            if (index == this.pageIndex) {
                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setLine(0);
                this.selectedId = this.currentItem.position;
                MainController.getInstance().ticker.clear();
                TextLabel label = new TextLabel(this.currentItem.label, 5, y + MainController.yOffset + (rowHeight - Fonts.getTahomaBoldFont().getHeight2()) / 2, this.screenWidth() - 12, Fonts.getTahomaBoldFont().getHeight2() + 2, Fonts.getTahomaBoldFont(), 0, (byte) 0);
                MainController.getInstance().ticker.add(label);
                MainController.getInstance().ticker.start();
            } else {
                Fonts.current = Fonts.getTahomaFont();
                Fonts.current.setLine(0);
                // Other rows are clipped to the row width so long labels are cut off, and the
                // full-screen clip is restored for the separator.
                graphics.setClip(5, y, this.screenWidth() - 12, Fonts.current.getHeight2() + 2);
                TextUtil.drawText(this.currentItem.label, 5, y + (rowHeight - Fonts.current.getHeight2()) / 2, graphics);
                graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());
            }

            y = y + rowHeight + 1;
            graphics.drawImage(imageCache.getListingSeparator(), (this.screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, y, 0);
            y = y + imageCache.getListingSeparator().getHeight() + 5;
        }

    }

    private void drawItemGrid(Graphics graphics, int lineOffset) {
        int gap = cellGap;
        int offsetY;
        int gridTop = lineOffset + 2;

        // The Pager is rebuilt on every draw from pageCount, so it always reflects the rows
        // counted so far during a grid load.
        this.scroller = new Pager(this.pageCount, this.screenHeight() - lineHeight - 2, (this.screenHeight() - lineHeight - 2) / (cellHeight + cellGap / 2));


        int index = this.scroller.firstIndex;
        int lastIndex = this.scroller.lastIndex;

        offsetY = gridTop;
        int startX = gap;

        // Cells are filled row by row from the first visible row; the item index is row * columns
        // + col, so row 2, column 1 with 4 columns is item 9.
        for (int row = index; row < lastIndex; row++) {
            for (int col = 0; col < this.columns; col++) {

                int itemPos = row * this.columns + col;

                // Empty slots after the last item are skipped and do not move startX.
                if (itemPos < this.items.size()) {
                    this.currentItem = (ListItem) this.items.get(itemPos);

                    // The highlighted cell gets a filled rectangle 2 px larger on each side behind
                    // its icon, and records selectedId.
                    if (itemPos == this.pageIndex) {
                        graphics.setColor(16750082);
                        graphics.fillRect(startX - 2, offsetY - 2, cellWidth + 4, cellHeight + 4);
                        this.selectedId = this.currentItem.position;
                    }

                    // Each icon is clipped to the cell size so a larger image does not spill into
                    // its neighbours.
                    graphics.setClip(startX, offsetY, cellWidth, cellHeight);
                    graphics.drawImage(this.currentItem.icon, startX, offsetY, 0);
                    graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());

                    startX += cellWidth + gap;
                }
            }

            // The next row starts cellHeight + gap lower, back at the left margin.
            offsetY += cellHeight + gap;
            startX = gap;
        }
    }

    public final void loadData(InputStream inputstream) {
        // Setting loading blocks cancel and pointer input until parsing ends, whether it succeeds,
        // reports an error or throws.
        this.loading = true;
        MainController.getInstance().ticker.clear();
        this.pageIndex = 0;
        this.selectedOption = 0;
        DataReader datareader = new DataReader();
        // The page before the move is kept so that a failed reply or an exception can restore it.
        int previousPage = this.currentPage;

        try {
            // The page number moves only now that the reply has arrived, in the direction set by
            // handleMenuOption, and the direction is then cleared.
            if (this.pageDirection == 1) {
                ++this.currentPage;
            } else if (this.pageDirection == 0) {
                --this.currentPage;
            }
            this.pageDirection = -1;

            // A status of 1 is followed by the number of entries in this reply, the total item
            // count and the page size, then the entries themselves.
            if (datareader.readInt(inputstream) == 1) {
                this.items = null;
                this.items = new SplitResult();
                this.items.clear();
                this.loaded = true;
                int entryCount = datareader.readInt(inputstream);
                this.totalItems = datareader.readInt(inputstream);

                this.pageSize = datareader.readInt(inputstream);
                // The page total rounds up; a page size of 0 throws ArithmeticException, which
                // ends in the catch block below.
                this.totalPages = this.totalItems / this.pageSize;
                int remainder;
                if ((remainder = this.totalItems % this.pageSize) > 0) {
                   ++this.totalPages;
                }

                // Options depend on position: a middle page offers next and previous, the last
                // page only previous, the first page only next; handleMenuOption maps the shorter
                // last-page list onto the same indices.
                if (this.totalPages > 1) {
                    if (this.currentPage > 1 && this.currentPage != this.totalPages) {
                        this.options = new String[]{"Download", "Next Page", "Prev. Page"};
                    } else if (this.currentPage == this.totalPages && this.totalPages > 1) {
                        this.options = new String[]{"Download", "Prev. Page"};
                    } else if (this.totalPages > this.currentPage) {
                        this.options = new String[]{"Download", "Next Page"};
                    }
                }
                switch (this.category) {
                    // List entries are a position int followed by a label string; the Pager is
                    // then rebuilt for the new item count.
                    case 1:
                        int listEntry = 0;

                        while (listEntry < entryCount) {
                            this.currentItem = new ListItem(this);
                            this.currentItem.position = datareader.readInt(inputstream);
                            this.currentItem.label = datareader.readString(inputstream);
                            this.items.add(this.currentItem);
                            ++listEntry;
                        }

                        this.scroller = new Pager(this.items.size(), this.screenHeight() - lineHeight - 2, (this.screenHeight() - lineHeight - 2) / (lineHeight + 6 + MainController.getInstance().getImageCache().getListingSeparator().getHeight()));
                        break;
                    // Grid entries also carry an icon image; columns and row count are recomputed
                    // after each one so the grid can be drawn while later entries are still being
                    // read.
                    case 2:
                        int gridEntry = 0;

                        while (gridEntry < entryCount) {
                            // entries are skipped once loading has been cancelled
                            if (this.loaded) {
                                this.currentItem = new ListItem(this);
                                this.currentItem.position = datareader.readInt(inputstream);
                                this.currentItem.label = datareader.readString(inputstream);
                                this.currentItem.icon = datareader.readImage(inputstream);
                                this.items.add(this.currentItem);
                                this.columns = this.screenWidth() / (cellWidth + this.cellGap);
                                if (this.items.size() % this.columns > 0) {
                                    this.pageCount = this.items.size() / this.columns + 1;
                                } else {
                                    this.pageCount = this.items.size() / this.columns;
                                }
                                // The first entry shows this screen; later ones drop the Pager and
                                // redraw, but only while a request task is stored.
                                if (this.firstLoad) {
                                    this.firstLoad = false;
                                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getTextScreen(), 0);
                                } else if (this.loadListener != null) {
                                    this.scroller = null;
                                    needsRedraw = true;
                                    this.getHost().refresh();
                                }
                            }
                            ++gridEntry;
                        }

                        // Once all grid entries are in, loaded is cleared, which lets
                        // refreshCommands bring the commands back.
                        if (this.items.size() > 0) {
                            this.loaded = false;
                            needsRedraw = true;
                            this.getHost().refresh();
                        }
                        break;
                }

                // For other categories a redraw is requested, the network task is cancelled, and
                // the screen is shown only if the stored request task is still running.
                if (this.category != 2) {
                    needsRedraw = true;
                    MainController.getInstance().getNetworkTask().cancel();
                    if (this.loadListener != null && this.loadListener.running) {
                        MainController.getInstance().canvas.showScreen(this, 0);
                    }
                }
            } else {
                // Failure replies carry an error code, title and message, and code 22 adds one
                // more string that becomes the canvas status text; the page number is restored and
                // the request task stopped.
                this.loaded = false;
                this.currentPage = previousPage;
                int errorCode = datareader.readInt(inputstream);
                String errorTitle = datareader.readString(inputstream);
                String errorMessage = datareader.readString(inputstream);
                if (errorCode == 22) {
                    MainController.getInstance().canvas.statusText = datareader.readString(inputstream);
                }

                MainController.getInstance().getSettingsState().showMessage(errorCode, errorTitle, errorMessage, true);


                if (this.loadListener != null) {
                    this.loadListener.running = false;
                    this.loadListener = null;
                }

                Runtime.getRuntime().gc();
                System.gc();
            }

            this.loading = false;
        } catch (Exception exc) {
            // Any exception while reading restores the page, rearms firstLoad, shows a fixed
            // notice and returns to the comment list.
            this.loading = false;
            this.currentPage = previousPage;
            this.firstLoad = true;
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Selected category is not available. Please retry later.", true);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getCommentListScreen(), 0);

                if (this.loadListener != null) {
                    this.loadListener.running = false;
                    this.loadListener = null;
                }

                Runtime.getRuntime().gc();
                System.gc();
        }
    }

    public final void handleResult(RequestTask listener) {
        // Stored so that cancel, back and the error paths can stop the task by clearing its
        // running flag.
        this.loadListener = listener;
    }

    public final void setCategory(int category) {
        // Must be set before the reply is read, since loadData and render both branch on it.
        this.category = category;
    }

    private void handleMenuOption() {
        // Runs the highlighted menu option: 0 opens the selected item, 1 requests the next page
        // and 2 the previous one, each with the item id and type chosen on the comment list
        // screen.
        MainController.getInstance().ticker.clear();
        int menuIndex = this.selectedOption;

        // on the last page the second option is "Prev. Page"
        if (!(this.totalPages <= 1 || this.currentPage > 1 && this.currentPage != this.totalPages || this.currentPage != this.totalPages || this.totalPages <= 1 || menuIndex != 1)) {
            // Only with several pages, on the last page, and with option 1 chosen does the index
            // become 2: page 3 of 3 shows Download and Prev. Page, so option 1 requests page 2.
            ++menuIndex;
        }

        switch (menuIndex) {
            case 0:
                ApiRequests.openDownloadItem(this.selectedId);
                break;
            case 1:
                this.firstLoad = true;
                // pageDirection tells loadData to move currentPage once the reply arrives;
                // firstLoad lets a grid reply show this screen on its first entry.
                this.pageDirection = 1;
                ApiRequests.requestDownloadsItemList(this, CommentListScreen.selectedItemId, this.currentPage + 1, this.computePageSize(CommentListScreen.selectedItemType), getSizeKey());
                return;
            case 2:
                this.firstLoad = true;
                this.pageDirection = 0;
                ApiRequests.requestDownloadsItemList(this, CommentListScreen.selectedItemId, this.currentPage - 1, this.computePageSize(CommentListScreen.selectedItemType), getSizeKey());
                return;
        }
    }


    public final int computePageSize(int itemType) {
        // Item type 2 counts grid cells, rows that fit times columns: with 300 px under the header
        // on a 240 px wide screen, that is 300 / 51 = 5 rows times 4 columns = 20. Other types
        // count list rows of lineHeight + 2 plus the separator height.
        if (itemType == 2) {
            this.pageSize = (this.screenHeight() - lineHeight) / (cellHeight + cellGap / 2) * (this.screenWidth() / (cellWidth + cellGap));
        } else {
            this.pageSize = (this.screenHeight() - lineHeight - 2) / (2 + lineHeight + MainController.getInstance().getImageCache().getListingSeparator().getHeight());
        }

        return this.pageSize;
    }

    public static String getSizeKey() {
        // Sends the cell size as width_height, giving "45_45" on screens under 300 px wide and
        // "65_63" otherwise.
        return new StringBuffer().append(cellWidth).append("_").append(cellHeight).toString();
    }

    protected final void onPointerPressed(int x, int y) {
        // Taps are ignored while loading, while a canvas menu is up or while a redraw is pending.
        if (!this.loading && !MainController.getInstance().canvas.inMenu && !needsRedraw) {
            if (MainController.getInstance().started) {
                // While the option menu is open, a tap above the panel or to the right of the menu
                // width plus 10 px closes it.
                if (y <= MainController.getInstance().getPanelTop()
                        || x >= MainController.getInstance().getMenuWidth() + 10) {
                    MainController.getInstance().started = false;
                    this.getHost().refresh();
                    return;
                }

                // A tap on another menu row only highlights it, if such an option exists; a tap on
                // the highlighted row closes the menu and runs that option.
                int menuIndex;
                if (this.selectedOption != (menuIndex = GameCanvas.scrollPosition(
                        x,
                        y - MainController.getInstance().getPanelTop(),
                        MainController.getInstance().getMenuWidth(),
                        MainController.getInstance().getMenuWidth(),
                        MainController.getInstance().getMenuRowHeight(),
                        MainController.getInstance().getMenuRowHeight(),
                        this.selectedOption, true))) {
                    if (menuIndex < this.options.length) {
                        this.selectedOption = menuIndex;
                        this.getHost().refresh();
                    }
                    return;
                }

                MainController.getInstance().started = false;
                this.handleMenuOption();
                needsRedraw = true;
                this.getHost().refresh();
            } else {
                switch (this.category) {
                    case 1:
                        // List taps use the same row step as drawItemList; y is taken relative to
                        // the top of the list before scrollPosition turns it into a row, and
                        // firstIndex is added when the list is scrolled.
                        int rowHeight = lineHeight + 6 + MainController.getInstance().getImageCache().getListingSeparator().getHeight();
                        int headerHeight = lineHeight + 1;
                        int listWidth = this.screenWidth();
                        int listHeight = this.screenHeight() - 7;
                        int index = y - headerHeight - 7;
                        index = GameCanvas.scrollPosition(x, index, listWidth, listHeight, rowHeight, rowHeight, this.pageIndex, true);
                        if (this.scroller != null && this.scroller.scrollable) {
                            index += this.scroller.firstIndex;
                        }

                        // Tapping the highlighted row opens it and tapping another row in range
                        // selects it, so opening a new item takes two taps.
                        if (this.pageIndex == index) {
                            ApiRequests.openDownloadItem(this.selectedId);
                            return;
                        }

                        if (this.scroller != null && index < this.scroller.total) {
                            this.pageIndex = index;
                            needsRedraw = true;
                            this.getHost().refresh();
                            return;
                        }
                        break;
                    case 2:
                        // gridTop repeats render's layout: the 6 px top margin, the lineHeight + 1
                        // header, the 9 px grid offset and the 2 px added in drawItemGrid.
                        int gridTop = 6 + lineHeight + 1 + 9 + 2;
                        int cellGapHalf = this.cellGap / 2;
                        int relativeY = y - gridTop;
                        // Grid taps use rows of cellHeight plus a gap, counted from the top of the
                        // drawn grid. The cell is then row times columns plus column.
                        int cell = relativeY / (cellHeight + this.cellGap);
                        int column = (x - this.cellGap) / (cellWidth + this.cellGap);
                        // For example, with 4 columns at 240 px, a tap at x = 100 and 60 px below
                        // gridTop gives row 60 / 57 = 1 and column (100 - 12) / 57 = 1, so cell 5.
                        if ((cell = cell * this.columns + column) == this.pageIndex) {
                            ApiRequests.openDownloadItem(this.selectedId);
                            return;
                        }

                        // A tap on another cell within the items selects it.
                        if (cell < this.items.size()) {
                            this.pageIndex = cell;
                            needsRedraw = true;
                            this.getHost().refresh();
                            return;
                        }
                }
            }

        }
    }

    protected final void onPointerDragged(int x, int y) {
    }
}
