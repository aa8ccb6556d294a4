/*
 * Loads a list of current matches from a binary stream, shows it as a paged list and opens the
 * live scorecard of the chosen match. loadData parses the stream into MatchData objects, reusing
 * objects already held in matchesById, and then installs the new list, hands the stream to the
 * schedule screen, or shows a server message. drawPage builds the Pager on first draw, expands the
 * highlighted row into three ticker labels and records its match id in static fields that other
 * screens read. A RequestTask handed in through handleResult is kept in owner, and back, cancel,
 * opening a match and load failures stop it by clearing its running flag.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MatchesScreen extends BaseScreen implements DataListener
{
    /**
     * Absolute index into matches, not relative to the visible page; -1 after a drag means no row
     * is highlighted.
     */
    private int selectedIndex;
    /**
     * Running y position while drawPage lays out rows; reset to 5 on every draw.
     */
    private int contentY;
    /**
     * Id of the highlighted match, updated whenever that row is drawn and used by other screens
     * when they request match data.
     */
    public static int selectedMatchId;
    /**
     * Copied from the highlighted match's series field.
     */
    public static int selectedMatchStatus;
    /**
     * Parsed match list; it is set only when a load completes while its request task is still
     * running.
     */
    private Vector matches;
    public Pager pager;
    /**
     * Request task that delivered or is delivering data; stopping it means setting running to
     * false and dropping the reference.
     */
    public RequestTask owner;
    /**
     * Scratch reference reused while parsing and drawing.
     */
    private MatchData currentMatch;
    /**
     * Match of the last drawn highlighted row; openMatch acts on this rather than reading matches.
     */
    private MatchData selectedMatch;
    /**
     * Height of an expanded row of three text lines; a collapsed row uses a third of it.
     */
    private static int rowHeight;
    /**
     * Matches keyed by their id as a decimal string, so a reload updates the same MatchData
     * objects.
     */
    public Hashtable matchesById;
    
    public MatchesScreen() {
        this.selectedIndex = 0;
        this.contentY = 0;
        this.matches = null;
        this.pager = null;
        this.owner = null;
        this.currentMatch = null;
        this.selectedMatch = null;
        this.matchesById = new Hashtable();
        this.title = "Current Matches";
    }
    
    public final void onKeyPressed(final int keyCode) {
        // Keys are ignored while a menu is open, a request is busy or a redraw is pending.
        if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !this.needsRedraw) {
            switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
                case Canvas.UP: {
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        // Moving above the first visible row scrolls the page up.
                        if (this.pager != null && this.selectedIndex < this.pager.firstIndex) {
                            this.pager.scrollUp();
                        }
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                        break;
                    }
                    break;
                }
                case Canvas.DOWN: {
                    // DOWN needs the pager, so it does nothing before the first draw; it stops at
                    // the last match overall, not the last visible one.
                    if (this.pager != null && this.selectedIndex < this.pager.total - 1) {
                        ++this.selectedIndex;
                        // The page scrolls only once the selection reaches the pager's lastIndex
                        // and the list is longer than one page.
                        if (this.selectedIndex >= this.pager.lastIndex - 1 && this.pager.scrollable && this.selectedIndex >= this.pager.lastIndex) {
                            this.pager.scrollDown();
                        }
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                        break;
                    }
                    break;
                }
                case Canvas.FIRE: {
                    this.openMatch();
                    break;
                }
            }
        }
    }
    
    private void openMatch() {
        // Nothing opens when no row is highlighted, e.g. after a drag set the index to -1, or
        // before any highlighted row has been drawn.
        if (this.selectedIndex < 0 || this.selectedMatch == null) {
            return;
        }
        // Stops the running list request so it does not keep delivering data once the scorecard is
        // opened.
        if (this.owner != null) {
            this.owner.running = false;
            this.owner = null;
            MainController.getInstance().lastTimestamp = System.currentTimeMillis();
        }
        MainController.getInstance().getMatchScreen().active = true;
        MainController.isDataLoaded = false;
        MainController.getInstance().getRecordScreen().previous = this;
        // The selected match id is also stored in the highlights screen's inningsIndex field.
        MainController.getInstance().getHighlightsScreen().inningsIndex = MatchesScreen.selectedMatchId;
        MainController.getInstance().getPopupScreen().commandTitle = this.selectedMatch.team2;
        MainController.getInstance().getPopupScreen().commandBody = this.selectedMatch.status;
        // The match screen is passed as the listener, so the reply goes to it rather than to this
        // screen.
        ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 0L);
    }
    
    protected final Image render(final Graphics graphics) {
        if (this.needsRedraw) {
            MainController.drawBackground(graphics);
            this.drawPage(graphics);
            this.needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }
    
    private void drawPage(final Graphics graphics) {
        // Rows start 5 pixels below the top.
        this.contentY = 5;
        Fonts fonts = Fonts.getTahomaBoldFont();
        final Fonts smallFont = Fonts.getTahomaFont();
        fonts.setStyle(0);
        smallFont.setStyle(0);
        final ImageCache imageCache = MainController.getInstance().getImageCache();
        if (this.pager == null) {
            // Built on first draw from the list size, with rows per page leaving room for one
            // expanded row; e.g. a 14-pixel bold font gives rowHeight 54, so with height 300 and a
            // 2-pixel separator it is (300 - 54 - 5) / (18 + 2 + 2) = 10. matches must already be
            // loaded here.
            this.pager = new Pager(this.matches.size(), this.getHeight() - this.contentY, (this.getHeight() - MatchesScreen.rowHeight - this.contentY) / (MatchesScreen.rowHeight / 3 + 2 + imageCache.getListingSeparator().getHeight()));
        }
        for (int i = this.pager.firstIndex; i < this.pager.lastIndex; ++i) {
            this.currentMatch = null;
            // Only rows in the pager's visible range are drawn.
            this.currentMatch = (MatchData)this.matches.elementAt(i);
            Fonts.current = fonts;
            fonts.setStyle(0);
            if (i == this.selectedIndex) {
                // Drawing the highlighted row is what records the selected match and its ids, so
                // selection state follows the last drawn frame.
                this.selectedMatch = this.currentMatch;
                MainController.getInstance().getPopupScreen().commandTitle = this.currentMatch.team2;
                MainController.getInstance().getPopupScreen().commandBody = this.currentMatch.status;
                final int contentY = this.contentY;
                final int lineHeight = MatchesScreen.rowHeight / 3;
                MainController.getInstance().ticker.reset();
                // Each of the three lines is a TextLabel handed to the shared ticker instead of
                // being drawn here, placed 14 pixels from the left and 24 pixels narrower than the
                // screen.
                final TextLabel textLabel = new TextLabel(this.currentMatch.result, 14, contentY + 4 + MainController.yOffset, this.getWidth() - 10 - 14, fonts.getHeight() + 2, fonts, 0, (byte)1);
                MainController.getInstance().ticker.add(textLabel);
                // The second and third lines sit one third of rowHeight apart, nudged up by 1 and
                // 2 pixels.
                final int secondLineY = contentY + lineHeight + 4;
                final TextLabel textLabel2 = new TextLabel(this.currentMatch.commentary, 14, secondLineY - 1 + MainController.yOffset, this.getWidth() - 10 - 14, Fonts.getTahomaFont().getHeight() + 2, fonts, 0, (byte)1);
                MainController.getInstance().ticker.add(textLabel2);
                final TextLabel textLabel3 = new TextLabel(this.currentMatch.score, 14, secondLineY + lineHeight - 2 + MainController.yOffset, this.getWidth() - 10 - 14, fonts.getHeight() + 2, fonts, 0, (byte)1);
                MainController.getInstance().ticker.add(textLabel3);
                MatchesScreen.selectedMatchId = this.currentMatch.matchId;
                MatchesScreen.selectedMatchStatus = this.currentMatch.series;
                // An expanded row advances by the full rowHeight plus 2.
                this.contentY += MatchesScreen.rowHeight + 2;
                // The ticker is restarted only after its earlier labels were cleared and the three
                // new ones added.
                MainController.getInstance().ticker.start();
            }
            else {
                Fonts.current = smallFont;
                smallFont.setStyle(0);
                // Collapsed rows show only the "team2 v status" text, centred in a third of
                // rowHeight.
                TextUtil.drawText(this.currentMatch.result, 14, this.contentY + (MatchesScreen.rowHeight / 3 - smallFont.getHeight()) / 2, graphics);
                this.contentY += MatchesScreen.rowHeight / 3 + 2;
            }
            // A separator goes 2 pixels below every row, followed by 2 more pixels of gap;
            // onPointerPressed uses the same row pitches.
            graphics.drawImage(imageCache.getListingSeparator(), (this.getWidth() - imageCache.getListingSeparator().getWidth()) / 2, this.contentY + 2, 0);
            this.contentY += imageCache.getListingSeparator().getHeight() + 2;
        }
        if (this.pager.scrollable) {
            // Scroll indicator drawn 4 pixels from the right edge, only when the list is longer
            // than one page.
            MainController.getInstance().drawTiledBackground(graphics, this.getWidth() - 4, 0, this.pager.trackLength, this.pager.step, this.pager.thumbTop);
        }
    }
    
    /**
     * Any exception while reading ends in the "not available" message and a screen reset.
     */
    public final void loadData(final InputStream inputStream) {
        try {
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.reset();
            }
            final Vector matches = new Vector();
            matches.removeAllElements();
            MainController.getInstance().getRecordStorage();
            // Store names are listed before parsing so that stale ad stores can be removed
            // afterwards.
            final String[] listRecordStores = RecordStore.listRecordStores();
            this.currentMatch = null;
            Object table = null;
            final DataReader dataReader = new DataReader();
            // Reply starts with an int count: a positive value means that many match records, -1
            // means the rest belongs to the schedule screen, and any other value means a message
            // record follows.
            final int count = dataReader.readInt(inputStream);
            if (count > 0) {
                MainController.isDataLoaded = true;
                for (int i = 0; i < count; ++i) {
                    // The table is created inside the loop, so it exists only once at least one
                    // record is read.
                    if (table == null) {
                        table = new Hashtable();
                    }
                    final int matchId = dataReader.readInt(inputStream);
                    final String key = Integer.toString(matchId);
                    final Object value;
                    // An existing MatchData with the same id is updated in place instead of being
                    // replaced.
                    if ((value = this.matchesById.get(key)) != null) {
                        this.currentMatch = (MatchData)value;
                    }
                    else {
                        this.currentMatch = new MatchData();
                        this.currentMatch.matchId = matchId;
                    }
                    // Field order in each record: int series, then the strings summary,
                    // description, score, team2, status and commentary.
                    this.currentMatch.series = dataReader.readInt(inputStream);
                    this.currentMatch.summary = dataReader.readString(inputStream);
                    this.currentMatch.description = dataReader.readString(inputStream);
                    this.currentMatch.score = dataReader.readString(inputStream);
                    this.currentMatch.team2 = dataReader.readString(inputStream);
                    this.currentMatch.status = dataReader.readString(inputStream);
                    this.currentMatch.commentary = dataReader.readString(inputStream);
                    // E.g. team2 "A" and status "B" give the list text "A v B".
                    this.currentMatch.result = this.currentMatch.team2 + " v " + this.currentMatch.status;
                    this.currentMatch.date = this.currentMatch.commentary;
                    ((Hashtable)table).put(key, this.currentMatch);
                    matches.addElement(this.currentMatch);
                }
                // Replacing the table drops ids that are absent from this reply.
                this.matchesById = (Hashtable)table;
                // Delete "ads" record stores that belong to no listed match
                for (int j = 0; j < listRecordStores.length; ++j) {
                    // found ends true for any store not starting with "ads", or for one equal to
                    // "ads" plus a listed id; e.g. stores "ads12", "ads7" and "prefs" with listed
                    // ids 12 and 30 delete only "ads7".
                    boolean found = false;
                    for (int k = 0; k < count; ++k) {
                        if (listRecordStores[j].startsWith("ads")) {
                            this.currentMatch = (MatchData)matches.elementAt(k);
                            if (!listRecordStores[j].equals("ads" + this.currentMatch.matchId)) {
                                continue;
                            }
                        }
                        found = true;
                    }
                    if (!found) {
                        MainController.getInstance().getRecordStorage().deleteStore(listRecordStores[j]);
                    }
                }
                // The new list is installed only while the request task is still running,
                // otherwise it is not kept; clearing pager makes the next draw rebuild it for the
                // new list size.
                if (this.owner != null && this.owner.running) {
                    if (this.pager != null) {
                        this.pager = null;
                    }
                    this.matches = matches;
                    // Installing the list is followed by showing the controller's alarm
                    // configuration screen.
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getAlarmConfig(), 0);
                }
                Runtime.getRuntime().gc();
                System.gc();
            }
            else if (count == -1) {
                // On -1 the schedule screen reads the remainder from the same reader and stream,
                // and the list request is stopped.
                MainController.getInstance().getScheduleScreen().showLiveNotice = true;
                MainController.getInstance().getScheduleScreen().currentPanel = MainController.getInstance().menuModel;
                MainController.getInstance().getScheduleScreen().loadMatchesWithReader(dataReader, inputStream);
                if (this.owner != null) {
                    this.owner.running = false;
                    this.owner = null;
                }
            }
            else {
                // Message record: int type, then title and body strings; types 12 and 22 carry one
                // more string.
                final int messageType = dataReader.readInt(inputStream);
                final String title = dataReader.readString(inputStream);
                final String message = dataReader.readString(inputStream);
                if (messageType == 12) {
                    MainController.pendingUrl = dataReader.readString(inputStream);
                }
                else if (messageType == 22) {
                    MainController.getInstance().canvas.statusText = dataReader.readString(inputStream);
                }
                if (this.owner != null) {
                    this.owner.running = false;
                    // lastTimestamp is zeroed here, while back and openMatch set it to the current
                    // time.
                    MainController.getInstance().lastTimestamp = 0L;
                    this.owner = null;
                }
                MainController.getInstance().getSettingsState().showMessage(messageType, title, message, true);
                MainController.getInstance().resetScreen();
            }
        }
        catch (Exception ex) {
            // Clearing the loaded flag lets refreshCommands fall back to cancel-only while a
            // request is busy.
            MainController.isDataLoaded = false;
            if (this.owner != null) {
                this.owner.running = false;
                this.owner = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Current matches info is not available. Please retry later.", true);
            MainController.getInstance().resetScreen();
        }
    }
    
    public final void refreshCommands() {
        // While a request is busy and nothing has loaded yet, only cancel is offered.
        if (MainController.getInstance().getNetworkTask().busy && !MainController.isDataLoaded) {
            MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
        }
        else {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
        }
    }
    
    public final void handleResult(final RequestTask owner) {
        // Kept so that the other handlers can stop this task.
        this.owner = owner;
    }
    
    protected final void onCommand(final AppCommand command) {
        // Back resets the selection and stops the request before leaving, then clearState drops
        // the list so drawPage rebuilds the pager for the next one.
        if (command == MainController.getInstance().backCommand) {
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.reset();
            }
            MainController.isDataLoaded = false;
            this.selectedIndex = 0;
            if (this.owner != null) {
                this.owner.running = false;
                this.owner = null;
                MainController.getInstance().lastTimestamp = System.currentTimeMillis();
            }
            MainController.getInstance().resetScreen();
            this.clearState();
        }
        else if (command == MainController.getInstance().selectCommand) {
            this.openMatch();
        }
        else if (command == MainController.getInstance().okCommand) {
            MainController.getInstance().canvas.inMenu = false;
            this.getCanvas().refresh();
            MainController.getInstance().getMatchScreen().active = true;
            if (MainController.isSimulator) {
                MainController.isSimulator = false;
                MainController.getInstance().canvas.pendingScreen = this;
                MainController.getInstance().getFixtureScreen().refreshOptions();
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
                if (this.owner != null) {
                    this.owner.running = false;
                    this.owner = null;
                    MainController.getInstance().lastTimestamp = System.currentTimeMillis();
                }
            }
        }
        else if (command == MainController.getInstance().cancelCommand) {
            // Cancel with a menu open only closes it, first sending the hidden-application request
            // when the alert type is 12 and fallbackUrl equals "vchecked".
            if (MainController.getInstance().canvas.inMenu) {
                if (MainController.getInstance().getSettingsState().alertType == 12 && MainController.fallbackUrl.equals("vchecked")) {
                    ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
                }
                MainController.getInstance().canvas.inMenu = false;
                this.getCanvas().refresh();
            }
            else {
                // Otherwise cancel toggles: it stops a running list request, or starts a new one
                // when none is held.
                if (this.owner != null) {
                    this.cancel();
                    MainController.getInstance().lastTimestamp = System.currentTimeMillis();
                }
                else {
                    ApiRequests.requestCurrentMatches(this, 3000L);
                }
                // Also stops the match screen's popup task and cancels the record screen, so no
                // related request keeps running.
                if (MainController.getInstance().getMatchScreen().popup != null) {
                    MainController.getInstance().getMatchScreen().popup.running = false;
                    MainController.getInstance().getMatchScreen().popup = null;
                    MainController.getInstance().lastTimestamp = System.currentTimeMillis();
                }
                MainController.getInstance().getRecordScreen().cancel();
            }
        }
        else if (command == MainController.getInstance().updateCommand) {
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().exitApp();
        }
        else if (command != MainController.getInstance().yesCommand) {
            if (command == MainController.getInstance().noCommand) {
                MainController.getInstance().canvas.inMenu = false;
                MainController.getInstance().resetScreen();
            }
            else {
                MainController.getInstance().canvas.dispatchCommand(command);
            }
        }
        // Runs after every command, whichever branch was taken.
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    protected final void onKeyRepeated(final int keyCode) {
    }
    
    protected final void onPointerPressed(final int x, final int y) {
        // Unlike key input, taps are handled while a request is busy.
        if (!MainController.getInstance().canvas.inMenu && !this.needsRedraw) {
            final Image listingSeparator = MainController.getInstance().getImageCache().getListingSeparator();
            // Row pitches passed match drawPage: expanded rowHeight + 2 + separator + 2, collapsed
            // rowHeight / 3 + 2 + separator + 2; on a scrollable list the selected index is first
            // made relative to the page.
            int scrollPosition = GameCanvas.scrollPosition(x, y, this.getWidth(), this.getHeight() - listingSeparator.getHeight() - 2, MatchesScreen.rowHeight + 2 + listingSeparator.getHeight() + 2, MatchesScreen.rowHeight / 3 + 2 + listingSeparator.getHeight() + 2, (this.pager != null && this.pager.scrollable) ? (this.selectedIndex - this.pager.firstIndex) : this.selectedIndex, false);
            if (this.pager != null && this.pager.scrollable) {
                // Turns the page-relative row back into an absolute index.
                scrollPosition += this.pager.firstIndex;
            }
            // Tapping the highlighted row opens it; tapping another visible row highlights it.
            if (scrollPosition == this.selectedIndex) {
                this.openMatch();
            }
            else if (scrollPosition < this.pager.lastIndex) {
                this.selectedIndex = scrollPosition;
                this.needsRedraw = true;
                this.getCanvas().refresh();
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
    }
    
    public final void cancel() {
        // Unlike back, this sets lastTimestamp to 0 rather than the current time.
        if (this.owner != null) {
            this.owner.running = false;
            this.owner = null;
        }
        MainController.getInstance().lastTimestamp = 0L;
    }
    
    protected final void clearState() {
        // Dropping matches and pager makes drawPage build a new pager for the next list.
        this.matches = null;
        this.pager = null;
        if (this.owner != null) {
            this.owner.running = false;
            this.owner = null;
        }
        this.currentMatch = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    protected final void onPointerDragged(final int from, final int to) {
        // Drags are ignored while the controller's started flag is set.
        if (!MainController.getInstance().started) {
            // to below from scrolls the page up while earlier rows exist; to above from scrolls
            // down while later rows exist.
            if (to < from) {
                if (!MainController.getInstance().started && this.pager != null && this.pager.firstIndex > 0) {
                    this.pager.scrollUp();
                    MainController.getInstance().ticker.reset();
                    // Selection is cleared so no row is expanded after a scroll, and the next tap
                    // picks a row.
                    this.selectedIndex = -1;
                    this.needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
            }
            else if (to > from && !MainController.getInstance().started && this.pager != null && this.pager.lastIndex < this.pager.total) {
                this.pager.scrollDown();
                MainController.getInstance().ticker.reset();
                this.selectedIndex = -1;
                this.needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        }
    }
    
    static {
        // Three lines, each the bold font height plus 4; e.g. a 14-pixel font gives (14 + 4) * 3 =
        // 54.
        MatchesScreen.rowHeight = (Fonts.getTahomaBoldFont().getHeight() + 4) * 3;
    }
}
