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

public final class SignInScreen extends Screen2 implements DataListener, CommandListener {

    private TextBox userNameBox = null;
    private TextBox passwordBox = null;
    private int selectedField;
    public int fieldCount;
    private int selectedMenuItem;
    private RequestThread2 parentListener;
    private String[] menuItems = {
        "Sign In",
        "Forgot Password"
    };
    public static boolean facebookMode = false;
    public Screen2 previousScreen;
    private static final int formTop;

    static {
        // makes sure the MIDlet instance exists before the layout is computed
        MainController.getInstance();
        formTop = Screen2.getScreenHeight() / 2 - 20;
    }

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

    public final void fillCredentials(String user, String pass) {
        userNameBox.setMaxSize(50);
        userNameBox.setString(user);
        passwordBox.setString(pass);
    }

    public final void showSignIn() {


        if (facebookMode) {
            MainController.getInstance().canvas.setCommands(
                    MainController.getInstance().signInCommand,
                    MainController.getInstance().backCommand, true);
        } else if (MainController.getInstance().menuOpen) {
            MainController.getInstance().canvas.setCommands(
                    MainController.getInstance().selectCommand,
                    MainController.getInstance().closeCommand, true);
        } else {
            MainController.getInstance().canvas.setCommands(
                    MainController.getInstance().optionsCommand,
                    MainController.getInstance().backCommand, true);
        }
    }

    public final void paint(Graphics g) {

        if (MainController.getInstance().menuOpen) {
            MainController.getInstance().drawMenuBox(g, menuItems, getHeaderHeight(), selectedMenuItem);
        }
    }

