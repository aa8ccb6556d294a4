/*
 * Shows a two-field sign-in form on the shared canvas and, while MainController.started is true, a
 * two-item options menu drawn over it. The fields are edited in native TextBoxes: activateField
 * switches the display to one, and commandAction switches back and flags a redraw, after which
 * render paints both values. doLogin checks that both fields are filled and calls
 * ApiRequests.signInUser with this screen as listener; loadData parses the reply, stores profile
 * strings in MainController's stringTable and picks the next screen. The static facebookMode flag
 * selects the soft commands, alert wording and fb parameter, and parentListener holds the
 * RequestTask given to handleResult until back, cancel or loadData clears it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.rennevan.autumn.main.MainController;

/**
 * Implements DataListener for the sign-in reply and CommandListener for the OK command of both
 * TextBoxes.
 */
public final class SignInScreen extends BaseScreen implements DataListener, CommandListener {

    /**
     * Native editors for the two fields; their current text is what render draws and doLogin
     * submits.
     */
    private TextBox userNameBox = null;
    private TextBox passwordBox = null;
    /**
     * Focused form field, 0 for user name and 1 for password; the key handlers keep it between 0
     * and fieldCount - 1.
     */
    private int selectedField;
    /**
     * Incremented once per TextBox in the constructor, so it ends construction at 2.
     */
    public int fieldCount;
    /**
     * Highlighted row of menuItems while the menu is open; 0 signs in and 1 opens the share
     * screen.
     */
    private int selectedMenuItem;
    /**
     * RequestTask passed to handleResult; back, cancel, clearPending and loadData set its running
     * flag to false and drop the reference.
     */
    private RequestTask parentListener;
    private String[] menuItems = {
        "Sign In",
        "Forgot Password"
    };
    /**
     * Static, so it applies to whichever instance is shown; it switches commands, alert text and
     * the fb parameter, and a successful loadData resets it to false.
     */
    public static boolean facebookMode = false;
    /**
     * Screen the user came from; the back command and loadData test its type to choose where to go
     * next.
     */
    public BaseScreen previousScreen;
    /**
     * Vertical anchor of the form: the user name field starts 16 px above it and the password
     * field lies below it. A 320 px high screen gives 140.
     */
    private static final int formTop;

    static {
        // makes sure the MIDlet instance exists before the layout is computed
        formTop = BaseScreen.getScreenHeight() / 2 - 20;
    }

    /**
     * The user name box accepts 28 characters and the password box 20; each gets an OK command
     * handled by commandAction.
     */
    public SignInScreen() {
        userNameBox = new TextBox("User Name*:", "", 28, TextField.ANY);
        userNameBox.addCommand(new Command("OK", Command.OK, 1));
        userNameBox.setCommandListener(this);
        fieldCount += 1;
        passwordBox = new TextBox("Password*:", "", 20, TextField.PASSWORD);
        passwordBox.addCommand(new Command("OK", Command.OK, 1));
        passwordBox.setCommandListener(this);
        fieldCount += 1;
    }

    /**
     * The user name limit is raised to 50 before setString, since TextBox.setString throws
     * IllegalArgumentException for text longer than the maximum size; the password keeps its limit
     * of 20.
     */
    public final void setCredentials(String user, String pass) {
        userNameBox.setMaxSize(50);
        userNameBox.setString(user);
        passwordBox.setString(pass);
    }

    /**
     * facebookMode shows sign-in and back; otherwise an open menu shows select and close, and the
     * plain form shows menu and back.
     */
    public final void refreshCommands() {


        if (facebookMode) {
            MainController.getInstance().canvas.setCommands(
                    MainController.getInstance().signInCommand,
                    MainController.getInstance().backCommand, true);
        } else if (MainController.getInstance().started) {
            MainController.getInstance().canvas.setCommands(
                    MainController.getInstance().selectCommand,
                    MainController.getInstance().closeCommand, true);
        } else {
            MainController.getInstance().canvas.setCommands(
                    MainController.getInstance().menuCommand,
                    MainController.getInstance().backCommand, true);
        }
    }

    /**
     * Only the menu overlay is drawn here, and only while the menu is open; the form itself is
     * painted by render.
     */
    public final void paint(Graphics g) {

        if (MainController.getInstance().started) {
            MainController.getInstance().drawMenuBox(g, menuItems, getOffsetX(), selectedMenuItem);
        }
    }

