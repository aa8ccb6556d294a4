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

import com.rennevan.autumn.main.GameMIDlet;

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
        GameMIDlet.getInstance();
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
            GameMIDlet.getInstance().canvas.setCommands(
                    GameMIDlet.getInstance().signInCommand,
                    GameMIDlet.getInstance().backCommand, true);
        } else if (GameMIDlet.getInstance().menuOpen) {
            GameMIDlet.getInstance().canvas.setCommands(
                    GameMIDlet.getInstance().selectCommand,
                    GameMIDlet.getInstance().closeCommand, true);
        } else {
            GameMIDlet.getInstance().canvas.setCommands(
                    GameMIDlet.getInstance().optionsCommand,
                    GameMIDlet.getInstance().backCommand, true);
        }
    }

    public final void paint(Graphics g) {

        if (GameMIDlet.getInstance().menuOpen) {
            GameMIDlet.getInstance().drawMenuBox(g, menuItems, getHeaderHeight(), selectedMenuItem);
        }
    }

    protected final void onKeyPress(int keyCode) {
        switch (GameMIDlet.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                if (GameMIDlet.getInstance().menuOpen == false) {
                    if (selectedField > 0) {
                        selectedField -= 1;
                        needsRepaint = true;
                        getCanvas().refresh();
                    }
                } else if (GameMIDlet.getInstance().menuOpen && selectedMenuItem > 0) {
                    selectedMenuItem -= 1;
                    GameMIDlet.getInstance().canvas.refresh();
                }
                break;

            case Canvas.DOWN:
                if (GameMIDlet.getInstance().menuOpen == false) {
                    if (selectedField < fieldCount - 1) {
                        selectedField += 1;
                        needsRepaint = true;
                        getCanvas().refresh();
                    }
                } else if (GameMIDlet.getInstance().menuOpen && selectedMenuItem < menuItems.length - 1) {
                    selectedMenuItem += 1;
                    GameMIDlet.getInstance().canvas.refresh();
                }
                break;

            case Canvas.FIRE:
                if (GameMIDlet.getInstance().menuOpen) {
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
                getCanvas().show(GameMIDlet.getInstance().getForgotPasswordScreen(), 0);
                break;

        }
        GameMIDlet.getInstance().menuOpen = false;
    }

    private void activateField() {
        switch (selectedField) {
            case 0:
                GameMIDlet.getInstance().display.setCurrent(userNameBox);
                break;
            case 1:
                GameMIDlet.getInstance().display.setCurrent(passwordBox);
                break;
        }
    }

    protected final void onKeyRelease(int keyCode) {
    }

    protected final void onScreenEvent(Command2 command) {
        if (command == GameMIDlet.getInstance().signInCommand) {
            doLogin();
        } else if (command == GameMIDlet.getInstance().selectCommand) {
            activateMenuItem();
        } else if (command == GameMIDlet.getInstance().backCommand) {

            if (getCanvas().pendingScreen != null) {
                getCanvas().show(getCanvas().pendingScreen, 0);
                getCanvas().pendingScreen = null;
            } else {
                if (previousScreen instanceof ScorecardScreen2) {
                    GameMIDlet.getInstance().showScorecard();
                } else if (previousScreen instanceof CommentaryScreen) {
                    GameMIDlet.getInstance().showCommentary();
                } else if (GameMIDlet.getInstance().getCommentComposer().isPending()) {
                    getCanvas().show(GameMIDlet.getInstance().getCommentComposer(), 0);
                } else {
                    GameMIDlet.getInstance().getHomeScreen().reset();
                    getCanvas().show(GameMIDlet.getInstance().getHomeScreen(), 0);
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
            GameMIDlet.getInstance().canvas.dispatchCommand(command);
        }
    }

    private void doLogin() {
        if (TextUtil.isEmpty(userNameBox.getString())
                || TextUtil.isEmpty(passwordBox.getString())) {
            if (facebookMode) {
                GameMIDlet.getInstance().getMainScreen()
                        .showAlert(
                        5,
                        "Error",
                        "Please provide your facebook UserName and Password.",
                        true);
            } else {
                GameMIDlet.getInstance().getMainScreen().showAlert(
                        5,
                        "Error",
                        "Please provide your Cricket Companion UserName and Password.",
                        true);
            }
            GameMIDlet.getInstance().menuOpen = false;
            needsRepaint = true;
            getCanvas().refresh();
            return;
        }

        new StringBuffer().append("ismenuopen").append(GameMIDlet.getInstance().menuOpen).toString();
        GameMIDlet.getInstance().menuOpen = false;

        // login request.
        if (facebookMode) {
            GameMIDlet.getInstance().settings.put(
                    "",
                    35);
            GameMIDlet.getInstance().settings.put(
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
            GameMIDlet.drawBackground(g);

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
            GameMIDlet.getInstance().drawCarousel(g, userNameBoxWidth, userNameBoxLeft, formTop - 16, 0, selectedField);
            GameMIDlet.getInstance().drawMaskedField(g, userNameBoxLeft, formTop - 16, userNameBoxWidth,
                    userNameBox.getString(), 0, selectedField, false);
            TextUtil.drawString("Password*:",
                    userNameBoxLeft,
                    formTop + 16 - 6 + (33 - Fonts.font.getHeight()) / 2,
                    g);
            GameMIDlet.getInstance().drawCarousel(g, userNameBoxWidth, userNameBoxLeft,
                    formTop + 16 + (10 + Fonts.font.getHeight()), 1, selectedField);
        
            GameMIDlet.getInstance().drawMaskedField(g, userNameBoxLeft, formTop + 16 + (10 + Fonts.font.getHeight()),
                    userNameBoxWidth, passwordBox.getString(), 1, selectedField, true);

        }

        return GameMIDlet.getInstance().canvas.screenImage;
    }

    private void clearPending() {
        if (parentListener != null) {
            parentListener.running = false;
            parentListener = null;
        }
        GameMIDlet.getInstance().loginForm = null;
        GameMIDlet.getInstance().pendingSignIn = null;
    }

    protected final void onPointerPress(int pointerX, int pointerY) {
        if (GameMIDlet.getInstance().canvas.inMenu == false && !needsRepaint) {
            if (GameMIDlet.getInstance().menuOpen) {
                if (pointerY > GameMIDlet.getInstance().getMenuTop()
                        && pointerX < GameMIDlet.getInstance().getMenuWidth() + 10) {
                    int selected = GameCanvas.scrollPosition(pointerX,
                            pointerY - GameMIDlet.getInstance().getMenuTop(),
                            GameMIDlet.getInstance().getMenuWidth(),
                            GameMIDlet.getInstance().getMenuHeight(),
                            GameMIDlet.getInstance().getMenuItemHeight() + 5,
                            GameMIDlet.getInstance().getMenuItemHeight() + 5,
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
                    GameMIDlet.getInstance().menuOpen = false;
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
        GameMIDlet.getInstance().display.setCurrent(GameMIDlet.getInstance().canvas);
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
                    GameMIDlet.getInstance().facebookToken = datareader.readString(in);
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
                    GameMIDlet.getInstance().settings.put(nickname,
                            0);
                    GameMIDlet.getInstance().settings.put(imageURL,
                            3);
                    GameMIDlet.getInstance().settings.put(
                            commentsTemplate,
                            1);
                    GameMIDlet.getInstance().settings.put(
                            msgTemplate,
                            2);
                    GameMIDlet.getInstance().settings.put(
                            qb,
                            8);
                    GameMIDlet.getInstance().settings.put(
                            qb,
                            9);
                    GameMIDlet.getInstance().settings.put(
                            "" + pincode,
                            12);
                    GameMIDlet.getInstance().settings.put(
                            ping,
                            13);
                    GameMIDlet.getInstance().settings.put(
                            commentaryTemplate,
                            10);
                    GameMIDlet.getInstance().settings.put(
                            adTracker,
                            14);
                    GameMIDlet.getInstance().settings.put(
                            marketingAllowed,
                            26);
                }

                if (hasFacebook == 1) {
                    GameMIDlet.getInstance().settings.put(
                            GameMIDlet.getInstance().facebookId,
                            35);
                    GameMIDlet.getInstance().settings.put(
                            GameMIDlet.getInstance().facebookToken,
                            36);


                    if (previousScreen instanceof ScorecardScreen2
                            || previousScreen instanceof CommentaryScreen) {
                        GameMIDlet.getInstance().canvas.show(previousScreen, 0);
                        ApiRequests.requestMatch(
                                GameMIDlet.getInstance().getMainScreen(),
                                "" + MatchesScreen.selectedMatchId);
                    } else if (CurrentScreen.active instanceof CommentScreen
                            || CurrentScreen.active instanceof CommentsReplyScreen) {
                        ApiRequests.postComment(
                                (DataListener) CurrentScreen.active,
                                null, GameMIDlet.getInstance()
                                .getCommentComposer().messageBox.getString(),
                                Integer.toString(GameMIDlet.getInstance().commentItemId),
                                Integer.toString(GameMIDlet.getInstance().commentParentId),
                                "&fb=Y");
                        getCanvas().show(CurrentScreen.active, 0);

                    } else if (CurrentScreen.active instanceof MainMenu) {
                        GameMIDlet.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Info",
                                "Your facebook profile has been loaded successfully.",
                                true);

                        GameMIDlet.getInstance().canvas.show(
                                GameMIDlet.getInstance().menuModel, 0);

                        ApiRequests.postComment(
                                GameMIDlet.getInstance().getCommentComposer(),
                                GameMIDlet.getInstance()
                                .getCommentComposer().subjectBox.getString(),
                                GameMIDlet.getInstance()
                                .getCommentComposer().messageBox.getString(),
                                "-1", "1", "&fb=N");
                    } else {
                        GameMIDlet.getInstance().reloadMenu();
                        GameMIDlet.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Info",
                                "Your facebook profile has been loaded successfully.",
                                true);
                    }

                    GameMIDlet.getInstance().loginForm = null;

                } else {
                    needsRepaint = true;


                    if (getCanvas().pendingScreen != null) {
                        getCanvas().show(getCanvas().pendingScreen, 0);
                        GameMIDlet.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Info",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        getCanvas().pendingScreen = null;
                    } else if (previousScreen instanceof ScorecardScreen2) {
                        ApiRequests.requestMatch(
                                GameMIDlet.getInstance()
                                .getMainScreen(),
                                "" + MatchesScreen.selectedMatchId);

                    } else if (getCanvas().replyPending) {

                        getCanvas().screen = GameMIDlet.getInstance()
                                .getHomeScreen().returnScreen;
                        getCanvas().show(getCanvas().screen, 0);

                        GameMIDlet.getInstance()
                                .currentState = GameMIDlet.getInstance()
                                .getMainScreen().savedState;

                        try {
                            GameMIDlet.getInstance().currentState = getCanvas().lastState;
                            GameMIDlet.getInstance().restoreState();
                        } catch (Exception e) {
                        }
                        getCanvas().inMenu = false;
                        ((Screen2) getCanvas().screen).needsRepaint = true;
                        getCanvas().refresh();

                    } else if (CurrentScreen.active instanceof MainMenu) {
                        GameMIDlet.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);
                        GameMIDlet.getInstance().canvas.show(
                                GameMIDlet.getInstance().menuModel, 0);

                        ApiRequests.postComment(
                                GameMIDlet.getInstance().getCommentComposer(),
                                GameMIDlet.getInstance()
                                .getCommentComposer().subjectBox.getString(),
                                GameMIDlet.getInstance()
                                .getCommentComposer().messageBox.getString(),
                                "-1", "1", "&fb=N");

                    } else if (CurrentScreen.active instanceof CommentScreen
                            || CurrentScreen.active instanceof CommentsReplyScreen) {
                        GameMIDlet.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        GameMIDlet.getInstance().canvas.show(
                                CurrentScreen.active, 0);

                        ApiRequests.postComment(
                                (DataListener) CurrentScreen.active,
                                null, GameMIDlet.getInstance()
                                .getCommentComposer().messageBox.getString(),
                                Integer.toString(GameMIDlet.getInstance().commentItemId),
                                Integer.toString(GameMIDlet.getInstance().commentParentId),
                                "&fb=N");
                    } else if (GameMIDlet.getInstance().getHomeScreen().returnScreen instanceof MainMenu) {
                        GameMIDlet.getInstance().reloadMenu();
                        GameMIDlet.getInstance()
                                .getHomeScreen()
                                .returnScreen = null;
                        GameMIDlet.getInstance().fixtureScreen = null;
                        ((Screen2) getCanvas().getScreen()).needsRepaint = true;
                        NotificationsScreen.menuOpen = true;
                        ApiRequests.requestPage(GameMIDlet.getInstance().getNotificationsScreen(), 1,
                                GameMIDlet.getInstance().getNotificationsScreen().getCurrentPage());
                        
                        GameMIDlet.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);

                        GameMIDlet.getInstance().canvas.refresh();

                    } else {
                        GameMIDlet.getInstance()
                                .getMainScreen()
                                .showAlert(
                                5,
                                "Success",
                                "You have successfully logged to Cricket Companion.",
                                true);
                        GameMIDlet.getInstance().canvas.refresh();
                    }
                }
                GameMIDlet.getInstance().saveSettings();
                GameMIDlet.getInstance().refreshHeader();
                facebookMode = false;
            } else {
                int errorCode = datareader.readInt(in);
                String errorTitle = datareader.readString(in);
                String errorMessage = datareader.readString(in);
                GameMIDlet.getInstance().getMainScreen().showAlert(errorCode,
                        errorTitle, errorMessage, true);
                GameMIDlet.getInstance().canvas.show(
                        this, 0);

            }

        } catch (Exception e) {
            if (GameMIDlet.getInstance().loadingIndicator != null) {
                GameMIDlet.getInstance().loadingIndicator.hide();
            }

            GameMIDlet.getInstance().getMainScreen().showAlert(
                    5,
                    "Info", "SignIn failed. Please retry later.", true);
            GameMIDlet.getInstance().getHomeScreen().reset();
            GameMIDlet.getInstance().canvas.show(
                    GameMIDlet.getInstance().getHomeScreen(), 0);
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
        GameMIDlet.getInstance().lastTimestamp = 0L;
    }

    public final void handleResult(RequestThread2 rt) {
        parentListener = rt;
    }
}
