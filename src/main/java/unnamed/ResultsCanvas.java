/*
 * Shows a paged list of result entries parsed from a server stream, with the highlighted entry's
 * text handed to the shared ticker and the others drawn clipped on a tiled background. loadData
 * fills the list and, if the registered request task is still running, switches to the score card
 * screen. render lays out only the rows the lazily built Pager marks visible, and it records the
 * highlighted entry and its two ids in the fields that the select command, FIRE and tapping later
 * read. Key, tap and drag handlers only change the selection or page, then set needsRedraw so the
 * next render pass repaints.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ResultsCanvas extends BaseScreen implements DataListener {
    /**
     * Absolute index into results, not a row on screen. It is -1 after a drag so that no row is
     * highlighted and selection does nothing until a key or tap picks a row again.
     */
    public int selectedIndex = 0;
    /**
     * Y cursor for the row being drawn, reset to 5 at the start of each render pass.
     */
    private int itemTop = 5;
    private int rowHeight = Fonts.getTahomaBoldFont().getHeight() + 3;

    /**
     * Static, filled by render from the highlighted entry's width field, and sent as the first id
     * in both requests made on selection.
     */
    private static int selectedTeamId = 0;
    /**
     * Filled by render from the highlighted entry's height field, which loadData sets only for
     * live entries.
     */
    private static int selectedRoundId = 0;
    public RequestTask listener = null;
    public Pager scroller = null;
    /**
     * Entries parsed by loadData. It stays null until data arrives, and the back command clears
     * it.
     */
    private SplitResult results = null;
    private MatchData currentItem = null;
    /**
     * Set only inside render when the loop reaches selectedIndex, so it refers to the last entry
     * drawn as highlighted.
     */
    private MatchData selectedItem = null;

    public ResultsCanvas() {
        this.title = "RESULTS";
    }

    /**
     * Records the request task. loadData checks its running flag before it leaves this screen, and
     * cancel clears that flag.
     */
    public final void handleResult(RequestTask listener) {
        this.listener = listener;
    }

    protected final void onKeyRepeated(int tick) {
    }

    /**
     * While the network task is busy only the cancel command is offered, so a second request can't
     * start over the first.
     */
    public final void refreshCommands() {
        if (MainController.getInstance().getNetworkTask().busy) {
            MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
        } else {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
        }
    }

    /**
     * Each branch compares against the controller's shared command instances by reference, and
     * anything not matched goes to the canvas dispatcher.
     */
    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().backCommand) {
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.clear();
            }

            // Dropping the list, pager and score card screen makes the next visit rebuild the
            // pager from fresh data instead of keeping an old page position.
            this.selectedIndex = 0;
            MainController.getInstance().menuModel.selectedIndex = 0;
            MainController.getInstance().resetScreen();
            this.listener = null;
            this.scroller = null;
            this.results = null;
            this.currentItem = null;
            MainController.getInstance().scoreCardScreen = null;
            System.gc();
            Runtime.getRuntime().gc();
        } else if (command == MainController.getInstance().selectCommand) {
            // A negative index means a drag has just cleared the selection, so there is no valid
            // selectedItem to open.
            if (selectedIndex < 0) {
                return;
            }
            // Live entries request a refreshed tournament result. Finished entries hand their
            // parsed frames to the innings screen first and then request series types for that
            // screen.
            if (selectedItem.live) {
                MainController.getInstance().getTaskRunner().refreshing = true;
                ApiRequests.requestTournamentResult(MainController.getInstance().getTaskRunner(), selectedTeamId, selectedRoundId);
                return;
            } else {
                MainController.getInstance().getInningsScreen().setResults(selectedItem.frames, selectedTeamId, selectedRoundId);
                MainController.getInstance().getTaskRunner().refreshing = false;
                ApiRequests.requestSeriesTypes(MainController.getInstance().getInningsScreen(), selectedTeamId);

            }
        } else if (command == MainController.getInstance().cancelCommand) {
            if (MainController.getInstance().canvas.inMenu) {
                MainController.getInstance().canvas.inMenu = false;
                // The hidden-application request is sent only when the pending alert type is 12
                // and the fallback URL holds the literal "vchecked".
                if (MainController.getInstance().getSettingsState().alertType ==
                        12
                        &&
                        MainController.fallbackUrl.equals("vchecked")) {
                    ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
                }
            } else {
                // Outside the menu, cancel stops both this screen's task and the network task, and
                // it forces a repaint.
                this.cancel();
                MainController.getInstance().getNetworkTask().cancel();
            }
            needsRedraw = true;
            this.getHost().refresh();

        } else if (command == MainController.getInstance().updateCommand) {
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().exitApp();
        } else if (command == MainController.getInstance().okCommand) {
            MainController.getInstance().getMatchScreen().active = true;
            MainController.getInstance().canvas.inMenu = false;
            this.getHost().refresh();
            // When the simulator flag is set, it is cleared, this screen is kept as the pending
            // screen, and the fixture screen is shown, with any running task stopped and its time
            // noted.
            if (MainController.isSimulator) {
                MainController.isSimulator = false;
                MainController.getInstance().canvas.pendingScreen = this;
                MainController.getInstance().getFixtureScreen().refreshOptions();
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
                if (listener != null) {
                    MainController.getInstance().lastTimestamp = System.currentTimeMillis();
                    listener.running = false;
                    listener = null;
                }
            }

        } else {
            MainController.getInstance().canvas.dispatchCommand(command);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Input is ignored while a repaint is still pending, so rapid presses can't move the
        // selection past what has been drawn.
        if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy || needsRedraw) {
            return;
        }
        switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    return;
                }

                // Moving above the first visible row pulls the page back one step.
                if (scroller != null && selectedIndex < scroller.firstIndex) {
                    scroller.retreat();

                }
                break;
            case Canvas.FIRE:
                openSelected();
                return;

            case Canvas.DOWN:
                // A null scroller also ends up here, so DOWN does nothing before the first render.
                if (scroller != null && selectedIndex < scroller.total - 1) {
                    selectedIndex++;
                } else {
                    return;
                }

                // The combined test reduces to selectedIndex >= lastIndex with scrolling enabled.
                // lastIndex is exclusive, as render's loop shows, so with rows 0 to 4 visible
                // (lastIndex 5), moving from 4 to 5 advances the page.
                if (selectedIndex >= scroller.lastIndex - 1 && scroller.scrollable &&
                        selectedIndex >= scroller.lastIndex) {
                    scroller.advance();
                }
                break;
            default:
                return;
        }

        needsRedraw = true;
        this.getHost().refresh();
    }


    /**
     * Same branching as the select command, except that a finished entry is not given its frames
     * here. It relies on render having set selectedItem and the ids for the current index.
     */
    private void openSelected() {
        if (selectedIndex < 0) {
            return;
        }
        if (selectedItem.live) {
            MainController.getInstance().getTaskRunner().refreshing = true;
            ApiRequests.requestTournamentResult(MainController.getInstance().getTaskRunner(), selectedTeamId, selectedRoundId);

        } else {
            MainController.getInstance().getTaskRunner().refreshing = false;
            ApiRequests.requestSeriesTypes(MainController.getInstance().getInningsScreen(), selectedTeamId);
        }
    }

    protected final void onPointerPressed(int x, int y) {
        if (!MainController.getInstance().canvas.inMenu && !needsRedraw) {
            ImageCache imageCache = MainController.getInstance().getImageCache();
            // scrollPosition turns the tap into a visible row number, using a row pitch of
            // rowHeight + 5 + separator height. Adding firstIndex turns that into an absolute
            // index.
            int newSel = GameCanvas.scrollPosition(x, y - 1, this.getWidth(), this.getHeight() - 1,
                    rowHeight + 5 + imageCache.getListingSeparator().getHeight(), rowHeight + 5 + imageCache.getListingSeparator().getHeight(),
                    selectedIndex,
                    true);
            if (scroller != null) {
                newSel += scroller.firstIndex;
            }

            // Tapping the row that is already highlighted opens it and resets the selection to the
            // first entry. Tapping another row only moves the highlight.
            if (newSel == selectedIndex) {
                this.openSelected();
                selectedIndex = 0;
            } else {
                if (newSel < results.size()) {
                    selectedIndex = newSel;
                    needsRedraw = true;
                    this.getHost().refresh();
                }
            }
        }
    }

    /**
     * Dragging upward pages back and dragging downward pages forward, both only within the pager's
     * bounds, and nothing happens while the controller's started flag is set.
     */
    protected final void onPointerDragged(int y1, int y2) {
        if (MainController.getInstance().started) {
            return;
        } else if (y2 < y1) {
            if (!MainController.getInstance().started && scroller != null && scroller.firstIndex > 0) {
                scroller.retreat();
                MainController.getInstance().ticker.clear();
                // The ticker label belongs to the old highlighted row, so it is cleared and no row
                // is selected after the page moves.
                selectedIndex = -1;
                needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        } else if (y2 > y1) {
            if (!MainController.getInstance().started && scroller != null && scroller.lastIndex < scroller.total) {
                scroller.advance();
                MainController.getInstance().ticker.clear();
                selectedIndex = -1;
                needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        }
    }

    protected final Image render(Graphics g) {
        // Without a pending change nothing is drawn, and the previously built screen image is
        // returned as is.
        if (needsRedraw) {
            ImageCache imageCache = MainController.getInstance().getImageCache();
            try {
                if (scroller == null) {
                    // Built once from the list size. Rows fit by integer division: a 300 px high
                    // screen with rowHeight 16 and a 2 px separator gives (300-5)/(16+1+2+5) = 12
                    // rows.
                    scroller = new Pager(results.size(), getHeight() - 5, (getHeight() - 5) / (rowHeight + 1 +
                            imageCache.getListingSeparator().getHeight() + 5));
                }
                MainController.drawBackground(g);
                try {
                    itemTop = 5;
                    imageCache = MainController.getInstance().getImageCache();

                    for (int idx = scroller.firstIndex; idx < scroller.lastIndex; idx++) {
                        currentItem = (MatchData) results.get(idx);
                        Fonts.current = Fonts.getNormalFont();
                        Fonts.current.select(Font.STYLE_PLAIN);
                        // The highlighted row is not painted directly. Its text goes to the ticker
                        // at the same position, offset by the controller's yOffset.
                        if (idx == selectedIndex) {
                            selectedItem = currentItem;

                            Fonts.current = Fonts.getTahomaBoldFont();
                            Fonts.current.select(Font.STYLE_PLAIN);

                            selectedTeamId = currentItem.width;
                            selectedRoundId = currentItem.height;

                            MainController.getInstance().ticker.clear();
                            TextLabel label = new TextLabel(currentItem.description, 14, itemTop + MainController.yOffset,
                                    getWidth() - 14, Fonts.getTahomaBoldFont().getHeight() + 2, Fonts.current,
                                    0, (byte) 0);
                            MainController.getInstance().ticker.add(label);
                            MainController.getInstance().ticker.start();
                        } else {
                            Fonts.current = Fonts.getNormalFont();
                            Fonts.current.select(Font.STYLE_PLAIN);

                            // Plain rows are clipped to the row band from x=14 so long
                            // descriptions don't spill over, and are centred vertically with a 3
                            // px lift. The full clip is restored afterwards.
                            g.setClip(14, itemTop - 5, getWidth() - 14, rowHeight);
                            TextUtil.drawString(currentItem.description, 14,
                                    itemTop + ((rowHeight - Fonts.current.getHeight()) / 2) - 3, g);
                            g.setClip(0, 0, getWidth(), getHeight());
                        }

                        // next row
                        itemTop += rowHeight + 1;
                        g.drawImage(imageCache.getListingSeparator(), (getWidth() -
                                imageCache.getListingSeparator().getWidth()) / 2,
                                itemTop, 0);
                        // Each row advances itemTop by rowHeight + 1, the separator height and 5,
                        // which matches the per-row divisor used to size the pager.
                        itemTop += imageCache.getListingSeparator().getHeight() + 5;
                    }
                } catch (Exception e) {
                }
                // The scroll track sits in the right-most 4 px, sized from the pager's track
                // length and step.
                if (scroller.scrollable) {
                    MainController.getInstance().drawTiledBackground(g, getWidth() - 4, 0,
                            scroller.trackLength, scroller.step, scroller.trackLength);
                }
            } catch (Exception e) {
            }
            // Cleared even when drawing failed and an exception was swallowed, so a failed pass is
            // not retried until something sets the flag again.
            needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }

    public final void paint(Graphics g) {
    }

    /**
     * Stream layout: an int count. A count of 0 means an error reply with a code, title and
     * message, plus one extra string for code 12 or 22. Any other count is followed by that many
     * entries.
     */
    public final void loadData(InputStream reader) {
        try {
            int itemCount;
            MainController.getInstance().ticker.clear();

            DataReader reader1 = new DataReader();
            itemCount = reader1.readInt(reader);
            if (itemCount == 0) {
                int code = reader1.readInt(reader);
                String title = reader1.readString(reader);
                String message = reader1.readString(reader);
                if (code == 12) {
                    MainController.pendingUrl = reader1.readString(reader);
                } else if (code == 22) {
                    MainController.getInstance().canvas.statusText = reader1.readString(reader);
                }
                // After showing the server's message, the screen resets and the task is stopped,
                // so a late running check can't switch screens.
                MainController.getInstance().getSettingsState().showMessage(code, title, message, true);
                MainController.getInstance().scoreCardScreen = null;
                if (listener != null) {
                    listener.running = false;
                    listener = null;
                }
                MainController.getInstance().resetScreen();
                System.gc();
                Runtime.getRuntime().gc();
            } else {
                this.results = null;
                results = new SplitResult();
                results.clear();
                for (int idx = 0; idx < itemCount; idx++) {
                    currentItem = new MatchData();
                    currentItem.width = reader1.readInt(reader);
                    currentItem.description = reader1.readString(reader);
                    // This first value works only as a flag. A value of 1 marks a live entry whose
                    // next int is the round id. Any other value is followed by the real frame
                    // count and that many (int, string, string) page records.
                    int frameCount = reader1.readInt(reader);
                    if (frameCount == 1) {
                        currentItem.live = true;
                        currentItem.height = reader1.readInt(reader);
                    } else {
                        frameCount = reader1.readInt(reader); // frame count
                        for (int idx2 = 0; idx2 < frameCount; idx2++) {
                            PageRecord page = new PageRecord();
                            page.index = reader1.readInt(reader);
                            page.title = reader1.readString(reader);
                            page.url = reader1.readString(reader);

                            // Created lazily, so an entry that reads a frame count of 0 keeps
                            // frames null.
                            if (currentItem.frames == null) {
                                currentItem.frames = new SplitResult();
                            }
                            currentItem.frames.add(page);
                        }

                    }
                    results.add(currentItem);
                }
                System.gc();
                Runtime.getRuntime().gc();

                // The score card screen opens only if the request was not cancelled while the data
                // was loading.
                if (listener != null && listener.running) {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreCardScreen(), 0);
                }
            }
        } catch (Exception ex) {
            MainController.getInstance().getSettingsState().showMessage(5,
                    "Info", "Results info is not available. Please retry later.", true);
            MainController.getInstance().resetScreen();
            MainController.getInstance().scoreCardScreen = null;
            if (listener != null) {
                listener.running = false;
                listener = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Clearing the task's running flag stops a late loadData from switching screens. Zeroing
     * lastTimestamp resets the controller's request timing.
     */
    public final void cancel() {
        if (listener != null) {
            listener.running = false;
            listener = null;
        }
        MainController.getInstance().lastTimestamp = 0L;

    }

}
