/*
 * Shows match details as a scrollable list of bold headings and wrapped body lines built from a
 * network stream. loadData or loadFromReader reads a date string, then a count and that many
 * "key=value" strings; each key becomes a heading line marked with a "00" prefix and each value is
 * word-wrapped into space-prefixed body lines. render builds a Pager from the line count on first
 * redraw and draws only the pager's visible range, while up/down keys and drags move that range.
 * handleResult stores the pending RequestTask, which a successful load, back or cancel then stops
 * and clears. Back returns to a screen chosen by the type of previous and re-requests that
 * screen's data where it has any.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.MainController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as a DataListener, so loading, cancellation and the request task reach it through
 * loadData/loadFromReader, cancel and handleResult.
 */
public final class ChoiceScreen extends BaseScreen implements DataListener {
    /**
     * Display rows in drawing order; stays null until a load succeeds, and render reads its size,
     * so data must be loaded before the first redraw.
     */
    private Vector lines = null;
    /**
     * Request task handed over by handleResult; every exit path sets running to false before
     * dropping it.
     */
    private RequestTask dialog = null;
    /**
     * Created lazily in render from lines.size(); setting it to null forces a new pager sized to
     * the current lines on the next redraw.
     */
    private Pager scroller = null;
    public BaseScreen previous = null;

    public ChoiceScreen() { title = "Match Info"; }

    public final void refreshCommands() {
        MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
    }

    public final void paint(Graphics g) {
    }