    /**
     * While the menu is open the arrows move selectedMenuItem and fire runs it; otherwise they
     * move between fields and fire opens the focused TextBox. Field moves set needsRedraw because
     * render repaints the form only when that flag is set.
     */
    protected final void onKeyPressed(int keyCode) {
        switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                if (MainController.getInstance().started == false) {
                    if (selectedField > 0) {
                        selectedField -= 1;
                        needsRedraw = true;
                        getCanvas().refresh();
                    }
                } else if (MainController.getInstance().started && selectedMenuItem > 0) {
                    selectedMenuItem -= 1;
                    MainController.getInstance().canvas.refresh();
                }
                break;

            case Canvas.DOWN:
                if (MainController.getInstance().started == false) {
                    if (selectedField < fieldCount - 1) {
                        selectedField += 1;
                        needsRedraw = true;
                        getCanvas().refresh();
                    }
                } else if (MainController.getInstance().started && selectedMenuItem < menuItems.length - 1) {
                    selectedMenuItem += 1;
                    MainController.getInstance().canvas.refresh();
                }
                break;

            case Canvas.FIRE:
                if (MainController.getInstance().started) {
                    activateMenuItem();
                } else {
                    activateField();
                }
                break;
        }
    }

    /**
     * Whichever item runs, the menu is closed afterwards by clearing started.
     */
    private void activateMenuItem() {
        switch (selectedMenuItem) {
            case 0:
                doLogin();
                break;
            case 1:
                getCanvas().showScreen(MainController.getInstance().getShareScreen(), 0);
                break;

        }
        MainController.getInstance().started = false;
    }

    /**
     * Hands the display to the native editor; commandAction brings the canvas back when OK is
     * pressed.
     */
    private void activateField() {
        switch (selectedField) {
            case 0:
                MainController.getInstance().display.setCurrent(userNameBox);
                break;
            case 1:
                MainController.getInstance().display.setCurrent(passwordBox);
                break;
        }
    }

    protected final void onKeyRepeated(int keyCode) {
    }

    /**
     * Sign-in submits, select runs the highlighted menu item, back navigates away, and any other
     * command goes to the canvas dispatcher.
     */
    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().signInCommand) {
            doLogin();
        } else if (command == MainController.getInstance().selectCommand) {
            activateMenuItem();
        } else if (command == MainController.getInstance().backCommand) {

            // A screen queued on the canvas wins and is cleared once shown. Otherwise a live match
            // or commentary previousScreen returns to its view, a recent screen flagged for
            // publishing is reshown, and anything else falls back to the refreshed fixture list.
            if (getCanvas().pendingScreen != null) {
                getCanvas().showScreen(getCanvas().pendingScreen, 0);
                getCanvas().pendingScreen = null;
            } else {
                if (previousScreen instanceof LiveMatchScreen) {
                    MainController.getInstance().showScorecard();
                } else if (previousScreen instanceof CommentaryScreen) {
                    MainController.getInstance().showCommentary();
                } else if (MainController.getInstance().getRecentScreen().isPublishToFacebook()) {
                    getCanvas().showScreen(MainController.getInstance().getRecentScreen(), 0);
                } else {
                    MainController.getInstance().getFixtureScreen().refreshOptions();
                    getCanvas().showScreen(MainController.getInstance().getFixtureScreen(), 0);
                }
                clearPending();
            }
            // Marks any running request as not running and drops the reference before leaving.
            if (parentListener != null) {
                parentListener.running = false;
                parentListener = null;
            }
            clearPending();
            System.gc();
            Runtime.getRuntime().gc();
        } else {
            MainController.getInstance().canvas.dispatchCommand(command);
        }
    }

    /**
     * Refuses to submit when either field is empty: shows an alert with code 5 whose text depends
     * on facebookMode, closes the menu and repaints the form.
     */
    private void doLogin() {
        if (TextUtil.isEmpty(userNameBox.getString())
                || TextUtil.isEmpty(passwordBox.getString())) {
            if (facebookMode) {
                MainController.getInstance().getSettingsState()
                        .showAlert(
                        5,
                        "Error",
                        "Please provide your facebook UserName and Password.",
                        true);
            } else {
                MainController.getInstance().getSettingsState().showAlert(
                        5,
                        "Error",
                        "Please provide your Cricket Companion UserName and Password.",
                        true);
            }
            MainController.getInstance().started = false;
            needsRedraw = true;
            getCanvas().refresh();
            return;
        }

        new StringBuffer().append("ismenuopen").append(MainController.getInstance().started).toString();
        MainController.getInstance().started = false;

        // login request.
        if (facebookMode) {
            // Slots 35 and 36 are blanked first; a reply with the hasFacebook flag set writes
            // MainController.errorMessage and loginEmail into the same slots.
            MainController.getInstance().stringTable.put(
                    "",
                    35);
            MainController.getInstance().stringTable.put(
                    "",
                    36);
            // This screen is passed as the DataListener; the last argument is &fb=Y here and &fb=N
            // below, the only difference between the two requests.
            ApiRequests
                    .signInUser(this, userNameBox.getString(),
                    passwordBox.getString(), "&fb=Y");
        } else {
            ApiRequests.signInUser(this, userNameBox.getString(),
                    passwordBox.getString(), "&fb=N");
        }
    }

    /**
     * Repaints into canvas.screenImage only when needsRedraw is set; otherwise the previous image
     * is returned unchanged.
     */
    protected final Image render(Graphics g) {

        if (needsRedraw) {
            // Inverting a flag known to be true clears it, so later calls skip painting until
            // something sets it again.
            needsRedraw = (!needsRedraw);
            MainController.drawBackground(g);

            Fonts.current = Fonts.create();
            Fonts.current.setLine(0);
            int userNameBoxLeft;
            // Left margin by screen width: 176 gives 17, 240 gives 28 and 320 gives 103. Field
            // width is the screen minus both margins and 18, so 124, 166 and 96 for those widths.
            if (getScreenWidth() < 240) {
                userNameBoxLeft = getScreenWidth() / 10;
            } else if (getScreenWidth() == 240) {
                userNameBoxLeft = (getScreenWidth() * 2) / 10 - 20;
            } else {
                userNameBoxLeft = (getScreenWidth() * 4) / 10 - 25;
            }

            int userNameBoxWidth = getScreenWidth() - userNameBoxLeft * 2 - 18;

            // With formTop 140 and a 16 px font, the user name label is at 98 and its field at
            // 124, and the password label is at 158 and its field at 182.
            TextUtil.drawString("User Name*:",
                    userNameBoxLeft,
                    formTop - 16 - (10 + Fonts.current.getHeight()),
                    g);
            MainController.getInstance().drawCarousel(g, userNameBoxWidth, userNameBoxLeft, formTop - 16, 0, selectedField);
            // The last argument is false for the user name and true for the password box.
            MainController.getInstance().drawMaskedField(g, userNameBoxLeft, formTop - 16, userNameBoxWidth,
                    userNameBox.getString(), 0, selectedField, false);
            TextUtil.drawString("Password*:",
                    userNameBoxLeft,
                    formTop + 16 - 6 + (33 - Fonts.current.getHeight()) / 2,
                    g);
            MainController.getInstance().drawCarousel(g, userNameBoxWidth, userNameBoxLeft,
                    formTop + 16 + (10 + Fonts.current.getHeight()), 1, selectedField);
        
            MainController.getInstance().drawMaskedField(g, userNameBoxLeft, formTop + 16 + (10 + Fonts.current.getHeight()),
                    userNameBoxWidth, passwordBox.getString(), 1, selectedField, true);

        }

        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * Stops any pending request and clears MainController's loginForm and facebookLoginForm
     * references.
     */
    private void clearPending() {
        if (parentListener != null) {
            parentListener.running = false;
            parentListener = null;
        }
        MainController.getInstance().loginForm = null;
        MainController.getInstance().facebookLoginForm = null;
    }

    /**
     * Ignored while the canvas menu is open or a repaint is pending. With the options menu open, a
     * tap below getPanelTop and left of the menu width plus 10 maps to a row through
     * scrollPosition. Tapping the highlighted row runs it, tapping another valid row highlights
     * it, and a tap anywhere else closes the menu.
     */
    protected final void onPointerPressed(int pointerX, int pointerY) {
        if (MainController.getInstance().canvas.inMenu == false && !needsRedraw) {
            if (MainController.getInstance().started) {
                if (pointerY > MainController.getInstance().getPanelTop()
                        && pointerX < MainController.getInstance().getMenuWidth() + 10) {
                    int selected = GameCanvas.scrollPosition(pointerX,
                            pointerY - MainController.getInstance().getPanelTop(),
                            MainController.getInstance().getMenuWidth(),
                            MainController.getInstance().getMenuBoxHeight(),
                            MainController.getInstance().getMenuRowHeight() + 5,
                            MainController.getInstance().getMenuRowHeight() + 5,
                            selectedMenuItem, true);
                    if (selectedMenuItem == selected) {
                        activateMenuItem();
                    } else {
                        if (selected < menuItems.length) {
                            selectedMenuItem = selected;
                            needsRedraw = true;
                            getCanvas().refresh();
                        }
                    }
                } else {
                    MainController.getInstance().started = false;
                    needsRedraw = true;
                    getCanvas().refresh();
                }
            } else {
                // Without the menu, each field has a 22 px hit band starting at its top edge,
                // matching render: with formTop 140 and a 16 px font the bands are 124 to 146 and
                // 182 to 204, ends excluded. Tapping the focused field opens its editor, and
                // tapping the other field focuses it. Fonts.current must already be set, as render
                // does.
                if (pointerY > formTop + 16 + (10 + Fonts.current.getHeight())
                        && pointerY < formTop + 16 + (10 + Fonts.current.getHeight())
                        + 22) {
                    if (selectedField == 1) {
                        activateField();
                    } else {
                        selectedField = 1;
                        needsRedraw = true;
                        getCanvas().refresh();
                    }
                    return;
                }
                if (pointerY > formTop - 16 && pointerY < formTop - 16 + 22) {
                    if (selectedField == 0) {
                        activateField();
                    } else {
                        selectedField = 0;
                        needsRedraw = true;
                        getCanvas().refresh();
                    }
                }
            }
        }
    }

    protected final void onPointerDragged(int x, int y) {
    }

    /**
     * Any command from either TextBox returns the display to the canvas and flags a redraw so the
     * edited text is painted.
     */
    public final void commandAction(Command c, Displayable d) {
        needsRedraw = true;
        MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
    }

    /**
     * Reads the reply with DataReader in a fixed order. Status 1 means success: an int flag
     * followed, if it is 1, by the login email, then a second int flag followed, if it is 1, by
     * the profile strings, pin code and marketing flag. Any other status is followed by an error
     * code, title and message shown as an alert.
     */
    public final void loadData(InputStream in) {
        try {
            DataReader datareader = new DataReader();
            int status = datareader.readInt(in);

            if (status == 1) {
                String nickname = null, imageURL = null, qb = null,
                        commentaryTemplate = null, msgTemplate = null,
                        commentsTemplate = null, ping = null, adTracker = null,
                        marketingAllowed = null;
                // Stays 0 when no profile block is present.
                int pincode = 0;

                int hasFacebook = datareader.readInt(in);
                if (hasFacebook == 1) {
                    MainController.getInstance().loginEmail = datareader.readString(in);
                }
                int hasProfile = datareader.readInt(in);
                if (hasProfile == 1) {
                    nickname = datareader.readString(in);
                    imageURL = datareader.readString(in);
                    qb = datareader.readString(in);
                    commentaryTemplate = datareader.readString(in);
                    commentsTemplate = datareader.readString(in);
                    msgTemplate = datareader.readString(in);
                    ping = datareader.readString(in);
                    pincode = datareader.readInt(in);
                    adTracker = datareader.readString(in);
                    marketingAllowed = datareader.readString(in);

                    new StringBuffer().append("marketingallowed: ").append(marketingAllowed).toString();
                    // Profile values go into fixed stringTable slots: nickname 0, image URL 3,
                    // comments template 1, message template 2, qb into both 8 and 9, pin code as
                    // decimal text 12, ping 13, commentary template 10, ad tracker 14 and
                    // marketing flag 26. AdFetchThread sends slot 0 as its uc parameter.
                    MainController.getInstance().stringTable.put(nickname,
                            0);
                    MainController.getInstance().stringTable.put(imageURL,
                            3);
                    MainController.getInstance().stringTable.put(
                            commentsTemplate,
                            1);
                    MainController.getInstance().stringTable.put(
                            msgTemplate,
                            2);
                    MainController.getInstance().stringTable.put(
                            qb,
                            8);
                    MainController.getInstance().stringTable.put(
                            qb,
                            9);
                    MainController.getInstance().stringTable.put(
                            "" + pincode,
                            12);
                    MainController.getInstance().stringTable.put(
                            ping,
                            13);
                    MainController.getInstance().stringTable.put(
                            commentaryTemplate,
                            10);
                    MainController.getInstance().stringTable.put(
                            adTracker,
                            14);
                    MainController.getInstance().stringTable.put(
                            marketingAllowed,
                            26);
                }

                // With hasFacebook set, the error message and login email fill the slots doLogin
                // blanked, and the next screen depends on previousScreen first, then
                // CurrentScreen.pendingScreen.
                if (hasFacebook == 1) {
                    MainController.getInstance().stringTable.put(
                            MainController.getInstance().errorMessage,
                            35);
                    MainController.getInstance().stringTable.put(
                            MainController.getInstance().loginEmail,
                            36);


                    // Returns to the match or commentary view, then requests the share alert for
                    // the selected match.
                    if (previousScreen instanceof LiveMatchScreen
                            || previousScreen instanceof CommentaryScreen) {
                        MainController.getInstance().canvas.showScreen(previousScreen, 0);
                        ApiRequests.requestShareMatchAlert(
                                MainController.getInstance().getSettingsState(),
                                "" + MatchesScreen.selectedMatchId);
                    } else if (CurrentScreen.pendingScreen instanceof CommentScreen
                            || CurrentScreen.pendingScreen instanceof CommentsReplyScreen) {
                        // Resends the comment text from the recent screen's details box with the
                        // stored selected and page indexes, then shows the pending comment screen.
                        ApiRequests.sendSuggestion(
                                (DataListener) CurrentScreen.pendingScreen,
                                null, MainController.getInstance()
                                .getRecentScreen().detailsBox.getString(),
                                Integer.toString(MainController.getInstance().selectedIndex),
                                Integer.toString(MainController.getInstance().pageIndex),
                                "&fb=Y");
                        getCanvas().showScreen(CurrentScreen.pendingScreen, 0);

                    } else if (CurrentScreen.pendingScreen instanceof MainMenu) {
                        MainController.getInstance()
                                .getSettingsState()
                                .showAlert(
                                5,
                                "Info",
                                "Your facebook profile has been loaded successfully.",
                                true);

                        MainController.getInstance().canvas.showScreen(
                                MainController.getInstance().menuModel, 0);

                        // Resubmits the recent screen's subject and details after the menu is
                        // shown.
                        ApiRequests.sendSuggestion(
                                MainController.getInstance().getRecentScreen(),
                                MainController.getInstance()
                                .getRecentScreen().subjectBox.getString(),
                                MainController.getInstance()
                                .getRecentScreen().detailsBox.getString(),
                                "-1", "1", "&fb=N");
                    } else {
                        MainController.getInstance().showMainMenu();
                        MainController.getInstance()
                                .getSettingsState()
                                .showAlert(
                                5,
                                "Info",
                                "Your facebook profile has been loaded successfully.",
                                true);
                    }

                    MainController.getInstance().loginForm = null;

                } else {
                    // Normal login: the tests run in order, so a screen queued on the canvas wins
                    // over previousScreen, a pending reply, CurrentScreen.pendingScreen and
                    // finally the home screen's return target.
                    needsRedraw = true;


                    if (getCanvas().pendingScreen != null) {
                        getCanvas().showScreen(getCanvas().pendingScreen, 0);
                        MainController.getInstance()
                                .getSettingsState()
                                .showAlert(
                                5,
                                "Info",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        // Cleared after use so a later back command does not return to it again.
                        getCanvas().pendingScreen = null;
                    } else if (previousScreen instanceof LiveMatchScreen) {
                        ApiRequests.requestShareMatchAlert(
                                MainController.getInstance()
                                .getSettingsState(),
                                "" + MatchesScreen.selectedMatchId);

                    } else if (getCanvas().replyPending) {

                        // A pending reply restores the home screen's return target as the canvas
                        // screen.
                        getCanvas().screen = MainController.getInstance()
                                .getHomeScreen().returnScreen;
                        getCanvas().showScreen(getCanvas().screen, 0);

                        MainController.getInstance()
                                .currentState = MainController.getInstance()
                                .getSettingsState().alertType;

                        // Any exception from resuming the pending action is ignored, so the menu
                        // flag and repaint below still run.
                        try {
                            MainController.getInstance().currentState = getCanvas().lastState;
                            MainController.getInstance().resumePendingAction();
                        } catch (Exception e) {
                        }
                        getCanvas().inMenu = false;
                        getCanvas().screen.needsRedraw = true;
                        getCanvas().refresh();

                    } else if (CurrentScreen.pendingScreen instanceof MainMenu) {
                        MainController.getInstance()
                                .getSettingsState()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);
                        MainController.getInstance().canvas.showScreen(
                                MainController.getInstance().menuModel, 0);

                        ApiRequests.sendSuggestion(
                                MainController.getInstance().getRecentScreen(),
                                MainController.getInstance()
                                .getRecentScreen().subjectBox.getString(),
                                MainController.getInstance()
                                .getRecentScreen().detailsBox.getString(),
                                "-1", "1", "&fb=N");

                    } else if (CurrentScreen.pendingScreen instanceof CommentScreen
                            || CurrentScreen.pendingScreen instanceof CommentsReplyScreen) {
                        MainController.getInstance()
                                .getSettingsState()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        MainController.getInstance().canvas.showScreen(
                                CurrentScreen.pendingScreen, 0);

                        ApiRequests.sendSuggestion(
                                (DataListener) CurrentScreen.pendingScreen,
                                null, MainController.getInstance()
                                .getRecentScreen().detailsBox.getString(),
                                Integer.toString(MainController.getInstance().selectedIndex),
                                Integer.toString(MainController.getInstance().pageIndex),
                                "&fb=N");
                    } else if (MainController.getInstance().getHomeScreen().returnScreen instanceof MainMenu) {
                        // Going back to the main menu also clears the home screen's return target
                        // and loginForm, sets NotificationsScreen.menuOpen and requests comment
                        // notifications for the splash screen's rows.
                        MainController.getInstance().showMainMenu();
                        MainController.getInstance()
                                .getHomeScreen()
                                .returnScreen = null;
                        MainController.getInstance().loginForm = null;
                        getCanvas().getScreen().needsRedraw = true;
                        NotificationsScreen.menuOpen = true;
                        ApiRequests.requestCommentsNotification(MainController.getInstance().getSplashScreen(), 1,
                                MainController.getInstance().getSplashScreen().getRowCount());
                        
                        MainController.getInstance()
                                .getSettingsState()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        MainController.getInstance().canvas.refresh();

                    } else {
                        MainController.getInstance()
                                .getSettingsState()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);
                        MainController.getInstance().canvas.refresh();
                    }
                }
                // Runs after every successful reply, whichever branch chose the screen.
                MainController.getInstance().handleLoginResult();
                MainController.getInstance().startRefreshTimer();
                // Resetting the static flag makes the next login use the normal form.
                facebookMode = false;
            } else {
                // Failure layout: an int error code, then title and message strings.
                int errorCode = datareader.readInt(in);
                String errorTitle = datareader.readString(in);
                String errorMessage = datareader.readString(in);
                MainController.getInstance().getSettingsState().showAlert(errorCode,
                        errorTitle, errorMessage, true);
                // Reshows this form with the entered values kept in the TextBoxes.
                MainController.getInstance().canvas.showScreen(
                        this, 0);

            }

        } catch (Exception e) {
            // Any exception while reading or routing cancels the network task if one exists, shows
            // a retry alert and falls back to the fixture screen.
            if (MainController.getInstance().networkTask != null) {
                MainController.getInstance().networkTask.cancel();
            }

            MainController.getInstance().getSettingsState().showAlert(
                    5,
                    "Info", "SignIn failed. Please retry later.", true);
            MainController.getInstance().getFixtureScreen().refreshOptions();
            MainController.getInstance().canvas.showScreen(
                    MainController.getInstance().getFixtureScreen(), 0);
        } finally {
            // The request listener is released on every path: success, error reply or exception.
            if (parentListener != null) {
                parentListener.running = false;
                parentListener = null;
            }
        }
    }

    /**
     * Releases the request listener and resets MainController.lastTimestamp to 0.
     */
    public final void cancel() {
        if (parentListener != null) {
            parentListener.running = false;
            parentListener = null;
        }
        MainController.getInstance().lastTimestamp = 0L;
    }

    /**
     * Keeps the RequestTask so back, cancel and loadData can clear its running flag.
     */
    public final void handleResult(RequestTask rt) {
        parentListener = rt;
    }
}
