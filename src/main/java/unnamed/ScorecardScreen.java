/*
 * Shows a full cricket scorecard one innings at a time. loadData parses a binary stream into
 * Innings objects that hold batting and bowling entries. buildRows flattens the chosen innings
 * into a row Vector, with string marker rows between the batters and the bowlers. render draws the
 * heading, the innings tabs, the visible window of rows and a scrolling fall-of-wickets line. Keys
 * and touches move the selection through a Pager window, skip marker rows, switch innings and
 * expand the selected row, mostly by changing fields and setting needsRedraw for the next render.
 * When MainController's started flag is set, a four-entry pop-up menu takes the input instead, and
 * openSelected sends the chosen request.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ScorecardScreen extends BaseScreen implements DataListener {
    /**
     * Running y position while render lays out rows; each row drawer advances it by the height it
     * used.
     */
    private int cursorY;
    /**
     * Index into rows of the highlighted entry, or -1 after a drag scroll, which leaves no row
     * highlighted.
     */
    public int selectedRow;
    /**
     * Index into inningsList of the innings shown; the left and right keys and tab touches keep it
     * between 0 and size-1.
     */
    private int selectedInnings = 0;
    private int leftMargin;
    /**
     * Lowest row the up key stops at; the constructor sets it to 0, so the initializer's 2 does
     * not hold after construction.
     */
    private int firstSelectableRow = 2;
    /**
     * Y where the row list starts. It is set in render when the tab strip is first built, and
     * pointer handling measures touches from it.
     */
    private int listTop = 0;
    private int unusedIndex = 0;
    /**
     * True when the selected row is expanded to show its details; the row drawers read it to pick
     * the tall layout.
     */
    private boolean rowFocused = true;
    /**
     * Set at the start of each full render so that ticker refresh calls later in the same pass do
     * not clear labels already added, such as the heading.
     */
    private boolean imageRedraw = false;
    private boolean backAvailable = true;
    /**
     * Window over rows giving firstIndex, lastIndex and total. It is set to null whenever the rows
     * or the selection are reset, and render rebuilds it.
     */
    public Pager rowWindow = null;
    /**
     * Flattened rows of the current innings: BattingEntry items, then the string markers "5" plus
     * the innings index and "4", then BowlingEntry items.
     */
    private Vector rows = null;
    /**
     * All innings parsed by loadData, indexed by selectedInnings.
     */
    private SplitResult inningsList = null;
    private Innings currentInnings = null;
    /**
     * Innings tab strip, built lazily on the first render and kept until back clears it.
     */
    private TabMenu tabStrip = null;
    /**
     * Screen this one was opened from; restoreParentScreen and refreshCommands choose their action
     * by its type.
     */
    public static BaseScreen activeScreen = null;
    /**
     * Set by the row drawers when the selected row has nothing to expand: a batter with an empty
     * dismissal or a bowler with overs "0". Fire and tap then leave it collapsed.
     */
    private boolean rowIsBlank = false;
    /**
     * Id passed to every request that openSelected sends.
     */
    public int pendingIndex = -1;
    /**
     * Highlighted entry of the pop-up menu, as an index into tabNames.
     */
    private int tabIndex = 0;
    /**
     * Pop-up menu entries; their order matches the cases in openSelected.
     */
    private String[] tabNames = {"Highlights", "Match Info", "Match Pulse", "Comments"};
    /**
     * Number of innings read from the stream; it sizes the tab strip and maps a touch's x position
     * to a tab.
     */
    private int inningsCount;
    /**
     * Gap under the tabs used when computing listTop. It is static, so the constructor's 240-pixel
     * width check changes it for every instance.
     */
    private static int headerOffset = 18;
    /**
     * Vertical shift applied to the list. It is negative when an expanded row near the bottom
     * would otherwise be clipped, and moves and collapses reset it to 0.
     */
    private int scrollOffset = 0;
    /**
     * Request task of the pending load, set by handleResult. Clearing its running flag and
     * dropping it stops a load whose result is no longer wanted.
     */
    public RequestTask overlay = null;

    /**
     * Sets the title and left margin; on a 240-pixel-wide screen the shared gap under the tabs
     * shrinks from 18 to 10.
     */
    public ScorecardScreen() {
        this.title = "Full Scorecard";
        this.leftMargin = this.getOffsetX() + 5;
        this.unusedIndex = 0;
        this.firstSelectableRow = 0;
        if (this.getScreenWidth() == 240) {
            headerOffset = 10;
        }
    }

    /**
     * Dispatches soft-key commands by identity against MainController's command objects; anything
     * not matched is passed on to the canvas.
     */
    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().backCommand) {
            // Back tears the screen down. The parent screen is shown first, then the pager, rows,
            // innings, tab strip, activeScreen and MainController's scoreScreen reference are all
            // dropped before garbage collection is requested.
            this.rowFocused = false;
            MainController.isDataLoaded = false;
            this.selectedRow = 0;
            this.rowWindow = null;
            restoreParentScreen();
            this.rowWindow = null;
            this.rows = null;
            this.inningsList = null;
            this.currentInnings = null;
            this.tabStrip = null;
            activeScreen = null;
            MainController.getInstance().scoreScreen = null;
            System.gc();
            Runtime.getRuntime().gc();
        } else if (command == MainController.getInstance().selectCommand) {
            this.openSelected();
        } else if (command == MainController.getInstance().cancelCommand) {
            // Cancel with the pop-up menu open only closes the menu; otherwise it stops the
            // network task and this screen's pending load.
            if (MainController.getInstance().started) {
                MainController.getInstance().started = false;
                this.needsRedraw = true;
                this.getCanvas().refresh();
                return;
            }
            MainController.getInstance().getNetworkTask().cancel();
            this.needsRedraw = true;
            this.cancel();
            MainController.getInstance().canvas.refresh();
            if (MainController.getInstance().canvas.inMenu) {
                int stateCode = MainController.getInstance().getSettingsState().alertType;
                // If the canvas menu is up, the alert type is 12 and the fallback value equals
                // "vchecked", cancel also sends the hidden-application request.
                if (stateCode == 12 && MainController.fallbackUrl.equals("vchecked")) {
                    ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
                    return;
                }
            }
        } else if (command == MainController.getInstance().menuCommand) {
            // Menu opens the pop-up with its first entry highlighted, and stops any load still
            // running together with its request task.
            this.tabIndex = 0;
            MainController.getInstance().started = true;
            if (MainController.getInstance().getNetworkTask().busy) {
                MainController.getInstance().getNetworkTask().cancel();
                if (this.overlay != null) {
                    this.overlay.running = false;
                    this.overlay = null;
                }
            }
            this.getCanvas().refresh();
            return;
        } else if (command == MainController.getInstance().okCommand) {
            // OK closes the canvas menu; while backAvailable is false it also returns to the match
            // screen's home view.
            MainController.getInstance().canvas.inMenu = false;
            this.getCanvas().refresh();
            if (!this.backAvailable) {
                MainController.getInstance().getMatchScreen().showHome();
            }

            // The simulator flag is consumed once: this screen is recorded as pending, and the
            // fixture screen is refreshed and shown.
            if (MainController.isSimulator) {
                MainController.isSimulator = false;
                MainController.getInstance().canvas.pendingScreen = this;
                MainController.getInstance().getFixtureScreen().refreshOptions();
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
                return;
            }
        } else {
            MainController.getInstance().canvas.dispatchCommand(command);
        }

    }

    /**
     * Handles navigation only when no canvas menu, network load or pending redraw is in progress.
     * While the pop-up is open, up and down move its highlight instead of the row. Any exception
     * thrown during handling is swallowed, so a failing key press simply stops where it failed.
     */
    protected final void onKeyPressed(int key) {
        try {
            if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy || this.needsRedraw) {
                return;
            }

            // Keys are compared as MIDP game actions, not as raw key codes.
            switch (MainController.getInstance().canvas.getGameAction(key)) {
                case Canvas.UP:
                    if (MainController.getInstance().started && this.tabIndex > 0) {
                        --this.tabIndex;
                        this.getCanvas().refresh();
                        break;
                    } else if (!MainController.getInstance().started) {
                        // Moving collapses any expanded row and removes its scroll shift before
                        // the selection changes.
                        this.rowFocused = false;
                        this.scrollOffset = 0;
                        if (this.selectedRow > this.firstSelectableRow) {
                            --this.selectedRow;
                            // Landing on the "4" bowling header skips it and the extras row before
                            // it, back to the last batter. With rows b0, b1, b2, "51", "4", w0, up
                            // from w0 at 5 goes to 4 and then to 2.
                            if (rows.elementAt(this.selectedRow).toString().startsWith("4")) {
                                this.selectedRow -= 2;
                            }

                            // Scrolls the window until the new row is inside it, since the jump
                            // over markers can move more than one row.
                            if (this.rowWindow != null) {
                                while (this.selectedRow < rowWindow.firstIndex) {
                                    this.rowWindow.scrollUp();
                                }
                            }

                            this.needsRedraw = true;
                            this.getCanvas().refresh();
                            break;
                        } else if (this.rowWindow != null && this.selectedRow == this.firstSelectableRow && this.rowWindow.firstIndex > 0) {
                            this.rowWindow.scrollUp();
                            this.needsRedraw = true;
                            this.getCanvas().refresh();
                            break;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case Canvas.LEFT:
                    if (!MainController.getInstance().started) {
                        this.rowFocused = false;
                        // The tab strip moves even when the innings index is already at its end.
                        // rows is nulled only when the innings actually changed, while the pager
                        // and selection are always reset, so the next render rebuilds what is
                        // missing.
                        this.tabStrip.selectPrevious();
                        if (this.selectedInnings > 0) {
                            --this.selectedInnings;
                            this.rows = null;
                        }

                        this.rowWindow = null;
                        this.selectedRow = 0;
                        MainController.getInstance().started = false;
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                        break;
                    } else {
                        return;
                    }
                case Canvas.RIGHT:
                    if (!MainController.getInstance().started) {
                        this.rowFocused = false;
                        this.tabStrip.selectNext();
                        // Mirrors the left key: the innings index stops at the last innings, and
                        // rows is rebuilt only on a real change.
                        if (this.selectedInnings < inningsList.size() - 1) {
                            ++this.selectedInnings;
                            this.rows = null;
                        }

                        this.selectedRow = 0;
                        this.rowWindow = null;
                        MainController.getInstance().started = false;
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                        break;
                    } else {
                        return;
                    }
                case Canvas.DOWN:
                    if (MainController.getInstance().started && this.tabIndex < this.tabNames.length - 1) {
                        ++this.tabIndex;
                        this.getCanvas().refresh();
                        break;
                    } else if (!MainController.getInstance().started) {
                        this.rowFocused = false;
                        this.scrollOffset = 0;
                        if (this.rowWindow != null && this.selectedRow < this.rowWindow.total - 1) {
                            ++this.selectedRow;
                            // Landing on the "5" extras row skips it and the "4" header to the
                            // first bowler: from b2 at 2, down goes to 3 and then to 5.
                            if (rows.elementAt(this.selectedRow).toString().startsWith("5")) {
                                this.selectedRow += 2;
                            }

                            // Scrolls down until the new row is before lastIndex, so that it gets
                            // drawn.
                            while (this.selectedRow >= this.rowWindow.lastIndex) {
                                this.rowWindow.scrollDown();
                            }

                            this.needsRedraw = true;
                            this.getCanvas().refresh();
                            break;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case Canvas.FIRE:
                    // Fire with the pop-up open acts on the highlighted menu entry. Otherwise it
                    // toggles the selected row's expansion, unless the last render marked that row
                    // blank.
                    if (MainController.getInstance().started) {
                        this.openSelected();
                    } else if (!this.rowIsBlank) {
                        if (this.rowFocused) {
                            this.scrollOffset = 0;
                            this.rowFocused = false;
                        } else {
                            // An expanded row is 66 or 67 pixels tall instead of 23, so a row in
                            // the last two visible slots shifts the list up. With lastIndex 10,
                            // row 9 gives -(22*(3-1)) = -44 and row 8 gives -22.
                            if (this.rowWindow != null && this.selectedRow >= this.rowWindow.lastIndex - 2) {
                                this.scrollOffset = -(22 * (3 - (this.rowWindow.lastIndex - this.selectedRow)));
                            }

                            this.rowFocused = true;
                        }

                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                    }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Flattens the innings at selectedInnings into a new rows Vector and resets the selection to
     * the top. For innings 1 with three batters and two bowlers the result is b0, b1, b2, "51",
     * "4", w0, w1. The returned Vector is the same object stored in the field.
     */
    private Vector buildRows() {
        this.selectedRow = 0;
        this.rows = new Vector();
        this.rows.removeAllElements();

        this.currentInnings = (Innings) this.inningsList.get(this.selectedInnings);
        int batterCount = this.currentInnings.batters.size();
        int i;
        for (i = 0; i < batterCount; ++i) {
            this.rows.addElement(this.currentInnings.batters.elementAt(i));
        }

        // marker rows: "5<innings>" for the extras/total block, "4" for the bowling header
        this.rows.addElement(new StringBuffer().append("5").append(this.selectedInnings).toString());
        this.rows.addElement("4");
        int bowlerCount = this.currentInnings.bowlers.size();

        for (i = 0; i < bowlerCount; ++i) {
            this.rows.addElement(this.currentInnings.bowlers.elementAt(i));
        }

        return this.rows;
    }

    /**
     * Redraws the whole screen into the canvas image only when needsRedraw is set, then clears the
     * flag; otherwise the image is returned unchanged. The tab strip, rows and pager are built
     * lazily here, so nulling any of them elsewhere makes the next pass rebuild it.
     */
    protected final Image render(Graphics g) {
        if (this.needsRedraw) {
            MainController.drawBackground(g);
            this.cursorY = 5;
            this.currentInnings = (Innings) this.inningsList.get(this.selectedInnings);
            Fonts.current = Fonts.getImpactFont();
            Fonts.current.setLine(0);
            // The heading reads title:runs/wickets and goes to the ticker as a TextLabel so that
            // it can scroll when it is wider than its box.
            String heading = new StringBuffer().append(this.currentInnings.title).append(":").append(this.currentInnings.runs).append("/").append(this.currentInnings.wickets).toString();
            this.imageRedraw = true;
            MainController.getInstance().ticker.refresh();
            TextLabel headingBlock = new TextLabel(heading, this.leftMargin + 5, MainController.yOffset + this.cursorY,
                    this.getScreenWidth() - (MainController.getInstance().canvas.getCellWidth() * 7 - 15) + this.leftMargin + 3,
                    Fonts.current.getHeight() + 2, Fonts.current, 0, (byte) 1);
            MainController.getInstance().ticker.add(headingBlock);
            // Overs are drawn right of the heading, at seven cell widths minus 15.
            TextUtil.drawString(new StringBuffer().append("Ovs:").append(this.currentInnings.overs).toString(),
                    MainController.getInstance().canvas.getCellWidth() * 7 - 15, this.cursorY, g);

            if (this.tabStrip == null) {
                Fonts.getTahomaBoldFont().setLine(0);
                int totalW;
                // For one or two innings each tab takes half the usable width; from three up they
                // share the full width. On a 240-pixel canvas, two innings give 230/2*2 = 230 and
                // one gives 115.
                if (this.inningsCount < 3) {
                    totalW = (MainController.getInstance().canvas.getWidth() - 10) / 2 * this.inningsCount;
                } else {
                    totalW = MainController.getInstance().canvas.getWidth() - 10;
                }

                this.tabStrip = new TabMenu(0, this.cursorY + Fonts.getImpactFont().getHeight() + 7, totalW, this.getScreenHeight(), Fonts.getTahomaBoldFont());
                Fonts.getTahomaBoldFont().setLine(0);

                for (int inningsIndex = 0; inningsIndex < this.inningsList.size(); ++inningsIndex) {
                    Innings group = (Innings) this.inningsList.get(inningsIndex);
                    Image logo;
                    // Each tab shows the stored logo for its label if there is one, its innings
                    // number as text when the team index is 26, and otherwise a 20-pixel slice of
                    // the flag strip at teamIndex*20.
                    if ((logo = MainController.getInstance().getPreferences().getImage(group.label)) != null) {
                        this.tabStrip.addTab(inningsIndex, logo, "");
                    } else if (MainController.getInstance().getTeamIndex(group.label) == 26) {
                        if (this.selectedInnings == inningsIndex) {
                            this.tabStrip.addTab(inningsIndex, null, new StringBuffer().append(inningsIndex + 1).append("").toString());
                        } else {
                            this.tabStrip.addTab(inningsIndex, null, new StringBuffer().append(inningsIndex + 1).append("").toString());
                        }
                    } else {
                        this.tabStrip.addTab(inningsIndex, Image.createImage(MainController.getInstance().getImageCache().getFlagStrip(), MainController.getInstance().getTeamIndex(group.label) * 20,
                                0, 20, MainController.getInstance().getImageCache().getFlagStrip().getHeight(), 0), "");
                    }
                }

                // The list starts below the heading font, the tab row and headerOffset; this is
                // computed only once, together with the strip.
                this.listTop = Fonts.getImpactFont().getHeight() + TabMenu.tabHeight + headerOffset;
            }

            if (this.rows == null) {
                this.rows = this.buildRows();
            }

            Fonts.getTahomaBoldFont().setLine(0);
            this.tabStrip.paint(g);
            Fonts.getTahomaBoldFont().setLine(0);
            // Rows start at listTop shifted by scrollOffset. The clip keeps them between the tabs
            // and the 22-pixel fall-of-wickets strip at the bottom.
            this.cursorY = this.listTop + this.scrollOffset;
            g.setClip(0, this.listTop, this.getScreenWidth(), this.getScreenHeight() - this.listTop - 22);
            if (this.rowWindow == null) {
                // The pager counts whole 22-pixel rows of the clipped height: a height of 320 with
                // listTop 60 leaves 238 pixels, which is 10 rows.
                this.rowWindow = new Pager(this.rows.size(), this.getScreenHeight() - this.listTop - 22, (this.getScreenHeight() - this.listTop - 22) / 22);
            }

            for (int index = this.rowWindow.firstIndex; index < this.rowWindow.lastIndex; index++) {
                Object obj;
                // Entries are drawn by type. String markers are classed by their first character,
                // and any other string is parsed whole as its kind, as with "4".
                if ((obj = this.rows.elementAt(index)) instanceof BattingEntry) {
                    this.drawBatterRow((BattingEntry) obj, index, g);
                } else if (this.rows.elementAt(index) instanceof BowlingEntry) {
                    this.drawBowlerRow((BowlingEntry) obj, index, g);
                } else {
                    String rowText;
                    int rowKind;
                    if ((rowText = this.rows.elementAt(index).toString()).startsWith("1")) {
                        rowKind = 1;
                    } else if (rowText.startsWith("3")) {
                        rowKind = 3;
                    } else if (rowText.startsWith("5")) {
                        rowKind = 5;
                    } else if (rowText.startsWith("6")) {
                        rowKind = 6;
                    } else {
                        rowKind = Integer.parseInt(rowText);
                    }

                    // Left edge that centres the team marker rows, using the bat icon width twice
                    // plus 25.
                    int imgX = (this.getScreenWidth() - 3 - (MainController.getInstance().getImageCache().getBatIcon().getWidth() + MainController.getInstance().getImageCache().getBatIcon().getWidth() + 25)) / 2;
                    String teamName;
                    Image teamLogo;
                    switch (rowKind) {
                        case 1:
                            Fonts.current = Fonts.getImpactFont();
                            Fonts.current.setLine(0);
                            // Kinds 1 and 3 carry a team name after the first character. The logo
                            // comes from preferences, or else from that team's slice of the flag
                            // strip.
                            teamName = rowText.substring(1, rowText.length());
                            if ((teamLogo = MainController.getInstance().getPreferences().getImage(teamName)) != null) {
                                g.drawImage(teamLogo, imgX, this.cursorY, 0);
                            } else {
                                g.drawRegion(MainController.getInstance().getImageCache().getFlagStrip(), MainController.getInstance().getTeamIndex(teamName) * 20, 0, 20, MainController.getInstance().getImageCache().getFlagStrip().getHeight(), 0, imgX, this.cursorY, 0);
                            }

                            TextUtil.drawString(teamName, imgX + 20 + 5, this.cursorY + 3, g);
                            g.drawImage(MainController.getInstance().getImageCache().getBatIcon(), imgX + 20 + 5 + 25, this.cursorY - 1, 0);
                            this.cursorY += 22 + 5;
                            break;
                        case 2:
                            Fonts.current = Fonts.getNokiaFont();
                            Fonts.current.setLine(0);
                            TextUtil.drawString("Name", this.leftMargin + 5, this.cursorY + 22, g);
                            TextUtil.drawString("R(B)", (MainController.getInstance().canvas.getCellWidth() << 3) - 10, this.cursorY + 1, g);
                            this.cursorY += 22;
                            break;
                        case 3:
                            Fonts.current = Fonts.getImpactFont();
                            Fonts.current.setLine(0);
                            teamName = rowText.substring(1, rowText.length());
                            if ((teamLogo = MainController.getInstance().getPreferences().getImage(teamName)) != null) {
                                g.drawImage(teamLogo, imgX, this.cursorY, 0);
                            } else {
                                g.drawRegion(MainController.getInstance().getImageCache().getFlagStrip(), MainController.getInstance().getTeamIndex(teamName) * 20, 0, 20, MainController.getInstance().getImageCache().getFlagStrip().getHeight(), 0, imgX, this.cursorY, 0);
                            }

                            TextUtil.drawString(teamName, imgX + 20 + 5, this.cursorY + 3, g);
                            g.drawImage(MainController.getInstance().getImageCache().getBallIcon(), imgX + 20 + 5 + 25, this.cursorY, 0);
                            this.cursorY += 22 + 3;
                            break;
                        case 4:
                            // Bowling header; W/R is placed by the advanced cursorY, level with
                            // the bottom of this row.
                            Fonts.current = Fonts.getTahomaBoldFont();
                            Fonts.current.setLine(0);
                            TextUtil.drawString("Bowling", this.leftMargin + 4, this.cursorY + 8, g);
                            this.cursorY += 22;
                            TextUtil.drawString("W/R", (MainController.getInstance().canvas.getCellWidth() << 3) - 10, this.cursorY - Fonts.current.getHeight() - 2, g);
                            break;
                        case 5:
                            // The digits after "5" select the innings whose extras are shown, and
                            // currentInnings is switched to it; the fall-of-wickets line below
                            // then reads that innings.
                            int extrasGroupIndex = Integer.parseInt(rowText.substring(1, rowText.length()));
                            this.currentInnings = (Innings) this.inningsList.get(extrasGroupIndex);
                            Innings scoreGroup = this.currentInnings;
                            Fonts.current = Fonts.getNokiaFont();
                            Fonts.current.setLine(0);
                            TextUtil.drawString("Extras", this.leftMargin + 4, this.cursorY + 2, g);
                            this.cursorY += 22;
                            Fonts.current = Fonts.getTahomaFont();
                            Fonts.current.setLine(0);
                            // The four extras sit at cell widths 2, 4, 6 and 8, just above the
                            // advanced cursorY.
                            TextUtil.drawString(new StringBuffer().append("W: ").append(scoreGroup.extrasWides).toString(), MainController.getInstance().canvas.getCellWidth() << 1, this.cursorY - Fonts.current.getHeight() + 1, g);
                            TextUtil.drawString(new StringBuffer().append("NB: ").append(scoreGroup.extrasNoBalls).toString(), MainController.getInstance().canvas.getCellWidth() << 2, this.cursorY - Fonts.current.getHeight() + 1, g);
                            TextUtil.drawString(new StringBuffer().append("LB: ").append(scoreGroup.extrasLegByes).toString(), MainController.getInstance().canvas.getCellWidth() * 6, this.cursorY - Fonts.current.getHeight() + 1, g);
                            TextUtil.drawString(new StringBuffer().append("B: ").append(scoreGroup.extrasByes).toString(), MainController.getInstance().canvas.getCellWidth() << 3, this.cursorY - Fonts.current.getHeight() + 1, g);
                            break;
                        case 6:
                            // Kind 6 shows the total of the innings chosen by the digits after
                            // "6", and also switches currentInnings.
                            int groupIndex = Integer.parseInt(rowText.substring(1, rowText.length()));
                            this.currentInnings = (Innings) this.inningsList.get(groupIndex);
                            Innings resultGroup = this.currentInnings;
                            Fonts.current = Fonts.getTahomaFont();
                            Fonts.current.setLine(0);
                            TextUtil.drawString(new StringBuffer().append(resultGroup.title).append(": ").append(resultGroup.runs).append("/").append(resultGroup.wickets).toString(), this.leftMargin + 5, this.cursorY, g);
                            // The overs text is right-aligned 15 pixels from the edge, measured
                            // with a space after the colon that the drawn text does not have.
                            TextUtil.drawString(new StringBuffer().append("Ovs:").append(resultGroup.overs).toString(), this.getScreenWidth() - Fonts.current.stringWidth(new StringBuffer().append("Ovs: ").append(resultGroup.overs).toString()) - 15, this.cursorY, g);
                            this.cursorY += 22 + 3;
                            break;
                        default:
                            break;
                    }
                }
            }

            // The clip is reset to the full screen so that the bottom strip and scroll bar can be
            // drawn outside the list area.
            g.setClip(0, 0, this.getScreenWidth(), this.getScreenHeight());
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            TextUtil.drawString("Fall of wickets:", this.leftMargin + 4, this.getScreenHeight() - 22 + 2, g);
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            // Because imageRedraw was set at the start of this pass, the ticker keeps the labels
            // added so far; the flag is cleared here for the next pass.
            if (!this.imageRedraw) {
                MainController.getInstance().ticker.refresh();
            } else {
                this.imageRedraw = false;
            }

            // The fall-of-wickets text follows the bold label and fills the rest of the width as a
            // scrolling label, after which the ticker is started.
            int x = this.leftMargin + 4 + Fonts.getTahomaBoldFont().stringWidth("Fall of wickets:") + 2;
            int y = MainController.yOffset + this.getScreenHeight() - 22 + 4;
            int totalW = this.getScreenWidth() - 10 - Fonts.getTahomaBoldFont().stringWidth("Fall of wickets:") - 4 - this.leftMargin;
            TextLabel textBlock = new TextLabel(this.currentInnings.fallOfWickets, x, y, totalW, Fonts.current.getHeight() + 2, Fonts.getTahomaFont(), 0, (byte) 1);
            MainController.getInstance().ticker.add(textBlock);
            MainController.getInstance().ticker.start();
            // The scroll bar is drawn on the right edge only when the pager is scrollable, using
            // its track length, step and thumb top.
            if (this.rowWindow.scrollable) {
                MainController.getInstance().drawTiledBackground(g, this.getScreenWidth() - 4, this.listTop, this.rowWindow.trackLength, this.rowWindow.step, this.rowWindow.thumbTop);
            }

            this.needsRedraw = false;
        }

        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * Parses the scorecard with DataReader. A leading count of 0 means there is no scorecard: a
     * code, title and message follow, plus a status line when the code is 22, and they are shown
     * as a message. Otherwise each innings reads its label, batters, four extras and an ignored
     * string, then runs, wickets, overs and an ignored string, then bowlers and fall of wickets.
     * Reads are strictly in order, so adding or dropping one shifts every later field.
     */
    public final void loadData(InputStream inputStream) {
        SplitResult loadedInnings;
        (loadedInnings = new SplitResult()).reset();

        try {
            DataReader reader = new DataReader();
            this.inningsCount = reader.readInt(inputStream);
            if (this.inningsCount == 0) {
                int code = reader.readInt(inputStream);
                String title = reader.readString(inputStream);
                String message = reader.readString(inputStream);
                if (code == 22) {
                    MainController.getInstance().canvas.statusText = reader.readString(inputStream);
                }

                MainController.getInstance().getSettingsState().showMessage(code, title, message, true);
                if (this.overlay != null) {
                    // A load that ends in a message also stops its request task.
                    this.overlay.running = false;
                    this.overlay = null;
                }

                System.gc();
                Runtime.getRuntime().gc();
                return;
            }

            for (int inningsIndex = 0; inningsIndex < this.inningsCount; ++inningsIndex) {
                Innings inningsGroup;
                (inningsGroup = new Innings()).label = reader.readString(inputStream);
                int rowCount;
                int rowIndex;
                int bowlerCount;
                int rowIndex2;

                // batters
                for (rowCount = reader.readInt(inputStream), rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                    BattingEntry batter;
                    (batter = new BattingEntry()).name = reader.readString(inputStream);
                    batter.dismissal = reader.readString(inputStream);
                    reader.readInt(inputStream);
                    reader.readInt(inputStream);
                    batter.runs =Integer.toString( reader.readInt(inputStream));
                    batter.balls = Integer.toString( reader.readInt(inputStream));
                    batter.fours = Integer.toString(reader.readInt(inputStream));
                    batter.sixes =Integer.toString( reader.readInt(inputStream));
                    batter.strikeRate = reader.readString(inputStream);
                    inningsGroup.batters.addElement(batter);
                }

                // extras
                inningsGroup.extrasWides =  reader.readString(inputStream);
                inningsGroup.extrasNoBalls =  reader.readString(inputStream);
                inningsGroup.extrasLegByes =  reader.readString(inputStream);
                inningsGroup.extrasByes =  reader.readString(inputStream);
                reader.readString(inputStream);

                // The title copies the label; the heading and kind 6 rows display it.
                inningsGroup.title = inningsGroup.label;
                // innings total
                inningsGroup.runs = reader.readString(inputStream);
                inningsGroup.wickets = reader.readString(inputStream);
                inningsGroup.overs = reader.readString(inputStream);
                reader.readString(inputStream);

                // bowlers
                for (bowlerCount = reader.readInt(inputStream), rowIndex2 = 0; rowIndex2 < bowlerCount; ++rowIndex2) {
                    BowlingEntry bowler;
                    (bowler = new BowlingEntry()).name = reader.readString(inputStream);
                    reader.readInt(inputStream);
                    bowler.overs = reader.readString(inputStream);
                    bowler.maidens = reader.readString(inputStream);
                    bowler.wickets = reader.readString(inputStream);
                    bowler.runs = reader.readString(inputStream);
                    bowler.noBalls = reader.readString(inputStream);
                    bowler.wides = reader.readString(inputStream);
                    bowler.economy = reader.readString(inputStream);
                    inningsGroup.bowlers.addElement(bowler);
                }

                inningsGroup.fallOfWickets = reader.readString(inputStream);
                loadedInnings.add(inningsGroup);
            }

            // The new list replaces the old one only after every innings has parsed; a failure
            // part way through jumps to the catch and leaves the previous list in place.
            this.inningsList = loadedInnings;
            // Rows are built right away, and buildRows also resets the selection to 0.
            this.buildRows();
            MainController.getInstance().ticker.refresh();
            this.needsRedraw = true;
            System.gc();
            Runtime.getRuntime().gc();
            // The score screen is shown only while the request task is still running, so a load
            // cancelled in the meantime does not bring the screen up.
            if (this.overlay != null && this.overlay.running) {
                MainController.getInstance().ticker.refresh();
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreScreen(), 0);
            }

        } catch (Exception exception) {
            // Any stream or parse failure shows a fixed message, returns to the parent screen and
            // stops the request task.
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Full scorecard is not available. Please retry later.", true);
            restoreParentScreen();
            if (this.overlay != null) {
                this.overlay.running = false;
                this.overlay = null;
            }

            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Keeps the request task so that later steps can stop it by clearing its running flag.
     */
    public final void handleResult(RequestTask overlay) {
        this.overlay = overlay;
    }

    /**
     * Repeated keys are ignored, so holding a key moves the selection only once.
     */
    protected final void onKeyRepeated(int noop) {
    }

    /**
     * Sets the soft keys for the current state. With the menu open they are select and cancel.
     * During a load that is not finished only cancel is shown. Otherwise they are menu and back.
     * Coming from the live match screen or the alert screen, only back is offered.
     */
    public final void refreshCommands() {
        if (!(activeScreen instanceof LiveMatchScreen) && !(activeScreen instanceof CommentaryScreen)) {
            if (MainController.getInstance().started) {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
            } else if (MainController.getInstance().getNetworkTask().busy && !MainController.isDataLoaded) {
                MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
            } else {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
            }
        } else {
            MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
        }

    }

    /**
     * Draws the pop-up menu over the screen while it is open, with the entry at tabIndex
     * highlighted.
     */
    public final void paint(Graphics g) {
        if (MainController.getInstance().started) {
            MainController.getInstance().drawMenuBox(g, this.tabNames, this.getOffsetX(), this.tabIndex);
        }

    }

    /**
     * Stops the pending request task. If the canvas is showing the recent matches screen, that
     * screen is redrawn with its scroller reset. lastTimestamp is then cleared to 0.
     */
    public final void cancel() {
        if (this.overlay != null) {
            this.overlay.running = false;
            this.overlay = null;
        }

        if (MainController.getInstance().canvas.screen instanceof RecentMatchesScreen) {
            MainController.getInstance().canvas.screen.needsRedraw = true;
            ((RecentMatchesScreen) MainController.getInstance().canvas.screen).resetScroller();
            MainController.getInstance().canvas.refresh();
        }

        MainController.getInstance().lastTimestamp = 0L;
    }

    /**
     * Acts on the highlighted pop-up entry. It closes the menu, drops the pager and selection,
     * stops any pending request task, and sends the matching request with pendingIndex, telling
     * the target screen to return here.
     */
    private void openSelected() {
        MainController.isDataLoaded = false;
        MainController.getInstance().started = false;
        this.rowWindow = null;
        this.selectedRow = 0;
        if (this.overlay != null) {
            // lastTimestamp gets the current time only when a request task was pending.
            MainController.getInstance().lastTimestamp = System.currentTimeMillis();
            this.overlay.running = false;
            this.overlay = null;
        }

        switch (this.tabIndex) {
            case 0:
                if (MainController.getInstance().ticker != null) {
                    MainController.getInstance().ticker.refresh();
                }

                MainController.getInstance().getHighlightsScreen().display = this;
                // Highlights: the highlights screen receives this screen and pendingIndex before
                // the request is sent.
                MainController.getInstance().getHighlightsScreen().inningsIndex = this.pendingIndex;
                MainController.getInstance().ticker.refresh();
                ApiRequests.requestMatchHighlights(MainController.getInstance().getHighlightsScreen(), this.pendingIndex, 1);
                return;
            case 1:
                MainController.getInstance().getRecordScreen().previous = this;
                // Match Info is served by the recent full scorecard request to the record screen,
                // with menuMode 1.
                MainController.getInstance().menuMode = 1;
                ApiRequests.requestFullScoreCardRecent(MainController.getInstance().getRecordScreen(), this.pendingIndex);
                return;
            case 2:
                MainController.getInstance().getWebViewScreen().currentScreen = this;
                ApiRequests.requestMatchPulse(MainController.getInstance().getWebViewScreen(), this.pendingIndex);
                return;
            case 3:
                if (MainController.getInstance().ticker != null) {
                    MainController.getInstance().ticker.refresh();
                }

                // Comments: the page, the selected index and the home screen's forum, topic and
                // return screen are set before the comment list request, which is sized by the
                // home screen's visible row count.
                MainController.getInstance().pageIndex = 2;
                MainController.getInstance().selectedIndex = this.pendingIndex;
                MainController.getInstance().getHomeScreen().forumId = this.pendingIndex;
                MainController.getInstance().getHomeScreen().topicId = 2;
                MainController.getInstance().getHomeScreen().returnScreen = this;
                ApiRequests.requestCommentsList(MainController.getInstance().getHomeScreen(), this.pendingIndex, 2, null, "-1", MainController.getInstance().getHomeScreen().getVisibleRowCount());
                break;
            default:
                break;
        }
    }

    /**
     * Returns to the screen chosen by the type of activeScreen. Errors and live matches go to the
     * match screen, recent matches to the schedule, tournament results to the task runner, and
     * commentary to the popup screen. Most branches clear the target's scroller or pager and mark
     * it for redraw. Live and commentary parents also send a fresh request for
     * MatchesScreen.selectedMatchId with 3000. For any other activeScreen, including null, nothing
     * is shown.
     */
    private static void restoreParentScreen() {
        if (activeScreen instanceof ErrorScreen) {
            MainController.getInstance().getMatchScreen().needsRedraw = true;
            MainController.getInstance().getMatchScreen().scroller = null;
            MainController.getInstance().canvas.showScreen(MainController.getInstance().matchScreen, 0);
        } else if (activeScreen instanceof LiveMatchScreen) {
            MainController.getInstance().getMatchScreen().needsRedraw = true;
            MainController.getInstance().getMatchScreen().scroller = null;
            ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
        } else if (activeScreen instanceof RecentMatchesScreen) {
            MainController.getInstance().getScheduleScreen().scroller = null;
            MainController.getInstance().getScheduleScreen().matchIndex = 0;
            MainController.getInstance().getScheduleScreen().needsRedraw = true;
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getScheduleScreen(), 0);
        } else if (activeScreen instanceof TournamentResultsScreen) {
            MainController.getInstance().getTaskRunner().needsRedraw = true;
            MainController.getInstance().getTaskRunner().pager = null;
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getTaskRunner(), 0);
        } else if (activeScreen instanceof CommentaryScreen) {
            MainController.getInstance().getPopupScreen().needsRedraw = true;
            MainController.getInstance().ticker.refresh();
            ApiRequests.requestCommentary(MainController.getInstance().getPopupScreen(), MatchesScreen.selectedMatchId, 3000);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getPopupScreen(), 0);
        }

    }

    /**
     * Maps a touch to a pop-up entry, an innings tab or a list row; touches are ignored while the
     * canvas menu is up or a redraw is pending.
     */
    protected final void onPointerPressed(int touchX, int touchY) {
        if (!MainController.getInstance().canvas.inMenu && !this.needsRedraw) {
            if (MainController.getInstance().started) {
                // A touch inside the pop-up area picks an entry. Tapping the highlighted entry
                // opens it, a tap past the last entry is ignored, and any other tap moves the
                // highlight. A touch outside the area closes the pop-up.
                if (touchY > MainController.getInstance().getPanelTop() && touchX < MainController.getInstance().getMenuWidth() + 10) {
                    int visibleIndex = GameCanvas.scrollPosition(
                            touchX,
                            touchY - MainController.getInstance().getPanelTop(),
                            MainController.getInstance().getMenuWidth(),
                            MainController.getInstance().getMenuBoxHeight(),
                            MainController.getInstance().getMenuRowHeight(),
                            MainController.getInstance().getMenuRowHeight(),
                            this.tabIndex,
                            true
                    );
                    if (this.tabIndex == visibleIndex) {
                        this.openSelected();
                        return;
                    }
                    if (visibleIndex >= this.tabNames.length) {
                        return;
                    }
                    this.tabIndex = visibleIndex;
                } else {
                    MainController.getInstance().started = false;
                }
            } else {
                // innings tab under the touch point
                int targetTab = (this.tabStrip.width + touchX - 5) / (this.tabStrip.width / this.inningsCount) % this.inningsCount;
                // Touches on the heading above the tabs are ignored. The tab index above adds a
                // full strip width, divides by the tab width and takes the remainder: a width of
                // 230 with two innings gives tabs of 115, so x 150 yields 375/115 = 3, and 3 mod 2
                // = 1.
                if (MainController.getInstance().canvas.inMenu || this.needsRedraw || touchY <= this.listTop - TabMenu.tabHeight) {
                    return;
                }
                // The band from the tab row down to 9 pixels below listTop switches innings. The
                // direction comes from comparing touchX/tabWidth with the selected tab, then the
                // strip and selectedInnings step one at a time toward targetTab.
                if (touchY < this.listTop + 22 - 13) {
                    int index = touchX / this.tabStrip.getTabWidth();
                    if (index > this.tabStrip.getSelectedIndex()) {
                        for (int i = this.tabStrip.getSelectedIndex(); i < targetTab; ++i) {
                            this.rowFocused = true;
                            this.tabStrip.selectNext();
                            if (this.selectedInnings < this.inningsList.size() - 1) {
                                ++this.selectedInnings;
                                this.rows = null;
                            }
                        }

                        this.selectedRow = 0;
                        this.rowWindow = null;
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                    } else {
                        for (int i = this.tabStrip.getSelectedIndex(); i > targetTab; --i) {
                            this.rowFocused = true;
                            this.tabStrip.selectPrevious();
                            if (this.selectedInnings > 0) {
                                --this.selectedInnings;
                                this.rows = null;
                            }
                        }

                        this.selectedRow = 0;
                        this.rowWindow = null;
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                    }
                }

                // After the tab band the touch is taken relative to the list; touches above the
                // list or in the bottom strip end here.
                int listY = touchY - this.listTop;
                if (listY < 0 || listY > this.getScreenHeight() - 22 - this.listTop - 5) {
                    return;
                }
                if (this.rowFocused && listY > this.selectedRow * 22) {
                    listY -= 22;
                }

                // While a row is expanded, any touch on the list only collapses it.
                if (this.rowFocused) {
                    this.rowFocused = false;
                    this.scrollOffset = 0;
                    this.needsRedraw = true;
                    this.getCanvas().refresh();
                    return;
                }

                // scrollPosition gives a slot in 22-pixel rows of the window, which becomes a rows
                // index once firstIndex is added.
                int visibleIndex = GameCanvas.scrollPosition(touchX, listY, this.getScreenWidth(), this.getScreenHeight() - this.listTop - 22, 22, 22, this.selectedRow, true);
                visibleIndex = this.rowWindow.firstIndex + visibleIndex;
                // Tapping the selected row toggles its expansion, with the same bottom shift as
                // the fire key, unless the row is blank.
                if (this.selectedRow == visibleIndex) {
                    if (!this.rowIsBlank) {
                        if (this.rowFocused) {
                            this.rowFocused = false;
                        } else {
                            this.rowFocused = true;
                            if (this.selectedRow >= this.rowWindow.lastIndex - 2) {
                                this.scrollOffset = -(22 * (3 - (this.rowWindow.lastIndex - this.selectedRow)));
                            }
                        }

                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                    }

                    return;
                }

                if (visibleIndex >= this.rowWindow.lastIndex) {
                    return;
                }

                // Moving down onto a marker lands on a real row: "5" skips itself and the header
                // to reach the first bowler, and "4" skips one. The window then scrolls until the
                // row is visible.
                if (visibleIndex > this.selectedRow) {
                    this.selectedRow = visibleIndex;
                    this.rowFocused = false;
                    if (this.rows.elementAt(this.selectedRow).toString().startsWith("5")) {
                        this.selectedRow += 2;
                    } else if (this.rows.elementAt(this.selectedRow).toString().startsWith("4")) {
                        ++this.selectedRow;
                    }

                    while (this.selectedRow >= this.rowWindow.lastIndex) {
                        this.rowWindow.scrollDown();
                    }

                    this.needsRedraw = true;
                    this.getCanvas().refresh();
                    return;
                }

                if (visibleIndex >= this.selectedRow) {
                    return;
                }

                // Moving up onto a marker lands on the last batter: from "4" the selection goes
                // back two, and from "5" back one.
                this.selectedRow = visibleIndex;
                this.rowFocused = false;
                if (this.rows.elementAt(this.selectedRow).toString().startsWith("4")) {
                    this.selectedRow -= 2;
                } else if (this.rows.elementAt(this.selectedRow).toString().startsWith("5")) {
                    --this.selectedRow;
                }

                while (this.selectedRow < this.rowWindow.firstIndex) {
                    this.rowWindow.scrollUp();
                }
            }

            this.needsRedraw = true;
            this.getCanvas().refresh();
        }
    }

    /**
     * While the pop-up is closed and the drag starts below the list top, each drag event scrolls
     * the pager one row. An end below start scrolls up, and an end above start scrolls down. Each
     * scroll clears the selection to -1 and refreshes the ticker.
     */
    protected final void onPointerDragged(int start, int end) {
        if (!MainController.getInstance().started && start > this.listTop + MainController.yOffset + 1) {
            if (end < start) {
                if (!MainController.getInstance().started && this.rowWindow != null && this.rowWindow.firstIndex > 0) {
                    this.rowWindow.scrollUp();
                    MainController.getInstance().ticker.refresh();
                    this.selectedRow = -1;
                    this.needsRedraw = true;
                    this.getCanvas().refresh();
                    return;
                }
            } else if (end > start && !MainController.getInstance().started && this.rowWindow != null && this.rowWindow.lastIndex < this.rowWindow.total) {
                this.rowWindow.scrollDown();
                this.needsRedraw = true;
                MainController.getInstance().ticker.refresh();
                this.selectedRow = -1;
                this.getCanvas().refresh();
            }
        }

    }

    /**
     * Draws one bowler at cursorY and advances it. A collapsed row takes 23 pixels. A row that is
     * selected, expanded and has overs other than "0" takes 67, with overs, maidens, no-balls,
     * wides and economy on two extra lines. Runs/wickets appear only when the wickets string is
     * not empty. For the selected row it also records in rowIsBlank whether the row can expand.
     */
    private void drawBowlerRow(BowlingEntry row, int index, Graphics g) {
        if (this.selectedRow == index) {
            if (row.overs.equals("0")) {
                this.rowIsBlank = true;
            } else {
                this.rowIsBlank = false;
            }

            Fonts.current = Fonts.getTahomaBoldFont();
        } else {
            Fonts.current = Fonts.getTahomaFont();
        }

        Fonts.current.setLine(0);
        if (this.selectedRow == index && this.rowFocused && !row.overs.equals("0")) {
            TextUtil.drawString(row.name, this.leftMargin + 4, this.cursorY + 5, g);
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            if (row.wickets.length() > 0) {
                TextUtil.drawString(new StringBuffer().append(row.runs).append("/").append(row.wickets).toString(), (MainController.getInstance().canvas.getCellWidth() << 3) - 10, this.cursorY + 5, g);
            }

            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            // Detail labels are bold and values are plain. Each x moves past the text just drawn,
            // by 5 after a label and by 10 after a value.
            int x = this.leftMargin + 5;
            int y = this.cursorY + 5 + (Fonts.current.getHeight() + 5);
            TextUtil.drawString("Ovs :", x, y, g);
            x = x + Fonts.current.stringWidth("Ovs :") + 5;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            TextUtil.drawString(row.overs, x, y + 1, g);
            x = (MainController.getInstance().canvas.getCellWidth() << 3) - 10;
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            TextUtil.drawString("M :", x, y, g);
            x = x + Fonts.current.stringWidth("M :") + 5;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            TextUtil.drawString(row.maidens, x, y + 1, g);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            x = this.leftMargin + 5;
            y = y + (Fonts.current.getHeight() + 5);
            TextUtil.drawString("NB :", x, y, g);
            x = x + Fonts.current.stringWidth("NB :") + 5;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            TextUtil.drawString(row.noBalls, x, y + 1, g);
            x = x + Fonts.current.stringWidth(row.noBalls) + 10;
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            TextUtil.drawString("W :", x, y, g);
            x = x + Fonts.current.stringWidth("W :") + 5;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            TextUtil.drawString(row.wides, x, y + 1, g);
            x = x + Fonts.current.stringWidth(row.wides) + 10;
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            TextUtil.drawString("Eco. :", x, y, g);
            x = x + Fonts.current.stringWidth("Eco. :") + 5;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            TextUtil.drawString(row.economy, x, y + 1, g);
            this.cursorY = this.cursorY + 1 + 66;
            // The divider is centred just above the new cursorY and closes the row.
            g.drawImage(MainController.getInstance().getImageCache().getDividerImage(), (this.getScreenWidth() - MainController.getInstance().getImageCache().getDividerImage().getWidth()) / 2, this.cursorY - MainController.getInstance().getImageCache().getDividerImage().getHeight() - 2, 0);
        } else {
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            if (index == this.selectedRow) {
                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setLine(0);
            } else {
                Fonts.current = Fonts.getTahomaFont();
                Fonts.current.setLine(0);
            }

            TextUtil.drawString(row.name, this.leftMargin + 4, this.cursorY + 5, g);
            if (row.wickets.length() > 0) {
                TextUtil.drawString(new StringBuffer().append(row.runs).append("/").append(row.wickets).toString(), (MainController.getInstance().canvas.getCellWidth() << 3) - 10, this.cursorY + 5, g);
            }

            this.cursorY = this.cursorY + 22 + 1;
            g.drawImage(MainController.getInstance().getImageCache().getDividerImage(), (this.getScreenWidth() - MainController.getInstance().getImageCache().getDividerImage().getWidth()) / 2, this.cursorY - MainController.getInstance().getImageCache().getDividerImage().getHeight() + 5, 0);
        }

    }

    /**
     * Draws one batter at cursorY the same way as a bowler. A collapsed row takes 23 pixels, and a
     * selected, expanded row with a non-empty dismissal takes 66. Runs(balls) appears only with a
     * non-empty dismissal, and an empty dismissal also marks the selected row blank so that it
     * stays collapsed.
     */
    private void drawBatterRow(BattingEntry row, int index, Graphics g) {
        Fonts.current = Fonts.getTahomaFont();
        Fonts.current.setLine(0);
        if (this.selectedRow == index) {
            if (row.dismissal.equals("")) {
                this.rowIsBlank = true;
            } else {
                this.rowIsBlank = false;
            }

            Fonts.current = Fonts.getTahomaBoldFont();
        } else {
            Fonts.current = Fonts.getTahomaFont();
        }

        Fonts.current.setLine(0);
        if (this.selectedRow == index && this.rowFocused && !row.dismissal.equals("")) {
            TextUtil.drawString(row.name, this.leftMargin + 4, this.cursorY + 5, g);
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            if (!row.dismissal.equals("")) {
                TextUtil.drawString(new StringBuffer().append(row.runs).append("(").append(row.balls).append(")").toString(), (MainController.getInstance().canvas.getCellWidth() << 3) - 10, this.cursorY + 5, g);
            }

            // This drawer runs inside render, which has set imageRedraw, so the heading label
            // already in the ticker is kept before the dismissal label is added.
            if (!this.imageRedraw) {
                MainController.getInstance().ticker.refresh();
            }

            TextLabel textBlock = new TextLabel(row.dismissal, this.leftMargin + 5, this.cursorY + 5 + Fonts.getTahomaFont().getHeight() + 5 + MainController.yOffset, this.getScreenWidth() - 12, Fonts.getTahomaFont().getHeight() + 2, Fonts.getTahomaFont(), 0, (byte) 1);
            MainController.getInstance().ticker.add(textBlock);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            int x = this.leftMargin + 5;
            // Fours, sixes and strike rate sit on the third line, two font heights plus gaps below
            // the name.
            int y = this.cursorY + 5 + 2 * (Fonts.current.getHeight() + 5);
            TextUtil.drawString("4s :", x, y, g);
            x = x + Fonts.current.stringWidth("4s :") + 5;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            TextUtil.drawString(row.fours, x, y + 1, g);
            x = x + Fonts.current.stringWidth(row.fours) + 10;
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            TextUtil.drawString("6s :", x, y, g);
            x = x + Fonts.current.stringWidth("6s :") + 5;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            TextUtil.drawString(row.sixes, x, y + 1, g);
            x = x + Fonts.current.stringWidth(row.sixes) + 10;
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            TextUtil.drawString("SR :", x, y, g);
            x = x + Fonts.current.stringWidth("SR :") + 5;
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            TextUtil.drawString(row.strikeRate, x, y + 1, g);
            // The expanded height of 22 plus 44 is three 22-pixel slots, matching the two extra
            // slots that scrollOffset shifts by.
            this.cursorY = this.cursorY + 22 + 44;
            g.drawImage(MainController.getInstance().getImageCache().getDividerImage(), (this.getScreenWidth() - MainController.getInstance().getImageCache().getDividerImage().getWidth()) / 2, this.cursorY - MainController.getInstance().getImageCache().getDividerImage().getHeight() - 2, 0);
        } else {
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setLine(0);
            if (index == this.selectedRow) {
                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setLine(0);
            } else {
                Fonts.current = Fonts.getTahomaFont();
                Fonts.current.setLine(0);
            }

            TextUtil.drawString(row.name, this.leftMargin + 4, this.cursorY + 5, g);
            if (!row.dismissal.equals("")) {
                TextUtil.drawString(new StringBuffer().append(row.runs).append("(").append(row.balls).append(")").toString(), (MainController.getInstance().canvas.getCellWidth() << 3) - 10, this.cursorY + 5, g);
            }

            this.cursorY = this.cursorY + 22 + 1;
            g.drawImage(MainController.getInstance().getImageCache().getDividerImage(), (this.getScreenWidth() - MainController.getInstance().getImageCache().getDividerImage().getWidth()) / 2, this.cursorY - MainController.getInstance().getImageCache().getDividerImage().getHeight() + 5, 0);
        }

    }

}
