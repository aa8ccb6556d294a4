/*
 * Shows a scrollable, word-wrapped text feed for the selected match, with a soft-key menu of
 * related match views. Data arrives through loadData, which parses a count, the strings and an
 * optional message into pendingLines and clears the pager. The next render copies pendingLines
 * into lines, builds a Pager and draws the rows inside its window. Key, pointer and command
 * handlers share MainController flags: started means this screen's own menu is open, canvas.inMenu
 * hands input to the settings state, and isDataLoaded and the network task decide the soft keys.
 * previousScreen picks the menu list, the back target and whether Fire reloads.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class CommentaryScreen extends BaseScreen implements DataListener {
    /**
     * Rows currently drawn, each a wrapped line of text or the "endline" marker; replaced from
     * pendingLines only when render finds no pager.
     */
    private SplitResult lines;
    /**
     * Request handed over through handleResult; every path here stops it by clearing its running
     * flag and dropping the reference.
     */
    private RequestTask loader;
    /**
     * Window over lines; null means the next redraw must rebuild it, which is also how new
     * pendingLines get picked up.
     */
    public Pager scroller;
    /**
     * Highlighted row of menuItems while the menu is open; activateItem maps it to an action by
     * position.
     */
    private int selectedIndex;
    /**
     * Opener of this screen; its type selects the menu list, the back target and whether Fire
     * reloads.
     */
    public BaseScreen previousScreen;
    /**
     * When set, loadCommentary adds an "endline" separator after each entry and leaves the loader
     * running after a load.
     */
    public boolean showEndLines;
    /**
     * Rows of the open menu; refreshCommands replaces the default list for openers other than
     * LiveMatchScreen.
     */
    private String[] menuItems;
    public String headerText;
    public String statusText;
    /**
     * This and commandBody are passed as they are to the squad screen by showSquads.
     */
    public String commandTitle;
    public String commandBody;
    /**
     * Rows built by the last successful load; they reach the display only when render rebuilds the
     * pager.
     */
    private SplitResult pendingLines;
    /**
     * Dispatches soft-key commands by identity against the controller's shared command objects; at
     * most one branch runs, and a command matching none does nothing.
     */
    protected final void onCommand(final AppCommand command) {
        if (command == MainController.getInstance().backCommand) {
            MainController.isDataLoaded = false;
            RequestTask.upcCount = 0;
            MainController.getInstance().popupScreen = null;
            if (this.loader != null) {
                // lastTimestamp records when the loader was stopped.
                MainController.getInstance().lastTimestamp = System.currentTimeMillis();
                this.loader.running = false;
                this.loader = null;
            }
            MainController.isDataLoaded = false;
            // goBack shows the opener's screen first; reset then drops lines and the pager so a
            // later visit rebuilds them from the next load.
            this.goBack();
            this.reset();
            return;
        }
        if (command == MainController.getInstance().shareCommand) {
            MainController.getInstance().ticker.restart();
            this.getHost().inMenu = false;
            String emailId = MainController.getInstance().stringTable.getString(36);
            final String str = MainController.getInstance().stringTable.getString(35);
            MainController.getInstance().errorMessage = str;
            MainController.getInstance().loginEmail = emailId;
            // When string-table entry 35 is null or empty, the sign-in form is shown with three
            // fields and this screen as its return target; otherwise a share request goes out at
            // once with the match ID as text, e.g. 1234 becomes "1234".
            if (str == null || str.equals("")) {
                MainController.getInstance().getFacebookLoginForm().previousScreen = this;
                MainController.getInstance().getFacebookLoginForm().setCredentials(emailId, MainController.getInstance().loginPassword);
                SignInScreen.facebookMode = true;
                MainController.getInstance().getFacebookLoginForm().fieldCount = 3;
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getFacebookLoginForm(), 0);
            }
            else {
                ApiRequests.requestShareMatchAlert(MainController.getInstance().getReplyScreen(), new StringBuffer().append("").append(MatchesScreen.selectedMatchId).toString());
            }
            return;
        }
        if (command == MainController.getInstance().selectCommand) {
            this.activateItem();
            return;
        }
        if (command == MainController.getInstance().cancelCommand) {
            // A set stateChanged means the reply path paused match-screen polling; it is restarted
            // here with the 3000 ms argument.
            if (MainController.getInstance().stateChanged) {
                MainController.getInstance().getMatchScreen().active = true;
                MainController.getInstance().stateChanged = false;
                ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
            }
            // Cancel closes this screen's open menu first; with no menu open it stops the network
            // task, and with the settings menu open it closes that instead.
            if (MainController.getInstance().started) {
                MainController.getInstance().started = false;
                needsRedraw = true;
            }
            else if (!MainController.getInstance().canvas.inMenu) {
                if (MainController.getInstance().fromSettings) {
                    MainController.getInstance().getMatchScreen().active = true;
                }
                MainController.getInstance().getNetworkTask().cancel();
            }
            else if (MainController.getInstance().canvas.inMenu) {
                MainController.getInstance().canvas.inMenu = false;
                needsRedraw = true;
            }
            this.getHost().refresh();
            return;
        }
        if (command == MainController.getInstance().menuCommand) {
            // Opening the menu always starts on the first row, and a busy network task is stopped
            // first.
            this.selectedIndex = 0;
            MainController.getInstance().started = true;
            // A pending network task may have no loader stored here, so the loader is stopped only
            // when one is set.
            if (MainController.getInstance().getNetworkTask().busy) {
                MainController.getInstance().getNetworkTask().cancel();
                if (this.loader != null) {
                    this.loader.running = false;
                    this.loader = null;
                }
            }
            this.getHost().refresh();
            return;
        }
        // OK dismisses the settings menu; when it was reached from settings, match-screen polling
        // is restarted.
        if (command == MainController.getInstance().okCommand) {
            MainController.getInstance().canvas.inMenu = false;
            if (MainController.getInstance().fromSettings) {
                MainController.getInstance().getMatchScreen().active = true;
                ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
            }
            needsRedraw = true;
            this.getHost().refresh();
            return;
        }
        if (command == MainController.getInstance().squadsCommand) {
            MainController.isDataLoaded = false;
            MainController.getInstance().ticker.restart();
            // Match-screen polling is paused only when this screen came from the match list.
            if (this.previousScreen instanceof MatchesScreen) {
                MainController.getInstance().getMatchScreen().active = false;
            }
            this.showSquads();
            return;
        }
        if (command == MainController.getInstance().replyCommand) {
            MainController.getInstance().getMatchScreen().active = false;
            MainController.getInstance().stateChanged = true;
            MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
            final String xuid = MainController.getInstance().stringTable.getString(3);
            final String str = MainController.getInstance().stringTable.getString(35);
            // Either string-table entry 3 or 35 being non-blank lets the pending action resume and
            // polling restart; with both blank a type-24 prompt asks the user to register.
            if (!TextUtil.isBlank(xuid) || !TextUtil.isBlank(str)) {
                MainController.getInstance().resumePendingAction();
                MainController.getInstance().getMatchScreen().active = true;
                needsRedraw = true;
                this.getHost().refresh();
                ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
            }
            else {
                MainController.getInstance().getSettingsState().showMessage(24, "Registration", "You must register yourself with Cricket Companion in order to reply. Do you want to register now?", true);
            }
        }
        else if (command == MainController.getInstance().yesCommand) {
            // Yes opens the fixture screen with its options refreshed and this screen stored as
            // nextScreen.
            MainController.isDataLoaded = false;
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().stateChanged = true;
            MainController.getInstance().nextScreen = this;
            MainController.getInstance().getFixtureScreen().refreshOptions();
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
        }
        else if (command == MainController.getInstance().noCommand) {
            // No sets the match screen active again and clears stateChanged without issuing a new
            // score request.
            MainController.getInstance().getMatchScreen().active = true;
            MainController.getInstance().stateChanged = false;
            MainController.getInstance().canvas.inMenu = false;
            needsRedraw = true;
            this.getHost().refresh();
        }
    }
    
    /**
     * Routes keys to the settings state while its menu is open; otherwise UP and DOWN move the
     * menu selection when this menu is open or scroll the pager when it is closed, and FIRE
     * activates the selection or reloads.
     */
    protected final void onKeyPressed(final int n) {
        if (MainController.getInstance().canvas.inMenu) {
            MainController.getInstance().getSettingsState().handleKey(n);
            this.getHost().refresh();
            return;
        }
        if (!MainController.getInstance().canvas.inMenu) {
            switch (MainController.getInstance().canvas.getGameAction(n)) {
                case Canvas.UP: {
                    // Selection stops at row 0; scrolling up stops once the pager's first visible
                    // index is 0.
                    if (MainController.getInstance().started && this.selectedIndex > 0) {
                        --this.selectedIndex;
                        this.getHost().refresh();
                    }
                    else if (!MainController.getInstance().started && this.scroller != null && this.scroller.firstIndex > 0) {
                        this.scroller.scrollUp();
                        needsRedraw = true;
                        this.getHost().refresh();
                        return;
                    }
                    break;
                }
                case Canvas.DOWN: {
                    // The row limit is menuItems.length - 1, e.g. 9 with the ten-item list;
                    // scrolling down continues while lastIndex is below total.
                    if (MainController.getInstance().started && this.selectedIndex < this.menuItems.length - 1) {
                        ++this.selectedIndex;
                        this.getHost().refresh();
                    }
                    else if (!MainController.getInstance().started && this.scroller != null && this.scroller.lastIndex < this.scroller.total) {
                        this.scroller.scrollDown();
                        needsRedraw = true;
                        this.getHost().refresh();
                        return;
                    }
                    break;
                }
                case Canvas.FIRE: {
                    if (MainController.getInstance().started) {
                        this.activateItem();
                        return;
                    }
                    // Fire with the menu closed reloads the commentary, but only when the screen
                    // was opened from LiveMatchScreen.
                    if (!(this.previousScreen instanceof LiveMatchScreen)) {
                        return;
                    }
                    if (this.loader != null) {
                        this.loader.running = false;
                        this.loader = null;
                        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
                    }
                    // Clearing isDataLoaded makes refreshCommands offer only Cancel while the
                    // network task is busy.
                    MainController.isDataLoaded = false;
                    MainController.getInstance().ticker.restart();
                    // The reload targets this screen, unlike the menu's Refresh item, which sends
                    // its request to the popup screen.
                    ApiRequests.requestCommentary(this, MatchesScreen.selectedMatchId, 0);
                    return;
                }
            }
        }
    }
    
    /**
     * Held keys repeat the same handling, so holding UP or DOWN keeps scrolling.
     */
    protected final void onKeyRepeated(final int n) {
        this.onKeyPressed(n);
    }
    
    /**
     * Draws only when needsRedraw is set and clears the flag before drawing; either way it returns
     * the canvas's screen image.
     */
    protected final Image render(final Graphics graphics) {
        if (needsRedraw) {
            needsRedraw = !true;
            MainController.getInstance().ticker.restart();
            final int height = MainController.getInstance().getSmallFont().getHeight();
            if (this.scroller == null) {
                this.lines = this.pendingLines;
                // Rows per page are the view height over a line pitch of font height plus 2, e.g.
                // a 12-pixel font in a 280-pixel view gives 280 / 14 = 20.
                this.scroller = new Pager(this.lines.size(), this.getViewHeight(), this.getViewHeight() / (height + 2));
            }
            MainController.drawBackground(graphics);
            graphics.setColor(MainController.getInstance().getHighlightColor());
            graphics.setFont(MainController.getInstance().getSmallFont());
            // n is the y position, starting 5 pixels down; text rows advance it by font height
            // plus 2 and separators by their image height plus 2.
            int n = 5;
            final ImageCache imageCache = MainController.getInstance().getImageCache();
            for (int i = this.scroller.firstIndex; i < this.scroller.lastIndex; ++i) {
                // An index equal to lines.size() is skipped, so a window ending one past the last
                // row draws nothing there.
                if (i != this.lines.size()) {
                    final String s = this.lines.get(i).toString();
                    if (s != null) {
                        graphics.setColor(3889560);
                        // "endline" marks the separator drawn after each comment
                        if (s.equals("endline")) {
                            // The separator is right-aligned to the view edge and drawn 4 pixels
                            // below the current y.
                            graphics.drawImage(imageCache.getListingSeparator(), this.getViewWidth() - imageCache.getListingSeparator().getWidth(), n + 4, 0);
                            n = n + imageCache.getListingSeparator().getHeight() + 2;
                        }
                        else {
                            // Text starts at x 14, the same margin loadCommentary subtracts when
                            // wrapping.
                            graphics.drawString(s, 14, n, 0);
                            n = n + height + 2;
                        }
                    }
                }
            }
            // The scroll bar sits 4 pixels from the right edge and is drawn only when the pager is
            // scrollable, using its track length, step and thumb top.
            if (this.scroller.scrollable) {
                MainController.getInstance().drawTiledBackground(graphics, this.getViewWidth() - 4, 0, this.scroller.trackLength, this.scroller.step, this.scroller.thumbTop);
            }
        }
        return MainController.getInstance().canvas.screenImage;
    }
    
    /**
     * Sets the soft keys for the current state; for any opener other than LiveMatchScreen the
     * menu is also cut to Squad and Comments.
     */
    public final void refreshCommands() {
        if (this.previousScreen instanceof LiveMatchScreen) {
            if (MainController.getInstance().started) {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
            }
            else if (MainController.getInstance().getNetworkTask().busy && !MainController.isDataLoaded) {
                MainController.getInstance().canvas.setCommands(null, MainController.getInstance().cancelCommand, true);
            }
            else {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
            }
            return;
        }
        this.menuItems = new String[] { "Squad", "Comments" };
        if (MainController.getInstance().started) {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
        }
        else {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
        }
    }
    
    /**
     * Overlays the open menu at the screen's x offset with the selected row highlighted; with the
     * menu closed it draws nothing.
     */
    public final void paint(final Graphics graphics) {
        if (MainController.getInstance().started) {
            MainController.getInstance().drawMenuBox(graphics, this.menuItems, this.getOffsetX(), this.selectedIndex);
        }
    }
    
    /**
     * Sets the controller's list selection to -1 and page to 1 and drops lines and the pager;
     * pendingLines are kept.
     */
    private void reset() {
        MainController.getInstance().selectedIndex = -1;
        MainController.getInstance().pageIndex = 1;
        this.lines = null;
        this.scroller = null;
        MainController.getInstance().popupScreen = null;
    }
    
    /**
     * Keeps the request task so the back, menu, reload and error paths can stop it by clearing
     * running.
     */
    public final void handleResult(final RequestTask loader) {
        this.loader = loader;
    }
    
    /**
     * Each stream is parsed with a fresh DataReader.
     */
    public final void loadData(final InputStream inputStream) {
        this.loadCommentary(new DataReader(), inputStream);
    }
    
    /**
     * Reads an int count; a positive count is followed by that many strings, then an int flag and,
     * when the flag is 1, a message type, title and text. A count of 0 or less means the stream
     * carries an error type, title and text instead, and pendingLines from any earlier load stay
     * in place. Any exception stops the loader, shows a fixed notice and calls goBack.
     */
    public final void loadCommentary(final DataReader dataReader, final InputStream inputStream) {
        try {
            int showMessage = 0;
            int messageType = 0;
            String messageTitle = null;
            String messageText = null;
            // isDataLoaded is set before parsing, so refreshCommands stops showing the Cancel-only
            // keys even when parsing later fails.
            MainController.isDataLoaded = true;
            final int lineCount;
            if ((lineCount = dataReader.readInt(inputStream)) > 0) {
                // A new list replaces pendingLines only once the count is known to be positive.
                this.pendingLines = new SplitResult();
                for (int i = 0; i < lineCount; ++i) {
                    final String text;
                    // Wrap width is the view width minus the 14-pixel text margin and 10 more
                    // pixels, e.g. 240 gives 216; each string may become several rows.
                    final String[] wrap = TextUtil.wrapTextWithFont(text = dataReader.readString(inputStream), MainController.getInstance().getSmallFont(), this.getViewWidth() - 10 - 14);
                    for (int j = 0; j < wrap.length; ++j) {
                        this.pendingLines.add(wrap[j]);
                    }
                    if (this.showEndLines) {
                        this.pendingLines.add("endline");
                    }
                }
                // an optional message follows the lines when the flag is 1
                final int messageFlag;
                if ((messageFlag = dataReader.readInt(inputStream)) == 1) {
                    showMessage = 1;
                    messageType = dataReader.readInt(inputStream);
                    messageTitle = dataReader.readString(inputStream);
                    messageText = dataReader.readString(inputStream);
                }
                // Clearing scroller makes the next render copy pendingLines into lines and start a
                // new pager.
                needsRedraw = true;
                this.scroller = null;
                // Under the "Match Preview" title the popup screen opens only while the match
                // screen's popup is running; under other titles it opens while this screen's
                // loader is running.
                if (this.title.equals("Match Preview")) {
                    if (MainController.getInstance().getMatchScreen().popup != null && MainController.getInstance().getMatchScreen().popup.running) {
                        MainController.getInstance().canvas.showScreen(MainController.getInstance().getPopupScreen(), 0);
                    }
                }
                else if (this.loader != null && this.loader.running) {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getPopupScreen(), 0);
                }
                // Without end lines the loader is stopped after one load; with them it is left
                // running.
                if (!this.showEndLines && this.loader != null) {
                    this.loader.running = false;
                    this.loader = null;
                }
                MainController.getInstance().getNetworkTask().cancel();
                // The optional message is shown last, after the network task is cancelled.
                if (showMessage == 1) {
                    MainController.getInstance().getSettingsState().showMessage(messageType, messageTitle, messageText, true);
                }
            }
            else {
                final int errorType;
                errorType = dataReader.readInt(inputStream);
                messageTitle = dataReader.readString(inputStream);
                messageText = dataReader.readString(inputStream);
                MainController.getInstance().getNetworkTask().cancel();
                MainController.getInstance().getSettingsState().showMessage(errorType, messageTitle, messageText, true);
            }
        }
        catch (Exception ex) {
            // Any read failure ends here: the loader is stopped, a type-5 notice is shown and
            // goBack is called.
            if (this.loader != null) {
                this.loader.running = false;
                this.loader = null;
            }
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Commentary is not available. Please retry later.", true);
            this.goBack();
        }
    }
    
    /**
     * Acts only under the "Match Preview" title, cancelling the match screen and clearing this
     * screen's rows and pager; for other titles it does nothing.
     */
    public final void cancel() {
        if (this.title.equals("Match Preview")) {
            MainController.getInstance().getMatchScreen().cancel();
            this.reset();
        }
    }
    
    /**
     * Closes the menu, marks the feed for a rebuild and stops any loader, then runs the action of
     * the selected row; what each row means depends on whether the opener is LiveMatchScreen.
     */
    private void activateItem() {
        MainController.isDataLoaded = false;
        MainController.getInstance().started = false;
        needsRedraw = true;
        this.getHost().refresh();
        this.scroller = null;
        if (this.loader != null) {
            MainController.getInstance().lastTimestamp = System.currentTimeMillis();
            this.loader.running = false;
            this.loader = null;
        }
        // The LiveMatchScreen indexes follow the ten-entry list set in the constructor; index 10
        // has no entry there, so it is reached only through the shorter list check.
        if (this.previousScreen instanceof LiveMatchScreen) {
            switch (this.selectedIndex) {
                case 0: {
                    if (this.loader != null) {
                        this.loader.running = false;
                        this.loader = null;
                        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
                    }
                    MainController.getInstance().ticker.restart();
                    // Refresh sends the commentary request to the popup screen rather than to this
                    // screen.
                    ApiRequests.requestCommentary(MainController.getInstance().getPopupScreen(), MatchesScreen.selectedMatchId, 0);
                    return;
                }
                case 1: {
                    // Current Scorecard clears RequestTask.upcCount, restarts match-screen polling
                    // with a fresh pager and switches to the match screen.
                    RequestTask.upcCount = 0;
                    if (this.loader != null) {
                        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
                        this.loader.running = false;
                        this.loader = null;
                    }
                    MainController.isDataLoaded = false;
                    MainController.getInstance().getMatchScreen().active = true;
                    MainController.getInstance().getMatchScreen().scroller = null;
                    ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
                    return;
                }
                case 2:
                    // Full Scorecard records this screen as the scorecard's return target before
                    // requesting the live full card.
                    ScorecardScreen.activeScreen = this;
                    MainController.getInstance().ticker.restart();
                    ApiRequests.requestFullScoreCardLive(MainController.getInstance().getScoreScreen(), MatchesScreen.selectedMatchId);
                    return;
                case 3: {
                    MainController.getInstance().ticker.restart();
                    this.showSquads();
                    return;
                }
                case 4: {
                    // Graphs sets the stats screen's return target and its innings count from the
                    // selected match ID and status, then shows it.
                    MainController.getInstance().getStatsScreen().innerScreen = this;
                    MainController.getInstance().ticker.restart();
                    final CommentaryScreen screen = this;
                    MainController.getInstance().getStatsScreen().setInningsCount(MatchesScreen.selectedMatchId, MatchesScreen.selectedMatchStatus);
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getStatsScreen(), 0);
                    return;
                }
                case 5:
                    MainController.getInstance().ticker.restart();
                    // Match Info requests the live card into the record screen with menuMode 1 and
                    // a 0 ms argument.
                    MainController.getInstance().getRecordScreen().previous = this;
                    MainController.getInstance().menuMode = 1;
                    ApiRequests.requestLiveScoreCard(MainController.getInstance().getRecordScreen(), MatchesScreen.selectedMatchId, 0L);
                    return;
                case 6:
                    MainController.getInstance().getWebViewScreen().currentScreen = this;
                    ApiRequests.requestMatchPulse(MainController.getInstance().getWebViewScreen(), MatchesScreen.selectedMatchId);
                    return;
                case 7:
                    MainController.getInstance().getHighlightsScreen().display = this;
                    MainController.getInstance().ticker.restart();
                    MainController.getInstance().getHighlightsScreen().inningsIndex = MatchesScreen.selectedMatchId;
                    ApiRequests.requestMatchHighlights(MainController.getInstance().getHighlightsScreen(), MatchesScreen.selectedMatchId, 1);
                    return;
                case 8: {
                    // Comments sets the forum ID to the match, topic 2 and this screen as return
                    // target, then requests a comment list sized to the visible rows.
                    MainController.getInstance().getHomeScreen().forumId = MatchesScreen.selectedMatchId;
                    final CommentScreen homeScreen = MainController.getInstance().getHomeScreen();
                    final int n = 2;
                    homeScreen.topicId = n;
                    homeScreen.returnScreen = this;
                    MainController.getInstance().selectedIndex = MatchesScreen.selectedMatchId;
                    MainController.getInstance().pageIndex = 2;
                    ApiRequests.requestCommentsList(MainController.getInstance().getHomeScreen(), MatchesScreen.selectedMatchId, 2, null, "-1", MainController.getInstance().getHomeScreen().getVisibleRowCount());
                    return;
                }
                case 9: {
                    MainController.getInstance().ticker.restart();
                    try {
                        // Current Time shows the device clock; if formatting throws, a notice says
                        // the time is not set, and the screen stays here with the menu closed.
                        MainController.getInstance().getSettingsState().showMessage(5, "Current Time", new StringBuffer().append("Current time of your device is  ").append(LiveMatchScreen.currentTimeString()).toString(), true);
                    }
                    catch (Exception ex2) {
                        MainController.getInstance().getSettingsState().showMessage(5, "Info", "Time on your device is not set.", true);
                    }
                    this.getHost().refresh();
                    break;
                }
                case 10: {
                    // The last case resets the controller's screen, drops the match screen and
                    // requests garbage collection.
                    MainController.getInstance().ticker.restart();
                    MainController.getInstance().resetScreen();
                    MainController.getInstance().matchScreen = null;
                    System.gc();
                    return;
                }
                default: {}
            }
        }
        else {
            // Other openers use the two-item list: 0 shows squads, 1 opens comments with the same
            // topic and page settings as the live menu.
            switch (this.selectedIndex) {
                case 0: {
                    MainController.isDataLoaded = false;
                    MainController.getInstance().ticker.restart();
                    if (this.previousScreen instanceof MatchesScreen) {
                        MainController.getInstance().getMatchScreen().active = false;
                    }
                    this.showSquads();
                    return;
                }
                case 1: {
                    MainController.getInstance().getHomeScreen().returnScreen = this;
                    MainController.getInstance().getHomeScreen().forumId = MatchesScreen.selectedMatchId;
                    final CommentScreen homeScreen2 = MainController.getInstance().getHomeScreen();
                    final int n2 = 2;
                    homeScreen2.topicId = n2;
                    MainController.getInstance().selectedIndex = MatchesScreen.selectedMatchId;
                    MainController.getInstance().pageIndex = 2;
                    ApiRequests.requestCommentsList(MainController.getInstance().getHomeScreen(), MatchesScreen.selectedMatchId, 2, null, "-1", MainController.getInstance().getHomeScreen().getVisibleRowCount());
                    break;
                }
                default: {}
            }
        }
    }
    
    /**
     * Hands commandTitle and commandBody to the squad screen, sets this screen as its return
     * target and shows it.
     */
    private void showSquads() {
        MainController.getInstance().getSquadScreen().previous = this;
        MainController.getInstance().getSquadScreen().setSquads(this.commandTitle, this.commandBody);
        MainController.getInstance().canvas.showScreen(MainController.getInstance().getSquadScreen(), 0);
    }
    
    /**
     * Leaving from LiveMatchScreen resumes the match screen's polling every 3000 ms; leaving from
     * MatchesScreen goes to the alarm screen; any other opener does nothing.
     */
    private void goBack() {
        if (this.previousScreen instanceof LiveMatchScreen) {
            MainController.getInstance().getMatchScreen().active = true;
            MainController.getInstance().getMatchScreen().scroller = null;
            ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
        }
        else if (this.previousScreen instanceof MatchesScreen) {
            MainController.getInstance().getMatchScreen().clearPopup();
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getAlarmConfig(), 0);
            ApiRequests.requestCurrentMatches(MainController.getInstance().getAlarmConfig(), 3000L);
        }
    }
    
    /**
     * Starts with no rows, pager, loader or opener and with the title "Commentary"; loadCommentary
     * and cancel take their preview paths only once the title is "Match Preview".
     */
    public CommentaryScreen() {
        this.lines = null;
        this.loader = null;
        this.scroller = null;
        this.selectedIndex = 0;
        this.previousScreen = null;
        this.showEndLines = false;
        // Default list for the LiveMatchScreen case; selectItem swaps it for a two-item list with
        // other openers.
        this.menuItems = new String[] { "Refresh", "Current Scorecard", "Full Scorecard", "Squads", "Graphs", "Match Info", "Match Pulse", "Match Highlights", "Comments", "Current Time" };
        this.headerText = null;
        this.statusText = null;
        this.commandTitle = null;
        this.commandBody = null;
        this.pendingLines = null;
        this.title = "Commentary";
    }
    
    /**
     * Taps go to the settings state while its menu is open. With this screen's menu open, a tap
     * below the panel top and within the menu width plus 10 pixels picks a row, and a tap
     * elsewhere closes the menu. With neither open, taps do nothing.
     */
    protected final void onPointerPressed(final int x, final int y) {
        if (MainController.getInstance().canvas.inMenu) {
            MainController.getInstance().getSettingsState().handlePointer(x, y);
            this.getHost().refresh();
            return;
        }
        if (MainController.getInstance().started) {
            if (y > MainController.getInstance().getPanelTop() && x < MainController.getInstance().getMenuWidth() + 10) {
                final int relativeY = y - MainController.getInstance().getPanelTop();
                final int scrollPosition;
                // GameCanvas.scrollPosition turns the tap into a row index from the panel-relative
                // y; a new row within menuItems is selected, and tapping the already selected row
                // activates it.
                if ((scrollPosition = GameCanvas.scrollPosition(x, relativeY, MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuBoxHeight(), MainController.getInstance().getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(), this.selectedIndex, true)) != this.selectedIndex) {
                    if (scrollPosition < this.menuItems.length) {
                        this.selectedIndex = scrollPosition;
                        this.getHost().refresh();
                    }
                }
                else {
                    this.activateItem();
                }
            }
            else {
                MainController.getInstance().started = false;
                this.getHost().refresh();
            }
        }
    }
    
    /**
     * Scrolls only while the menu is closed: a drag whose end y is above its start scrolls up and
     * one the other way scrolls down, each within the same limits as the UP and DOWN keys; equal
     * values do nothing.
     */
    protected final void onPointerDragged(final int fromY, final int toY) {
        if (!MainController.getInstance().started) {
            MainController.getInstance().ticker.restart();
            if (toY < fromY) {
                final CommentaryScreen screen = this;
                if (!MainController.getInstance().started && screen.scroller != null && screen.scroller.firstIndex > 0) {
                    screen.scroller.scrollUp();
                    MainController.getInstance().ticker.restart();
                    screen.needsRedraw = true;
                    screen.getHost().refresh();
                }
            }
            else if (toY > fromY) {
                final CommentaryScreen screen = this;
                if (!MainController.getInstance().started && screen.scroller != null && screen.scroller.lastIndex < screen.scroller.total) {
                    screen.scroller.scrollDown();
                    MainController.getInstance().ticker.restart();
                    screen.needsRedraw = true;
                    screen.getHost().refresh();
                }
            }
        }
    }
}