    protected final void onKeyPress(int keyCode) {
        switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                if (MainController.getInstance().menuOpen == false) {
                    if (selectedField > 0) {
                        selectedField -= 1;
                        needsRepaint = true;
                        getCanvas().refresh();
                    }
                } else if (MainController.getInstance().menuOpen && selectedMenuItem > 0) {
                    selectedMenuItem -= 1;
                    MainController.getInstance().canvas.refresh();
                }
                break;

            case Canvas.DOWN:
                if (MainController.getInstance().menuOpen == false) {
                    if (selectedField < fieldCount - 1) {
                        selectedField += 1;
                        needsRepaint = true;
                        getCanvas().refresh();
                    }
                } else if (MainController.getInstance().menuOpen && selectedMenuItem < menuItems.length - 1) {
                    selectedMenuItem += 1;
                    MainController.getInstance().canvas.refresh();
                }
                break;

            case Canvas.FIRE:
                if (MainController.getInstance().menuOpen) {
                    activateMenuItem();
                } else {
                    activateField();
                }
                break;
        }
    }

    private void activateMenuItem() {
        switch (selectedMenuItem) {
            case 0:
                doLogin();
                break;
            case 1:
                getCanvas().show(MainController.getInstance().getForgotPasswordScreen(), 0);
                break;

        }
        MainController.getInstance().menuOpen = false;
    }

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

    protected final void onKeyRelease(int keyCode) {
    }

    protected final void onScreenEvent(Command2 command) {
        if (command == MainController.getInstance().signInCommand) {
            doLogin();
        } else if (command == MainController.getInstance().selectCommand) {
            activateMenuItem();
        } else if (command == MainController.getInstance().backCommand) {

            if (getCanvas().pendingScreen != null) {
                getCanvas().show(getCanvas().pendingScreen, 0);
                getCanvas().pendingScreen = null;
            } else {
                if (previousScreen instanceof ScorecardScreen2) {
                    MainController.getInstance().showScorecard();
                } else if (previousScreen instanceof CommentaryScreen) {
                    MainController.getInstance().showCommentary();
                } else if (MainController.getInstance().getCommentComposer().isPending()) {
                    getCanvas().show(MainController.getInstance().getCommentComposer(), 0);
                } else {
                    MainController.getInstance().getHomeScreen().reset();
                    getCanvas().show(MainController.getInstance().getHomeScreen(), 0);
                }
                clearPending();
            }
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

    private void doLogin() {
        if (TextUtil.isEmpty(userNameBox.getString())
                || TextUtil.isEmpty(passwordBox.getString())) {
            if (facebookMode) {
                MainController.getInstance().getMainScreen()
                        .showAlert(
                        5,
                        "Error",
                        "Please provide your facebook UserName and Password.",
                        true);
            } else {
                MainController.getInstance().getMainScreen().showAlert(
                        5,
                        "Error",
                        "Please provide your Cricket Companion UserName and Password.",
                        true);
            }
            MainController.getInstance().menuOpen = false;
            needsRepaint = true;
            getCanvas().refresh();
            return;
        }

        new StringBuffer().append("ismenuopen").append(MainController.getInstance().menuOpen).toString();
        MainController.getInstance().menuOpen = false;

        // login request.
        if (facebookMode) {
            MainController.getInstance().settings.put(
                    "",
                    35);
            MainController.getInstance().settings.put(
                    "",
                    36);
            ApiRequests
                    .signIn(this, userNameBox.getString(),
                    passwordBox.getString(), "&fb=Y");
        } else {
            ApiRequests.signIn(this, userNameBox.getString(),
                    passwordBox.getString(), "&fb=N");
        }
    }

    protected final Image paintLoginForm(Graphics g) {

        if (needsRepaint) {
            needsRepaint = (!needsRepaint);
            MainController.drawBackground(g);

            Fonts.font = Fonts.create();
            Fonts.font.setColor(0);
            int userNameBoxLeft;
            if (getScreenWidth() < 240) {
                userNameBoxLeft = getScreenWidth() / 10;
            } else if (getScreenWidth() == 240) {
                userNameBoxLeft = (getScreenWidth() * 2) / 10 - 20;
            } else {
                userNameBoxLeft = (getScreenWidth() * 4) / 10 - 25;
            }

            int userNameBoxWidth = getScreenWidth() - userNameBoxLeft * 2 - 18;

            TextUtil.drawString("User Name*:",
                    userNameBoxLeft,
                    formTop - 16 - (10 + Fonts.font.getHeight()),
                    g);
            MainController.getInstance().drawCarousel(g, userNameBoxWidth, userNameBoxLeft, formTop - 16, 0, selectedField);
            MainController.getInstance().drawMaskedField(g, userNameBoxLeft, formTop - 16, userNameBoxWidth,
                    userNameBox.getString(), 0, selectedField, false);
            TextUtil.drawString("Password*:",
                    userNameBoxLeft,
                    formTop + 16 - 6 + (33 - Fonts.font.getHeight()) / 2,
                    g);
            MainController.getInstance().drawCarousel(g, userNameBoxWidth, userNameBoxLeft,
                    formTop + 16 + (10 + Fonts.font.getHeight()), 1, selectedField);
        
            MainController.getInstance().drawMaskedField(g, userNameBoxLeft, formTop + 16 + (10 + Fonts.font.getHeight()),
                    userNameBoxWidth, passwordBox.getString(), 1, selectedField, true);

        }

        return MainController.getInstance().canvas.screenImage;
    }

    private void clearPending() {
        if (parentListener != null) {
            parentListener.running = false;
            parentListener = null;
        }
        MainController.getInstance().loginForm = null;
        MainController.getInstance().pendingSignIn = null;
    }

    protected final void onPointerPress(int pointerX, int pointerY) {
        if (MainController.getInstance().canvas.inMenu == false && !needsRepaint) {
            if (MainController.getInstance().menuOpen) {
                if (pointerY > MainController.getInstance().getMenuTop()
                        && pointerX < MainController.getInstance().getMenuWidth() + 10) {
                    int selected = GameCanvas.scrollPosition(pointerX,
                            pointerY - MainController.getInstance().getMenuTop(),
                            MainController.getInstance().getMenuWidth(),
                            MainController.getInstance().getMenuHeight(),
                            MainController.getInstance().getMenuItemHeight() + 5,
                            MainController.getInstance().getMenuItemHeight() + 5,
                            selectedMenuItem, true);
                    if (selectedMenuItem == selected) {
                        activateMenuItem();
                    } else {
                        if (selected < menuItems.length) {
                            selectedMenuItem = selected;
                            needsRepaint = true;
                            getCanvas().refresh();
                        }
                    }
                } else {
                    MainController.getInstance().menuOpen = false;
                    needsRepaint = true;
                    getCanvas().refresh();
                }
            } else {
                if (pointerY > formTop + 16 + (10 + Fonts.font.getHeight())
                        && pointerY < formTop + 16 + (10 + Fonts.font.getHeight())
                        + 22) {
                    if (selectedField == 1) {
                        activateField();
                    } else {
                        selectedField = 1;
                        needsRepaint = true;
                        getCanvas().refresh();
                    }
                    return;
                }
                if (pointerY > formTop - 16 && pointerY < formTop - 16 + 22) {
                    if (selectedField == 0) {
                        activateField();
                    } else {
                        selectedField = 0;
                        needsRepaint = true;
                        getCanvas().refresh();
                    }
                }
            }
        }
    }

    protected final void onPointerDrag(int x, int y) {
    }

    public final void commandAction(Command c, Displayable d) {
        needsRepaint = true;
        MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
    }

    public final void loadData(InputStream in) {
        try {
            DataReader datareader = new DataReader();
            int status = datareader.readInt(in);

            if (status == 1) {
                String nickname = null, imageURL = null, qb = null,
                        commentaryTemplate = null, msgTemplate = null,
                        commentsTemplate = null, ping = null, adTracker = null,
                        marketingAllowed = null;
                int pincode = 0;

                int hasFacebook = datareader.readInt(in);
                if (hasFacebook == 1) {
                    MainController.getInstance().facebookToken = datareader.readString(in);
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
                    MainController.getInstance().settings.put(nickname,
                            0);
                    MainController.getInstance().settings.put(imageURL,
                            3);
                    MainController.getInstance().settings.put(
                            commentsTemplate,
                            1);
                    MainController.getInstance().settings.put(
                            msgTemplate,
                            2);
                    MainController.getInstance().settings.put(
                            qb,
                            8);
                    MainController.getInstance().settings.put(
                            qb,
                            9);
                    MainController.getInstance().settings.put(
                            "" + pincode,
                            12);
                    MainController.getInstance().settings.put(
                            ping,
                            13);
                    MainController.getInstance().settings.put(
                            commentaryTemplate,
                            10);
                    MainController.getInstance().settings.put(
                            adTracker,
                            14);
                    MainController.getInstance().settings.put(
                            marketingAllowed,
                            26);
                }

                if (hasFacebook == 1) {
                    MainController.getInstance().settings.put(
                            MainController.getInstance().facebookId,
                            35);
                    MainController.getInstance().settings.put(
                            MainController.getInstance().facebookToken,
                            36);


                    if (previousScreen instanceof ScorecardScreen2
                            || previousScreen instanceof CommentaryScreen) {
                        MainController.getInstance().canvas.show(previousScreen, 0);
                        ApiRequests.requestMatch(
                                MainController.getInstance().getMainScreen(),
                                "" + MatchesScreen.selectedMatchId);
                    } else if (CurrentScreen.active instanceof CommentScreen
                            || CurrentScreen.active instanceof CommentsReplyScreen) {
                        ApiRequests.postComment(
                                (DataListener) CurrentScreen.active,
                                null, MainController.getInstance()
                                .getCommentComposer().messageBox.getString(),
                                Integer.toString(MainController.getInstance().commentItemId),
                                Integer.toString(MainController.getInstance().commentParentId),
                                "&fb=Y");
                        getCanvas().show(CurrentScreen.active, 0);

                    } else if (CurrentScreen.active instanceof MainMenu) {
                        MainController.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Info",
                                "Your facebook profile has been loaded successfully.",
                                true);

                        MainController.getInstance().canvas.show(
                                MainController.getInstance().menuModel, 0);

                        ApiRequests.postComment(
                                MainController.getInstance().getCommentComposer(),
                                MainController.getInstance()
                                .getCommentComposer().subjectBox.getString(),
                                MainController.getInstance()
                                .getCommentComposer().messageBox.getString(),
                                "-1", "1", "&fb=N");
                    } else {
                        MainController.getInstance().reloadMenu();
                        MainController.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Info",
                                "Your facebook profile has been loaded successfully.",
                                true);
                    }

                    MainController.getInstance().loginForm = null;

                } else {
                    needsRepaint = true;


                    if (getCanvas().pendingScreen != null) {
                        getCanvas().show(getCanvas().pendingScreen, 0);
                        MainController.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Info",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        getCanvas().pendingScreen = null;
                    } else if (previousScreen instanceof ScorecardScreen2) {
                        ApiRequests.requestMatch(
                                MainController.getInstance()
                                .getMainScreen(),
                                "" + MatchesScreen.selectedMatchId);

                    } else if (getCanvas().replyPending) {

                        getCanvas().screen = MainController.getInstance()
                                .getHomeScreen().returnScreen;
                        getCanvas().show(getCanvas().screen, 0);

                        MainController.getInstance()
                                .currentState = MainController.getInstance()
                                .getMainScreen().savedState;

                        try {
                            MainController.getInstance().currentState = getCanvas().lastState;
                            MainController.getInstance().restoreState();
                        } catch (Exception e) {
                        }
                        getCanvas().inMenu = false;
                        ((Screen2) getCanvas().screen).needsRepaint = true;
                        getCanvas().refresh();

                    } else if (CurrentScreen.active instanceof MainMenu) {
                        MainController.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);
                        MainController.getInstance().canvas.show(
                                MainController.getInstance().menuModel, 0);

                        ApiRequests.postComment(
                                MainController.getInstance().getCommentComposer(),
                                MainController.getInstance()
                                .getCommentComposer().subjectBox.getString(),
                                MainController.getInstance()
                                .getCommentComposer().messageBox.getString(),
                                "-1", "1", "&fb=N");

                    } else if (CurrentScreen.active instanceof CommentScreen
                            || CurrentScreen.active instanceof CommentsReplyScreen) {
                        MainController.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        MainController.getInstance().canvas.show(
                                CurrentScreen.active, 0);

                        ApiRequests.postComment(
                                (DataListener) CurrentScreen.active,
                                null, MainController.getInstance()
                                .getCommentComposer().messageBox.getString(),
                                Integer.toString(MainController.getInstance().commentItemId),
                                Integer.toString(MainController.getInstance().commentParentId),
                                "&fb=N");
                    } else if (MainController.getInstance().getHomeScreen().returnScreen instanceof MainMenu) {
                        MainController.getInstance().reloadMenu();
                        MainController.getInstance()
                                .getHomeScreen()
                                .returnScreen = null;
                        MainController.getInstance().fixtureScreen = null;
                        ((Screen2) getCanvas().getScreen()).needsRepaint = true;
                        NotificationsScreen.menuOpen = true;
                        ApiRequests.requestPage(MainController.getInstance().getNotificationsScreen(), 1,
                                MainController.getInstance().getNotificationsScreen().getCurrentPage());
                        
                        MainController.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        MainController.getInstance().canvas.refresh();

                    } else {
                        MainController.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);
                        MainController.getInstance().canvas.refresh();
                    }
                }
                MainController.getInstance().saveSettings();
                MainController.getInstance().refreshHeader();
                facebookMode = false;
            } else {
                int errorCode = datareader.readInt(in);
                String errorTitle = datareader.readString(in);
                String errorMessage = datareader.readString(in);
                MainController.getInstance().getMainScreen().showAlert(errorCode,
                        errorTitle, errorMessage, true);
                MainController.getInstance().canvas.show(
                        this, 0);

            }

        } catch (Exception e) {
            if (MainController.getInstance().loadingIndicator != null) {
                MainController.getInstance().loadingIndicator.hide();
            }

            MainController.getInstance().getMainScreen().showAlert(
                    5,
                    "Info", "SignIn failed. Please retry later.", true);
            MainController.getInstance().getHomeScreen().reset();
            MainController.getInstance().canvas.show(
                    MainController.getInstance().getHomeScreen(), 0);
        } finally {
            if (parentListener != null) {
                parentListener.running = false;
                parentListener = null;
            }
        }
    }

    public final void cancel() {
        if (parentListener != null) {
            parentListener.running = false;
            parentListener = null;
        }
        MainController.getInstance().lastTimestamp = 0L;
    }

    public final void handleResult(RequestThread2 rt) {
        parentListener = rt;
    }
}
