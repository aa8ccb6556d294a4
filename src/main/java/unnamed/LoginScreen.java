/*
 * Shows a short vertical list of account choices and opens the screen that matches the chosen row.
 * refreshOptions picks one of three fixed label arrays from two values in the controller's string
 * table, and confirmSelection re-reads the same two values to decide which screen each row index
 * leads to. Keys, taps and the select command all lead into confirmSelection, while the back
 * command picks a return target from pending screens and the controller's stateChanged flag.
 * render draws only while needsRedraw is set, and the input handlers set that flag and ask the
 * canvas to refresh.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoginScreen extends BaseScreen {
    /**
     * Three labels, used when neither stored value is present.
     */
    private String[] allOptions;
    /**
     * Two labels, used when only the value at index 35 is present.
     */
    private String[] guestOptions;
    /**
     * Two labels, used whenever the value at index 3 is present.
     */
    private String[] profileOptions;

    /**
     * Points at one of the three arrays above; it is null until refreshOptions runs, so load must
     * come before any drawing or key handling.
     */
    private String[] options;

    /**
     * Index into options; key handling keeps it between 0 and options.length - 1.
     */
    private int selectedIndex;
    
    /**
     * Screen the back command returns to when stateChanged is set; when it is null, resetScreen is
     * used instead.
     */
    public BaseScreen pendingScreen;

    /**
     * Row text height: the bold font height plus 2 pixels, computed once when the class loads.
     */
    private static final int itemHeight = Fonts.getTahomaBoldFont().getHeight() + 2;

    public LoginScreen() {
        this.allOptions = new String[] { "Sign Up", "Sign In", "Sign In on Facebook" };
        this.guestOptions = new String[] { "Sign Up", "Sign In" };
        this.profileOptions = new String[] { "My Profile", "Sign In on Facebook" };
        this.selectedIndex = 0;
        this.pendingScreen = null;
        this.title = "Login";
    }

    protected final void onKeyPressed(final int keyCode) {
        // Input is ignored while a menu is open, a network request is busy, or the previous change
        // has not been drawn yet, so the selection cannot run ahead of the screen.
        if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !this.needsRedraw) {
            switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
            case Canvas.UP:
                // Clamped at the first row; UP on row 0 does nothing and requests no redraw.
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    this.needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                    return;
                }
                return;
            case Canvas.DOWN:
                // Clamped at the last row of whichever option array is active.
                if (this.selectedIndex < this.options.length - 1) {
                    ++this.selectedIndex;
                    this.needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                    return;
                }
                return;
            case Canvas.FIRE:
                this.confirmSelection();
                return;
            default:
                return;
            }
        }
    }

    protected final void onKeyRepeated(final int keyCode) {
    }

    protected final void onCommand(final AppCommand command) {
        // Confirming by command also clears the controller's started flag.
        if (command == MainController.getInstance().selectCommand) {
            this.confirmSelection();
            MainController.getInstance().started = false;
            return;
        }
        if (command == MainController.getInstance().backCommand) {
            // Back takes the first target that applies, in order: the canvas's own pending screen,
            // then the recent screen when CurrentScreen has a pending one, then resetScreen when
            // stateChanged is false, and only otherwise the pendingScreen field.
            if (getCanvas().pendingScreen != null) {
                getCanvas().showScreen(getCanvas().pendingScreen, 0);
                // Cleared after use so a later back does not return to the same screen again.
                getCanvas().pendingScreen = null;
                MainController.getInstance().loginForm = null;
            }
            else if (CurrentScreen.pendingScreen != null) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getRecentScreen(), 0);
            }
            else if (!MainController.getInstance().stateChanged) {
                MainController.getInstance().resetScreen();
            }
            else {
                // Before returning to a live-data screen, a fresh request is queued with that
                // screen as listener, using the match id last highlighted in MatchesScreen.
                if (this.pendingScreen instanceof LiveMatchScreen) {
                    ApiRequests.requestLiveScoreCard((DataListener) this.pendingScreen, MatchesScreen.selectedMatchId, 3000L);
                    MainController.getInstance().getMatchScreen().active = true;
                }
                else if (this.pendingScreen instanceof CommentaryScreen) {
                    ApiRequests.requestCommentary((DataListener) this.pendingScreen, MatchesScreen.selectedMatchId, 3000);
                }
                else if (this.pendingScreen instanceof ChoiceScreen) {
                    ApiRequests.requestLiveScoreCard((DataListener) this.pendingScreen, MatchesScreen.selectedMatchId, 3000L);
                }
                if (this.pendingScreen != null) {
                    MainController.getInstance().canvas.showScreen(this.pendingScreen, 0);
                }
                else {
                    MainController.getInstance().resetScreen();
                }
                if (MainController.getInstance().stateChanged) {
                    MainController.getInstance().stateChanged = false;
                }
            }
            // Reached on every back path, so the login form reference is dropped whichever target
            // was shown.
            MainController.getInstance().loginForm = null;
            Runtime.getRuntime().gc();
            System.gc();
            return;
        }
        // Commands other than select and back go to the canvas's shared handler.
        MainController.getInstance().canvas.dispatchCommand(command);
    }

    protected final void onPointerDragged(final int from, final int to) {
    }

    protected final void onPointerPressed(final int x, final int y) {
        // The top 8 pixels are the margin render leaves above the first row and never count as a
        // hit.
        if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !this.needsRedraw && y > 8) {
            final ImageCache imageCache = MainController.getInstance().getImageCache();
            // The same row height is passed for selected and unselected rows: text height plus
            // separator plus the 5-pixel gap, since every row here has the same size.
            final int scrollPosition = GameCanvas.scrollPosition(x, y - 8 + 8, this.getWidth(), this.getHeight() - 8 + 8, LoginScreen.itemHeight + imageCache.getListingSeparator().getHeight() + 5, LoginScreen.itemHeight + imageCache.getListingSeparator().getHeight() + 5, this.selectedIndex, true);
            // Tapping the highlighted row confirms it; tapping another row only moves the
            // highlight, so choosing a new row by touch takes two taps.
            if (scrollPosition == this.selectedIndex) {
                this.confirmSelection();
                return;
            }
            // Positions past the last option, such as a tap below the list, are ignored.
            if (scrollPosition < this.options.length) {
                this.selectedIndex = scrollPosition;
                this.needsRedraw = true;
                this.getCanvas().refresh();
            }
        }
    }

    private void confirmSelection() {
        // Reads the same two values as refreshOptions, so the branch taken matches the array it
        // chose as long as the values have not changed in between.
        final String storedUser = MainController.getInstance().stringTable.getString(3);
        final String storedLink = MainController.getInstance().stringTable.getString(35);
        // The second stored value is copied into the controller's errorMessage before any branch
        // runs.
        MainController.getInstance().errorMessage = storedLink;
        // Three-option case: rows 0, 1 and 2 open the favorites, sign-in and Facebook login
        // screens.
        if (TextUtil.isEmpty(storedUser) && TextUtil.isEmpty(storedLink)) {
            switch (this.selectedIndex) {
            case 0: {
                this.getCanvas().showScreen(MainController.getInstance().getFavoritesScreen(), 0);
                return;
            }
            case 1: {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getSignInScreen(), 0);
                return;
            }
            case 2: {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getFacebookLoginForm(), 0);
                break;
            }
            default: {
                break;
            }
            }
        }
        else if (TextUtil.isEmpty(storedUser) && !TextUtil.isEmpty(storedLink)) {
            switch (this.selectedIndex) {
            case 0: {
                this.getCanvas().showScreen(MainController.getInstance().getFavoritesScreen(), 0);
                return;
            }
            case 1: {
                this.getCanvas().showScreen(MainController.getInstance().getSignInScreen(), 0);
                break;
            }
            default: {
                break;
            }
            }
        }
        else {
            // Two-option case: row 0 sets ProfileScreen2.isUpdate before opening favorites, row 1
            // opens the Facebook login form.
            switch (this.selectedIndex) {
            case 0: {
                ProfileScreen2.isUpdate = true;
                this.getCanvas().showScreen(MainController.getInstance().getFavoritesScreen(), 0);
                return;
            }
            case 1: {
                this.getCanvas().showScreen(MainController.getInstance().getFacebookLoginForm(), 0);
                break;
            }
            default: {
                break;
            }
            }
        }
    }

    public final void refreshCommands() {
        // Every state of this screen offers the same select and back commands.
        MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
    }

    protected final Image render(final Graphics graphics) {
        // The shared ticker is cleared on every call, including calls that draw nothing.
        MainController.getInstance().ticker.reset();
        if (this.needsRedraw) {
            // The first row starts 8 pixels down; each row then takes itemHeight + 1, the
            // separator, and a 5-pixel gap.
            int y = 8;
            MainController.drawBackground(graphics);
            final ImageCache imageCache = MainController.getInstance().getImageCache();
            for (int i = 0; i < this.options.length; ++i) {
                if (i == this.selectedIndex) {
                    (Fonts.current = Fonts.getTahomaBoldFont()).setStyle(0);
                    // Text is centred vertically in the row; e.g. with a 14-pixel bold font
                    // itemHeight is 16, so on the first row y = 8 + (16 - 14) / 2 + 1 = 10.
                    TextUtil.drawText(this.options[i], 5, y + (LoginScreen.itemHeight - Fonts.current.getHeight()) / 2 + 1, graphics);
                }
                else {
                    (Fonts.current = Fonts.getTahomaFont()).setStyle(0);
                    // Same centring with the regular font's height, so unselected text sits lower
                    // when that font is shorter.
                    TextUtil.drawText(this.options[i], 5, y + (LoginScreen.itemHeight - Fonts.current.getHeight()) / 2 + 1, graphics);
                }
                y += LoginScreen.itemHeight + 1;
                // A separator is centred horizontally under every row, including the last.
                graphics.drawImage(imageCache.getListingSeparator(), (this.getWidth() - imageCache.getListingSeparator().getWidth()) / 2, y, 0);
                y += imageCache.getListingSeparator().getHeight() + 5;
            }
            // Cleared only after a full draw, which lets input handling resume.
            this.needsRedraw = false;
        }
        // The canvas's shared screen image is returned whether or not anything was drawn.
        return MainController.getInstance().canvas.screenImage;
    }

    public final void paint(final Graphics graphics) {
    }

    public final void refreshOptions() {
        // Selection goes back to the first row so it stays in range when the new array is shorter.
        this.selectedIndex = 0;
        final String storedUser = MainController.getInstance().stringTable.getString(3);
        final String storedLink = MainController.getInstance().stringTable.getString(35);
        // The option set depends on which of the two stored values are present
        if (TextUtil.isEmpty(storedUser) && TextUtil.isEmpty(storedLink)) {
            this.options = this.allOptions;
        }
        else if (TextUtil.isEmpty(storedUser) && !TextUtil.isEmpty(storedLink)) {
            this.options = this.guestOptions;
        }
        else {
            this.options = this.profileOptions;
        }
    }

    /**
     * Loading the screen is what sets options.
     */
    public final void load() { refreshOptions(); }
}
