/*
 * Shows a list of recent match results and, when the server sends a points table, a second tab
 * with that table grouped by pool. loadData parses the result entries from the stream; if the
 * trailing mode flag is 1 it hands the same stream to loadPoints, which reads the groups and turns
 * on the two-tab layout through MainController.isDemo. render draws either the tab menu plus the
 * active tab or just the results list, building the Pager and the flattened points rows lazily
 * when they are null. The key and pointer handlers move selectedIndex and scroll the pager, and
 * they null the pager whenever the visible list changes so the next render rebuilds it. Opening a
 * result sends entryId, which drawEntries sets from the highlighted row, to the scorecard request;
 * the back command drops all of this state.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class TournamentResultsScreen extends BaseScreen implements DataListener {

    /**
     * Index into entries on the results tab and into rows on the points tab; on the points tab row
     * 0 is the first group header, so key navigation keeps it at 1 or more, and pointer taps set
     * it to -1 so no row is highlighted.
     */
    private int selectedIndex = 0;

    /**
     * MatchData items from loadData, each with a display line in result and an id in matchId.
     */
    private Vector entries = null;
    /**
     * A null pager means render builds a new one sized to the current list, so every handler that
     * swaps or reloads the list sets it to null.
     */
    public Pager pager = null;
    /**
     * Task handed in through handleResult; back, cancel and an empty response clear its running
     * flag and release it.
     */
    private RequestTask panel = null;
    private MatchData currentEntry = null;
    /**
     * Parsed points groups; assigned only once loadPoints has read every group into tempGroups, so
     * a failed parse leaves the previous value.
     */
    private SplitResult groups = null;
    /**
     * Points tab flattened for display: a String "1" plus the group name for each header, then
     * that group's MatchData rows. Built only while null; the back command resets it.
     */
    private Vector rows = null;
    private SplitResult tempGroups = null;
    private Innings currentGroup = null;
    /**
     * Mode flag read after the entries: 0 hides the points tab, 1 loads the points table.
     */
    private int pointsMode = 0;
    private boolean groupMode = false;
    private TabMenu menu = null;
    /**
     * matchId of the highlighted result, written by drawEntries during a render, so it follows the
     * selection only after the screen has been drawn.
     */
    private int entryId = 0;
    /**
     * When true, back returns to the scorecard screen, resetting its scroll and selection, rather
     * than to the innings screen.
     */
    public boolean refreshing = false;
    /**
     * Y of the first results row, recorded by drawEntries so pointer presses can be mapped to
     * rows.
     */
    private int listTop;
    /**
     * Static; when it holds an ErrorScreen, back goes there ahead of every other destination.
     */
    public static BaseScreen pendingScreen;
    /**
     * One flag per points row: 1 marks the first columnCount team rows after each header; when
     * columnCount is not zero, the other team rows are drawn on a black band.
     */
    private int[] rowFlags;
    /**
     * Read as the first int of the points data; 0 turns the black banding off.
     */
    private int columnCount;

    public TournamentResultsScreen() {
        title = "Tournament Results";
    }

    protected final void onKeyRepeated(int keyCode) {
    }

    protected final void onKeyPressed(int keyCode) {
        // Keys are ignored while the canvas menu is open.
        if (MainController.getInstance().canvas.inMenu) {
            return;
        }
        // Keys are also ignored during a network request or while a redraw is pending, so
        // selection never moves against a pager that is about to be rebuilt.
        if (!MainController.getInstance().getNetworkTask().busy && !needsRedraw) {
            switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    // Stepping up onto a header skips one row further. Example: rows [H, A, B, H,
                    // C] with 4 selected gives 3, which starts with "1", so selection lands on 2.
                    if (groupMode && selectedIndex > 1) {
                        --selectedIndex;
                        String value = rows.elementAt(selectedIndex).toString();
                        if (value.startsWith("1") && selectedIndex > 0) {
                            --selectedIndex;
                        }
                    } else if (!groupMode && selectedIndex > 0) {
                        --selectedIndex;
                    }
                    if (pager != null) {
                        // On reaching row 1 the pager scrolls once more so the first header above
                        // it comes into view; the loop then scrolls until the selection is inside
                        // the page.
                        if (groupMode && selectedIndex == 1 && pager.firstIndex > 0) {
                            pager.scrollUp();
                        }
                        while (selectedIndex < pager.firstIndex && pager.firstIndex > 0) {
                            pager.scrollUp();
                        }
                    }
                    needsRedraw = true;
                    getCanvas().refresh();
                    return;
                case Canvas.DOWN:
                    // Without a pager nothing moves; the upper bound is the last row of the
                    // current list.
                    if (pager != null && selectedIndex < pager.total - 1) {
                        ++selectedIndex;
                        // Moving down also steps past a group header; a header in the last row
                        // sends the selection back to the row above it.
                        if (groupMode && rows.elementAt(selectedIndex).toString().startsWith("1")) {
                            if (selectedIndex < pager.total - 1) {
                                ++selectedIndex;
                            } else {
                                --selectedIndex;
                            }
                        }
                        // Scroll one step at a time until the selection falls before lastIndex,
                        // i.e. inside the visible page.
                        while (selectedIndex >= pager.lastIndex) {
                            pager.scrollDown();
                        }
                        needsRedraw = true;
                        getCanvas().refresh();
                    }
                    return;
                case Canvas.LEFT:
                    // menu exists only after a render in two-tab mode; otherwise the key is
                    // ignored.
                    if (menu == null) break;
                    MainController.getInstance().ticker.clear();
                    menu.selectPrevious();
                    // Back to the results tab: the pager is dropped so render rebuilds it for
                    // entries, and selection restarts at the top.
                    pager = null;
                    groupMode = false;
                    needsRedraw = true;
                    selectedIndex = 0;
                    MainController.getInstance().canvas.setCommands(MainController.getInstance().highlightsCommand, MainController.getInstance().backCommand, true);
                    getCanvas().refresh();
                    return;
                case Canvas.RIGHT:
                    if (menu == null) break;
                    MainController.getInstance().ticker.clear();
                    menu.selectNext();
                    pager = null;
                    // Points tab: selection starts at 1 to skip the first header, and the left
                    // command is removed because points rows cannot be opened.
                    groupMode = true;
                    pager = null;
                    needsRedraw = true;
                    selectedIndex = 1;
                    MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
                    getCanvas().refresh();
                    return;
                case Canvas.FIRE:
                    // Only result entries can be opened; points rows have no action.
                    if (!groupMode) {
                        this.openResults();
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Marks this screen as the one the scorecard returns to, passes it the highlighted entry's id
     * and requests that card. The pager is dropped so the list is rebuilt from the top on return.
     */
    private void openResults() {
        ScorecardScreen.activeScreen = this;
        selectedIndex = 0;
        pager = null;
        MainController.getInstance().ticker.clear();
        ScorecardScreen mainScreen = MainController.getInstance().getScoreScreen();
        mainScreen.pendingIndex = entryId;
        ApiRequests.requestFullScoreCardRecent(mainScreen, entryId);
    }

    protected final void onCommand(AppCommand command) {
        // Back picks one destination in order: a pending ErrorScreen, then the scorecard screen
        // when refreshing is set, otherwise the innings screen. It then stops any running task and
        // releases every list so the data is reloaded next time.
        if (command == MainController.getInstance().backCommand) {
            selectedIndex = 0;
            MainController.getInstance().ticker.clear();
            if (pendingScreen instanceof ErrorScreen) {
                MainController.getInstance().canvas.showScreen(pendingScreen, 0);
            } else if (this.refreshing) {
                MainController.getInstance().getScoreCardScreen().needsRedraw = true;
                MainController.getInstance().getScoreCardScreen().scroller = null;
                MainController.getInstance().getScoreCardScreen().selectedIndex = 0;
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreCardScreen(), 0);
            } else {
                MainController.getInstance().getInningsScreen().needsRedraw = true;
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getInningsScreen(), 0);
            }
            if (this.panel != null) {
                this.panel.running = false;
                this.panel = null;
            }
            this.entries = null;
            this.pager = null;
            this.panel = null;
            this.currentEntry = null;
            this.groups = null;
            this.rows = null;
            this.tempGroups = null;
            this.currentGroup = null;
            this.menu = null;
            pendingScreen = null;
            this.rowFlags = null;
            MainController.getInstance().taskRunner = null;
            System.gc();
            Runtime.getRuntime().gc();
            return;
        } else if (command == MainController.getInstance().selectCommand) {
            // Same as FIRE on the results tab; refreshCommands offers this command only while the
            // results tab is active.
            this.openResults();
            return;
        } else {
            // Any other command is handled by the canvas.
            MainController.getInstance().canvas.dispatchCommand(command);
            return;
        }
    }

    /**
     * Draws into the canvas buffer only when needsRedraw is set and clears the flag afterwards;
     * the same buffer image is returned on every call.
     */
    protected final Image render(Graphics graphics) {
        if (needsRedraw) {
            MainController.drawBackground(graphics);
            // isDemo is set by loadData when the points table was loaded; the two-tab menu is then
            // built once and kept until back.
            if (MainController.getInstance().isDemo) {
                if (menu == null) {
                    menu = new TabMenu(0, 5, getWidth(), getHeight(), Fonts.getTahomaBoldFont());
                    menu.addTab(0, null, "Results");
                    menu.addTab(1, null, "Points");
                }
                menu.paint(graphics);
                if (groupMode) {
                    if (rows == null) {
                        rows = new Vector();
                        rows.removeAllElements();
                        // Each group adds one header string, prefixed with "1" so the row can be
                        // recognised later, followed by its team rows.
                        for (int i = 0; i < groups.size(); ++i) {
                            currentGroup = (Innings) groups.get(i);
                            rows.addElement("1" + currentGroup.extra);
                            for (int y = 0; y < currentGroup.tertiaryList.size(); ++y) {
                                currentEntry = (MatchData) currentGroup.tertiaryList.elementAt(y);
                                rows.addElement(currentEntry);
                            }
                        }
                        rowFlags = new int[rows.size()];
                        // count runs over consecutive team rows and resets to 0 on a header, so
                        // only the first columnCount rows of each group are flagged. Example:
                        // columnCount 2 and rows [H, A, B, C, H, D] give flags [0, 1, 1, 0, 0, 1].
                        for (int i = 0, count = 0; i < rows.size(); ++i) {
                            count = rows.elementAt(i) instanceof MatchData ? count + 1 : 0;
                            if (count != 0 && count <= columnCount) {
                                rowFlags[i] = 1;
                            }
                        }
                    }
                    ImageCache imageCache = MainController.getInstance().getImageCache();
                    if (pager == null) {
                        // Rows per page are the height below the tab strip divided by one row's
                        // height: 22 pixels of text, the separator and 2 pixels of gap. Example:
                        // height 200 and a 2-pixel separator give 176 / 26 = 6 rows.
                        pager = new Pager(rows.size(), getHeight() - 24, (getHeight() - 24) / (22 + imageCache.getListingSeparator().getHeight() + 2));
                        getCanvas().refresh();
                    }
                    // The first row starts below the tab strip.
                    int startY = 34;
                    for (int i = pager.firstIndex; i < pager.lastIndex; ++i) {
                        if (rows.elementAt(i) instanceof MatchData) {
                            currentEntry = (MatchData) rows.elementAt(i);
                            // Team rows past the first columnCount of their group get a black band
                            // under their text.
                            if (columnCount != 0 && rowFlags[i] != 1) {
                                graphics.setColor(0);
                                graphics.fillRect(0, startY, getWidth(), 22);
                            }
                            // The selected row uses the bold font and the others the small font;
                            // both draw the same columns: team name, flag, then six values at 3 to
                            // 8 cell widths (the shifts by 2 and 3 are times 4 and times 8).
                            if (i == selectedIndex) {
                                Fonts.current = Fonts.getTahomaBoldFont();
                                Fonts.current.select(0);
                                TextUtil.drawString(currentEntry.runRate, 2, startY + 5, graphics);
                                // The flag comes from the image stored for this team name;
                                // otherwise a 20-pixel-wide slice of the shared flag strip is cut
                                // at the team's index times 20.
                                Image cachedImage = MainController.getInstance().getPreferences().getImage(currentEntry.runRate.toString());
                                if (cachedImage != null) {
                                    graphics.drawImage(cachedImage, 30, startY + 4, 0);
                                } else {
                                    graphics.drawRegion(MainController.getInstance().getImageCache().getFlags(), MainController.getInstance().getTeamIndex(currentEntry.runRate.toString()) * 20, 0, 20, MainController.getInstance().getImageCache().getFlags().getHeight(), 0, 30, startY + 4, 0);
                                }
                                TextUtil.drawString(currentEntry.target, MainController.getInstance().canvas.getCellWidth() * 3 + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.toss, (MainController.getInstance().canvas.getCellWidth() << 2) + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.batsman, MainController.getInstance().canvas.getCellWidth() * 5 + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.wickets, MainController.getInstance().canvas.getCellWidth() * 6 + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.umpires, MainController.getInstance().canvas.getCellWidth() * 7 + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.bowler, (MainController.getInstance().canvas.getCellWidth() << 3) + 4, startY + 5, graphics);
                                startY += 22;
                            } else {
                                Fonts.current = Fonts.getSmall();
                                Fonts.current.select(0);
                                TextUtil.drawString(currentEntry.runRate, 2, startY + 5, graphics);
                                Image cachedImage = MainController.getInstance().getPreferences().getImage(currentEntry.runRate.toString());
                                if (cachedImage != null) {
                                    graphics.drawImage(cachedImage, 30, startY + 4, 0);
                                } else {
                                    graphics.drawRegion(MainController.getInstance().getImageCache().getFlags(), MainController.getInstance().getTeamIndex(currentEntry.runRate.toString()) * 20, 0, 20, MainController.getInstance().getImageCache().getFlags().getHeight(), 0, 30, startY + 4, 0);
                                }
                                TextUtil.drawString(currentEntry.target, MainController.getInstance().canvas.getCellWidth() * 3 + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.toss, (MainController.getInstance().canvas.getCellWidth() << 2) + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.batsman, MainController.getInstance().canvas.getCellWidth() * 5 + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.wickets, MainController.getInstance().canvas.getCellWidth() * 6 + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.umpires, MainController.getInstance().canvas.getCellWidth() * 7 + 4, startY + 5, graphics);
                                TextUtil.drawString(currentEntry.bowler, (MainController.getInstance().canvas.getCellWidth() << 3) + 4, startY + 5, graphics);
                                startY += 22;
                            }
                        } else if (rows.elementAt(i).toString().startsWith("1")) {
                            graphics.setColor(6908265);
                            graphics.fillRect(0, startY, getWidth(), 22);
                            String text = rows.elementAt(i).toString();
                            Fonts.current = Fonts.getNokiaFont();
                            Fonts.current.select(1);
                            TextUtil.drawString(text.substring(1, text.length()), 5, startY + 10, graphics);
                            TextUtil.drawString("P", MainController.getInstance().canvas.getCellWidth() * 3 + 4, startY + 10, graphics);
                            TextUtil.drawString("W", (MainController.getInstance().canvas.getCellWidth() << 2) + 4, startY + 10, graphics);
                            TextUtil.drawString("L", MainController.getInstance().canvas.getCellWidth() * 5 + 4, startY + 10, graphics);
                            TextUtil.drawString("T", MainController.getInstance().canvas.getCellWidth() * 6 + 4, startY + 10, graphics);
                            TextUtil.drawString("Pt", MainController.getInstance().canvas.getCellWidth() * 7 + 4, startY + 10, graphics);
                            TextUtil.drawString("NR", (MainController.getInstance().canvas.getCellWidth() << 3) + 4, startY + 10, graphics);
                            startY += 22;
                        } else {
                            rows.elementAt(i).toString().startsWith("2");
                        }
                        // A separator follows every drawn row, whatever its kind.
                        graphics.drawImage(imageCache.getListingSeparator(), (getWidth() - imageCache.getListingSeparator().getWidth()) / 2, startY, 0);
                        startY += imageCache.getListingSeparator().getHeight() + 2;
                    }
                } else {
                    // The results list starts at 29 under the tab strip, or at 5 when no tabs are
                    // shown.
                    this.drawEntries(graphics, 29);
                }
            } else {
                this.drawEntries(graphics, 5);
            }
            // A scroll track is drawn at the right edge only when the pager has more rows than fit
            // on one page.
            if (pager != null && pager.scrollable) {
                MainController.getInstance().drawTiledBackground(graphics, getWidth() - 4, 29, pager.trackLength, pager.step, pager.thumbTop);
            }
            needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * Stream layout: int columnCount, int group count, then for each group a name, an int row
     * count and that many rows of seven strings. The whole table replaces groups only when at
     * least one group is read without error; otherwise the points tab is switched off.
     */
    private void loadPoints(final InputStream inputStream, final DataReader dataReader) {
        this.tempGroups = new SplitResult();
        try {
            this.columnCount = dataReader.readInt(inputStream);
            final int groupCount = dataReader.readInt(inputStream);
            if (groupCount > 0) {
                for (int i = 0; i < groupCount; ++i) {
                    Innings currentGroup = new Innings();
                    currentGroup.extra = dataReader.readString(inputStream);
                    int matchCount = dataReader.readInt(inputStream);
                    if (this.rowFlags == null) {
                        // Sized from the first group's row count times the group count, with each
                        // block's first slot left for the header. Example: 4 rows, 2 groups and
                        // columnCount 2 give length 10 with slots 1, 2, 6 and 7 flagged. render
                        // rebuilds this array when it builds rows.
                        this.rowFlags = new int[(matchCount + 1) * groupCount];
                        for (int count = 0; count < this.rowFlags.length; ++count) {
                            if (count % (matchCount + 1) != 0 && count % (matchCount + 1) <= this.columnCount) {
                                this.rowFlags[count] = 1;
                            }
                        }
                    }
                    for (int count = 0; count < matchCount; ++count) {
                        MatchData group = new MatchData();
                        group.runRate = dataReader.readString(inputStream);
                        group.target = dataReader.readString(inputStream);
                        group.toss = dataReader.readString(inputStream);
                        group.batsman = dataReader.readString(inputStream);
                        group.wickets = dataReader.readString(inputStream);
                        group.umpires = dataReader.readString(inputStream);
                        group.bowler = dataReader.readString(inputStream);
                        currentGroup.tertiaryList.addElement(group);
                    }
                    this.tempGroups.add(currentGroup);
                }
                this.groups = this.tempGroups;
                return;
            }
            // Zero groups, or any read error below, shows a message and falls back to the results
            // list alone.
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Points table is not available. Please retry later.", true);
            this.groupMode = false;
            MainController.getInstance().isDemo = false;
            return;
        } catch (Exception ex) {
            Runtime.getRuntime().gc();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Points table is not available. Please retry later.", true);
            this.groupMode = false;
            MainController.getInstance().isDemo = false;
        }
    }

    /**
     * Stream layout: int entry count, then per entry a team string, an int match id and a second
     * string, then an int points mode; mode 1 continues into the points data on the same stream.
     * The display line joins the two strings with " - ".
     */
    public final void loadData(final InputStream inputStream) {
        if (MainController.getInstance().ticker != null) {
            MainController.getInstance().ticker.clear();
        }
        DataReader dataReader = new DataReader();
        try {
            int entryCount = dataReader.readInt(inputStream);
            // An empty list shows a message and stops the pending task, leaving the previously
            // loaded entries in place.
            if (entryCount == 0) {
                MainController.getInstance().getSettingsState().showMessage(5, "Info", "Results info is not available. Please retry later.", true);
                MainController.getInstance().taskRunner = null;
                if (this.panel != null) {
                    this.panel.running = false;
                    this.panel = null;
                }
                System.gc();
                Runtime.getRuntime().gc();
                return;
            }
            this.entries = null;
            this.entries = new Vector();
            this.entries.removeAllElements();
            for (int i = 0; i < entryCount; ++i) {
                this.currentEntry = new MatchData();
                this.currentEntry.team1 = dataReader.readString(inputStream);
                this.currentEntry.matchId = dataReader.readInt(inputStream);
                this.currentEntry.bowler = dataReader.readString(inputStream);
                this.currentEntry.result = new StringBuffer().append(this.currentEntry.team1).append(" - ").append(this.currentEntry.bowler).toString();
                this.entries.addElement(this.currentEntry);
            }
            this.pointsMode = dataReader.readInt(inputStream);
            if (pointsMode == 0) {
                MainController.getInstance().isDemo = false;
            } else if (pointsMode == 1) {
                MainController.getInstance().isDemo = true;
                this.loadPoints(inputStream, dataReader);
            }
            // The task runner screen is shown only while the request task is still marked running;
            // back and cancel clear that flag to keep it from appearing.
            if (this.panel != null && this.panel.running) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getTaskRunner(), 0);
            }
            System.gc();
            Runtime.getRuntime().gc();
            return;
        } catch (Exception ex) {
            Runtime.getRuntime().gc();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Results info is not available. Please retry later.", true);
        }
    }

    public final void handleResult(RequestTask thread) {
        // Kept so back, cancel and an empty response can stop it later.
        panel = thread;
    }

    /**
     * Draws the page of results starting 5 pixels below startY. The selected entry is not drawn
     * directly: it goes to the ticker as a scrolling label, and its matchId becomes entryId for
     * openResults.
     */
    private void drawEntries(final Graphics graphics, final int startY) {
        int y = startY;
        Fonts normal = Fonts.getTahomaBoldFont();
        Fonts small = Fonts.getSmall();
        ImageCache imageCache = MainController.getInstance().getImageCache();
        y += 5;
        listTop = y;
        if (pager == null) {
            // Page size uses the same row height as the points tab: 22 plus the separator plus 2.
            pager = new Pager(entries.size(), getHeight() - y, (getHeight() - y) / (22 + imageCache.getListingSeparator().getHeight() + 2));
        }
        int i = pager.firstIndex;
        while (i < pager.lastIndex) {
            currentEntry = (MatchData) entries.elementAt(i);
            if (i == selectedIndex) {
                Fonts.current = normal;
                normal.select(0);
                // The ticker is cleared before adding the label so only the selected entry
                // scrolls.
                MainController.getInstance().ticker.clear();
                entryId = currentEntry.matchId;
                TextLabel textLabel = new TextLabel(currentEntry.result, 5, MainController.yOffset + y + 4, getWidth() - 14, Fonts.current.getHeight() + 2, Fonts.current, 0, (byte) 0);
                MainController.getInstance().ticker.add(textLabel);
                MainController.getInstance().ticker.start();
                y += 22;
            } else {
                Fonts.current = small;
                small.select(0);
                // Other entries are clipped to the same width as the ticker label, and the full
                // clip is restored so the separator and later rows draw normally.
                graphics.setClip(5, y, getWidth() - 14, 22);
                TextUtil.drawString(currentEntry.result, 5, y + 4, graphics);
                graphics.setClip(0, 0, getWidth(), getHeight());
                y += 22;
            }
            graphics.drawImage(imageCache.getListingSeparator(), (getWidth() - imageCache.getListingSeparator().getWidth()) / 2, y, 0);
            y += imageCache.getListingSeparator().getHeight() + 2;
            ++i;
        }
    }

    /**
     * Select is shown only on the results tab; the points tab has nothing to open.
     */
    public final void refreshCommands() {
        if (!groupMode) {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
        } else {
            MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
        }
    }

    public final void paint(final Graphics graphics) {
    }

    /**
     * Stops the pending request task and resets the controller's lastTimestamp to 0.
     */
    public final void cancel() {
        if (this.panel != null) {
            this.panel.running = false;
            this.panel = null;
        }
        MainController.getInstance().lastTimestamp = 0L;
    }

    /**
     * Presses are ignored while the menu is open or a redraw is pending.
     */
    protected final void onPointerPressed(int x, int y) {
        if (MainController.getInstance().canvas.inMenu || needsRedraw) {
            return;
        }
        // In two-tab mode the top 22 pixels are the tab strip: right of the first tab's width
        // selects Points, left of it selects Results, and a press exactly on the boundary changes
        // nothing.
        if (y < 22 && MainController.getInstance().isDemo) {
            if (x > menu.getTabWidth()) {
                if (menu != null) {
                    MainController.getInstance().ticker.clear();
                    menu.selectNext();
                    pager = null;
                    groupMode = true;
                    needsRedraw = true;
                    selectedIndex = -1;
                    getCanvas().refresh();
                }
            } else if (x < menu.getTabWidth()) {
                if (menu != null) {
                    MainController.getInstance().ticker.clear();
                    menu.selectPrevious();
                    pager = null;
                    groupMode = false;
                    needsRedraw = true;
                    selectedIndex = 0;
                    getCanvas().refresh();
                }
            }
            if (groupMode) {
                selectedIndex = -1;
            }
        } else {
            // On the points tab a press below the strip only adjusts y; the row-mapping branch
            // runs only on the results tab, so nothing is selected there.
            if (MainController.getInstance().isDemo && groupMode) {
                if (y > 22 && y < 25) {
                    return;
                }
                y -= 22 + 6;
            }
            if (!groupMode) {
                Image listSeparator = MainController.getInstance().getImageCache().getListingSeparator();
                // Maps the press to a row within the page, relative to listTop, and then adds
                // firstIndex to get a list index. Pressing the already selected row opens it;
                // pressing another row inside the page selects it.
                int index = GameCanvas.scrollPosition(x, (y - listTop) + 5, this.getWidth(), this.getHeight() - listTop + 5, 22 + listSeparator.getHeight() + 2, 22 + listSeparator.getHeight() + 2, this.selectedIndex, false);
                if (pager != null) {
                    index += pager.firstIndex;
                }
                if (selectedIndex == index) {
                    if (!groupMode) {
                        openResults();
                    }
                } else if (index < pager.lastIndex) {
                    selectedIndex = index;
                    needsRedraw = true;
                    getCanvas().refresh();
                }
            }
        }
    }

    protected final void onPointerDragged(int x, int y) {
        // Drags are ignored while the controller's started flag is set.
        if (MainController.getInstance().started) {
            return;
        }
        MainController.getInstance().ticker.clear();
        // y below x scrolls the page up one step when not at the top; y above x scrolls down when
        // rows remain below; equal values do nothing.
        if (y < x) {
            if (!MainController.getInstance().started && pager != null && pager.firstIndex > 0) {
                pager.scrollUp();
                needsRedraw = true;
                getCanvas().refresh();
            }
        } else if (y > x && !MainController.getInstance().started && pager != null && pager.lastIndex < pager.total) {
            pager.scrollDown();
            needsRedraw = true;
            getCanvas().refresh();
        }
    }
}