    /**
     * While the menu is open, keys go to the settings state and the list does not scroll.
     */
    protected final void onKeyPressed(int keyCode) {
        if (MainController.getInstance().canvas.inMenu) {
            MainController.getInstance().getSettingsState().handleKey(keyCode);
            getHost().refresh();
            return;
        }

        switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                // Scrolls up only when the first visible index is past 0, and down only while the
                // last visible index is below the total. This keeps the pager inside the list.
                if ((this.scroller != null) && (this.scroller.firstIndex > 0)) {
                    this.scroller.scrollUp();
                    this.needsRedraw = true;
                    getHost().refresh();
                }
                break;
            case Canvas.DOWN:
                if ((this.scroller != null) && (this.scroller.lastIndex < this.scroller.total)) {
                    this.scroller.scrollDown();
                    this.needsRedraw = true;
                    getHost().refresh();
                }
                break;
            case Canvas.LEFT:
            case 3:
            case 4:
            case Canvas.RIGHT:
            case 7:
            }
    }

    protected final void onKeyRepeated(int keyCode) {
    }

    /**
     * Only the no and cancel branches fall through to the refresh at the end. Back, ok, reply and
     * yes return early, and unknown commands return without doing anything.
     */
    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().backCommand) {
            // The pager is cleared so that reopening this screen with new lines builds a pager of
            // the right size.
            this.scroller = null;
            returnToPrevious();
            if (this.dialog != null) {
                this.dialog.running = false;
                this.dialog = null;
            }
            // Besides the local task, the controller's record screen reference is dropped on the
            // way out.
            MainController.getInstance().recordScreen = null;
            return;
        } else if (command == MainController.getInstance().okCommand) {
            MainController.getInstance().canvas.inMenu = false;
            this.needsRedraw = true;
            return;
        } else if (command == MainController.getInstance().replyCommand) {
            MainController.getInstance().stateChanged = true;
            MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
            String str1 = MainController.getInstance().stringTable.getString(3);
            String str2 = MainController.getInstance().stringTable.getString(35);

            // The registration prompt, message 24, appears only when string table entries 3 and 35
            // are both blank. If either one has text, the pending action resumes at once.
            if (TextUtil.isBlank(str1) && TextUtil.isBlank(str2)) {
                MainController.getInstance().getSettingsState().showMessage(24, "Registration", "You must register yourself with Cricket Companion in order to reply. Do you want to register now?", true);
            } else MainController.getInstance().resumePendingAction();
            return;

        } else if (command == MainController.getInstance().yesCommand) {
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().stateChanged = true;
            // Makes this screen the one the controller returns to after the favorites screen shown
            // next.
            MainController.getInstance().nextScreen = this;
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getFavoritesScreen(), 0);
            return;
        } else if (command == MainController.getInstance().noCommand) {
            MainController.getInstance().canvas.inMenu = false;
            this.needsRedraw = true;
        } else if (command == MainController.getInstance().cancelCommand) {
            // Cancel handles the first case that applies: a started state is cleared; with no menu
            // open, the network task is cancelled; otherwise the open menu is closed.
            if (MainController.getInstance().started) {
                MainController.getInstance().started = false;
                this.needsRedraw = true;
            } else if (!MainController.getInstance().canvas.inMenu) {
                MainController.getInstance().getNetworkTask().cancel();
            } else if (MainController.getInstance().canvas.inMenu) {
                MainController.getInstance().canvas.inMenu = false;
                this.needsRedraw = true;
            }
        } else {
            return;
        }
        getHost().refresh();
    }

    protected final Image render(Graphics g) {
        // Draws only when a redraw is pending and leaves needsRedraw as it is; it always returns
        // the canvas's shared screen image.
        if (this.needsRedraw) {
            MainController.drawBackground(g);
            MainController.getInstance().ticker.stop();
            Font font1 = MainController.getInstance().getSmallFont();
            Font font2 = MainController.getInstance().getBoldFont();
            int nextLine = 5;
            // Page capacity assumes font height + 3 pixels per row, e.g. (300 - 5) / (12 + 3) = 19
            // rows for a 300-pixel screen and a 12-pixel font. Drawing itself advances only font
            // height + 1 per row, plus 5 before headings.
            if (this.scroller == null) this.scroller = new Pager(this.lines.size(), screenHeight() - 5, (screenHeight() - 5) / (MainController.getInstance().getSmallFont().getHeight() + 3));
            g.setColor(15396341);
            g.setFont(MainController.getInstance().getBoldFont());
            g.setColor(3889560);
            for (int i = this.scroller.firstIndex; i < this.scroller.lastIndex; i++) {
                String line = (String) this.lines.elementAt(i);
                // lines prefixed with "00" are headings
                if ((i != 0) && (line.startsWith("00"))) {
                    nextLine += 5;
                }
                if (line.startsWith("00")) {
                    String h = line.substring(2, line.length());
                    g.setFont(font2);
                    g.drawString(h, 14, nextLine, 0);
                    // Headings are drawn in the bold font but advance by the small font's height,
                    // like body rows.
                    nextLine += font1.getHeight() + 1;
                } else {
                    g.setFont(font1);
                    g.drawString(line, 14, nextLine, 0);
                    nextLine += font1.getHeight() + 1;
                }
            }
            // The scroll track sits 4 pixels from the right edge and is drawn only when the pager
            // reports more lines than fit.
            if (this.scroller.scrollable) MainController.getInstance().drawTiledBackground(g, screenWidth() - 4, 0, this.scroller.trackLength, this.scroller.step, this.scroller.thumbTop);
        }
        return MainController.getInstance().canvas.screenImage;
    }

    public final void loadData(InputStream in) {
        DataReader input = new DataReader();
        try {
            // A leading status value of 2 means match info follows; any other value shows the "not
            // available" message and marks data as not loaded.
            int size = input.readInt(in);
            if (size == 2) {
                this.lines = new Vector();
                this.lines.addElement("00Date and Time");
                this.lines.addElement(input.readString(in));
                int count = input.readInt(in);
                for (int i = 0; i < count; ++i) {
                    String str = input.readString(in);
                    // The string is split at its first '='. For example, "Toss=Home won" gives the
                    // heading "00Toss" and a body line " Home won". A string without '=' makes
                    // substring throw, and the catch below reports the data as unavailable.
                    int index = str.indexOf("=");
                    String first = "00" + str.substring(0, index);
                    String second = str.substring(index + 1);
                    this.lines.addElement(first);
                    addWrappedLine(second);
                }
                // Once parsing succeeds, the network task is cancelled, and any waiting dialog or
                // match-screen popup is stopped before the record screen is shown.
                MainController.getInstance().getNetworkTask().cancel();
                if (this.dialog != null) {
                    this.dialog.running = false;
                    this.dialog = null;
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getRecordScreen(), 0);
                }
                if (MainController.getInstance().getMatchScreen().popup != null) {
                    MainController.getInstance().getMatchScreen().popup.running = false;
                    MainController.getInstance().getMatchScreen().popup = null;
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getRecordScreen(), 0);
                }
                Runtime.getRuntime().gc();
                System.gc();
            } else {
                MainController.getInstance().menuMode = 0;
                MainController.getInstance().getSettingsState().showMessage(5, "Info", "Match Info is not available. Please retry later.", true);
                MainController.isDataLoaded = false;
                if (this.dialog != null) {
                    this.dialog.running = false;
                    this.dialog = null;
                }
            }
        } catch (Exception ex) {
            MainController.getInstance().menuMode = 0;
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Match Info is not available. Please retry later.", true);
            if (this.dialog != null) {
                this.dialog.running = false;
                this.dialog = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Parses the same layout as loadData but reads no leading status value and uses the caller's
     * reader. Only IOException is handled, and on that path the screen also returns to the
     * previous one.
     */
    public final void loadFromReader(DataReader reader, InputStream in) {
        try {
            this.lines = new Vector();
            this.lines.addElement("00Date and Time");
            this.lines.addElement(reader.readString(in));
            int count = reader.readInt(in);
            for (int i = 0; i < count; ++i) {
                String str = reader.readString(in);
                int index = str.indexOf("=");
                String second = str.substring(0, index);
                String first = "00" + second;
                second = str.substring(index + 1);
                this.lines.addElement(first);
                addWrappedLine(second);
            }
            MainController.getInstance().getNetworkTask().cancel();
            if (MainController.getInstance().getMatchScreen().popup != null) {
                MainController.getInstance().getMatchScreen().popup.running = false;
                MainController.getInstance().getMatchScreen().popup = null;
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getRecordScreen(), 0);
            }
            System.gc();
            Runtime.getRuntime().gc();
        } catch (IOException ex) {
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Match Info is not available. Please retry later.", true);
            returnToPrevious();
            if (this.dialog != null) {
                this.dialog.running = false;
                this.dialog = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Stops and drops the pending task and resets the controller's menu mode. The lines and pager
     * are left as they are.
     */
    public final void cancel() {
        MainController.getInstance().menuMode = 0;
        if (this.dialog != null) {
            this.dialog.running = false;
            this.dialog = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    public final void handleResult(RequestTask t) { this.dialog = t; }

    /**
     * The target depends on the runtime type of previous. Matches, live match and commentary
     * screens get their data requested again, with 3000 passed as the last argument. A scorecard
     * screen is only redrawn. Any other value, including null, shows nothing.
     */
    private void returnToPrevious() {
        if ((this.previous instanceof MatchesScreen)) {
            ApiRequests.requestCurrentMatches(MainController.getInstance().getAlarmConfig(), 3000L);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getAlarmConfig(), 0);
        }
        else if ((this.previous instanceof LiveMatchScreen)) {

            MainController.getInstance().menuMode = 0;
            MainController.getInstance().getMatchScreen().needsRedraw = true;
            // The match screen's pager is cleared so it is rebuilt for the scorecard about to be
            // requested.
            MainController.getInstance().getMatchScreen().scroller = null;
            ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
        }
        else if ((this.previous instanceof CommentaryScreen)) {
            MainController.getInstance().menuMode = 0;

            MainController.getInstance().getPopupScreen().needsRedraw = true;
            ApiRequests.requestCommentary(MainController.getInstance().getPopupScreen(), MatchesScreen.selectedMatchId, 3000);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getPopupScreen(), 0);
        }
        else if ((this.previous instanceof ScorecardScreen)) {
            MainController.getInstance().menuMode = 0;

            MainController.getInstance().getScoreScreen().needsRedraw = true;
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreScreen(), 0);
        }
    }

    /**
     * Wraps to the screen width minus 27 pixels: text starts at x = 14 and 13 more are kept on the
     * right, so a 240-pixel screen wraps at 213. The leading space on each piece means a body line
     * can never begin with "00" and be taken for a heading.
     */
    private void addWrappedLine(String text) {
        Font font = MainController.getInstance().getSmallFont();
        int i = screenWidth() - 13 - 14;
        String[] wrapped = TextUtil.wrapTextWithFont(text, font, i);
        for (int j = 0; j < wrapped.length; ++j)
            this.lines.addElement(" " + wrapped[j]);
    }

    protected final void onPointerPressed(int x, int y)
    {
    }

    protected final void onPointerDragged(int startY, int endY)
    {
        // Drags are ignored while the controller's started flag is set. A drag ending above its
        // start scrolls up, and one ending below scrolls down, within the same bounds as the arrow
        // keys.
        if (!MainController.getInstance().started)
            if (endY < startY)
            {
                if ((!MainController.getInstance().started) && (scroller != null) && (scroller.firstIndex > 0))
                {
                    scroller.scrollUp();
                    // The ticker is stopped before the redraw, as render itself also does.
                    MainController.getInstance().ticker.stop();
                    needsRedraw = true;
                    getHost().refresh();
                }
            }
            else if (endY > startY)
                if ((!MainController.getInstance().started) && (scroller != null) && (scroller.lastIndex < scroller.total))
                {
                    scroller.scrollDown();
                    MainController.getInstance().ticker.stop();
                    needsRedraw = true;
                    getHost().refresh();
                }
    }
}
