/*
 * Keeps a single full-screen MIDP canvas that hosts one BaseScreen at a time, paints it under a
 * title bar with two soft-key labels, a ticker and an optional sliding overlay image, and routes
 * key and pointer input. Input goes to the log screen while an overlay image is present, then to
 * the settings state when inMenu is set and the alert type matches certain states, and otherwise
 * to the hosted screen. handleCommand and dispatchCommand match commands by identity against
 * command objects held by MainController, and change shared flags there (isPaused, started,
 * isDataLoaded, debugMode) before switching or redrawing screens. setCommands stores a normal and
 * an alternative soft-key pair, and paint picks one pair from inMenu on each frame and records
 * each command's drawn width, which the pointer hit tests read afterwards.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor is private, so getInstance is the only way to get an instance.
 */
final public class GameCanvas extends Canvas
{

    /**
     * Pair used while inMenu is false; setCommands fills it when normal is true, and paint copies
     * it into leftCmd and rightCmd.
     */
    private AppCommand normalLeftCmd = null;
    private AppCommand normalRightCmd = null;
    /**
     * handleCommand reads this without a null check, so a screen must have been shown through
     * showScreen before any command is handled.
     */
    public BaseScreen screen = null;
    
    /**
     * Full-screen mode is set before the size is read, so the fallback buffer matches the
     * full-screen canvas.
     */
    private GameCanvas()
    {
        // To start MIDP in full-screen mode
        setFullScreenMode(true);
        // The off-screen buffer exists only when the platform does not double buffer. paint then
        // draws into it and copies it to the real Graphics at the end.
        bufferImage = this.isDoubleBuffered() ? null : Image.createImage(getWidth(), getHeight());
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Soft-key codes come from string table entries 4 and 5, and only when an entry is non-null
     * and non-empty; otherwise the field keeps its earlier value (0 by default). Integer.parseInt
     * throws NumberFormatException on non-numeric text, and this method does not catch it. For
     * example, an entry of "-6" gives a key code of -6.
     */
    public final void loadKeys()
    {
        if (MainController.getInstance().stringTable.get(4) != null && !MainController.getInstance().stringTable.get(4).equals(""))
        {
            leftSoftKey = Integer.parseInt(MainController.getInstance().stringTable.get(4));
        }

        if (MainController.getInstance().stringTable.get(5) != null && !MainController.getInstance().stringTable.get(5).equals(""))
        {
            rightSoftKey = Integer.parseInt(MainController.getInstance().stringTable.get(5));
        }

        // The back key is set to -11 only when the lower-cased device model contains "son"; in
        // every other case backKey stays 0.
        if (MainController.getInstance().getDeviceModel().toLowerCase().indexOf("son") >= 0)
        {
            backKey = -11;
        }        
    }

    public final int screenWidth()
    {
        return getWidth();
    }
    /**
     * Created lazily on the first call to getInstance and reused after that.
     */
    private static GameCanvas instance = null;
    /**
     * When true, paint uses the alternative command pair, draws the settings state over the screen
     * and pauses the ticker. keyPressed and pointerReleased also route input to the settings state
     * for some alert types.
     */
    public boolean inMenu = false;

    /**
     * Not synchronized: the first caller creates the instance, and full-screen mode is requested
     * again on it.
     */
    public static GameCanvas getInstance()
    {
        if (instance == null)
        {
            instance = new GameCanvas();
            instance.setFullScreenMode(true);
        }
        return instance;
    }
    /**
     * -1 marks "not computed yet"; getCellWidth fills it on first use and then keeps the value.
     */
    private int cellWidth = -1;
    /**
     * Compared against raw key codes in the key handlers; 0 until loadKeys reads a value.
     */
    public int leftSoftKey;
    public int rightSoftKey;
    private int backKey;
    /**
     * Content-sized image that the screen renders into through screenGraphics. paint creates it
     * lazily and sizeChanged replaces it.
     */
    public Image screenImage = null;
    /**
     * Non-null only when the platform lacks double buffering. In that case every paint draws here
     * first.
     */
    private Image bufferImage = null;
    /**
     * Holds the Graphics used by the most recent paint call, either the buffer's or the one passed
     * in.
     */
    private Graphics currentGraphics = null;
    private Graphics screenGraphics = null;
    
    
    public final BaseScreen getScreen()
    {
        return this.screen;
    }

    /**
     * Publishes the current canvas size to MainController and places the screen at x 0, y yOffset,
     * just below the title bar. It attaches this canvas as host, marks the screen for redraw and
     * paints synchronously through refresh. The screenId argument is not read.
     */
    public final void showScreen(BaseScreen screen, int screenId)
    {
            MainController.screenHeight = getHeight();
            MainController.screenWidth = getWidth();
            screen.setOffsetX(0);
            screen.setOffsetY(MainController.yOffset);
            screen.setHost(this);
            this.screen = null;
            this.screen = screen;
            this.screen.needsRedraw = true;
            refresh();
        
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so callers see the new frame already
     * drawn when this returns.
     */
    public final void refresh()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * Ignored while paused. Only the four directional game actions are forwarded, and FIRE and the
     * soft keys do not repeat.
     */
    protected final void keyRepeated(int keyCode)
    {
        if (MainController.getInstance().isPaused)
        {
            return;
        }
        switch (MainController.getInstance().canvas.getGameAction(keyCode))
        {
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.LEFT:
            case Canvas.RIGHT:
                screen.onKeyRepeated(keyCode);
                break;
        }
    }

    /**
     * Releases only cause repaints. The left soft key repaints only while MainController.started
     * is false, and other keys are ignored.
     */
    protected final void keyReleased(int keyCode)
    {
        if (MainController.getInstance().isPaused)
        {
            return;
        }
        
        if (keyCode == leftSoftKey)
        {
            if (!MainController.getInstance().started)
            {
                refresh();
            }
        }
        else if (keyCode == rightSoftKey)
        {
            refresh();
        }
        else if (keyCode == backKey)
        {
            refresh();
        }
    }

    /**
     * Tests commands by reference in a fixed order: reply, yes, no, cancel, replyPost, then
     * anything else through dispatchCommand. Most branches end by leaving the menu and either
     * showing the scorecard (MainMenu), reloading live data (CommentaryScreen) or just redrawing
     * the current screen.
     */
    final void handleCommand(AppCommand command)
    {
        if (command == MainController.getInstance().replyCommand)
        {
            // Records the alert type in effect before the reply handling. Each reply command flips
            // replyPending, so two replies in a row cancel each other out.
            lastState = MainController.getInstance().getSettingsState().alertType;            
            replyPending = !replyPending;
            MainController.getInstance().stateChanged = true;
            MainController.getInstance().ticker.reset();
            String value = MainController.getInstance().stringTable.get(2);            
            MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
            String reqEmail = MainController.getInstance().loginEmail;
            // When both string table entry 2 and the login email are blank, a message with id 24
            // asks the user to register, and the menu stays open.
            if (TextUtil.isBlank(value) && TextUtil.isBlank(reqEmail))
            {
                MainController.getInstance().getSettingsState().showMessage(24,"Registration","You must register yourself with Cricket Companion in order to reply. Do you want to register now?",true);
            }
            else
            {
                MainController.getInstance().currentMenuId = MainController.getInstance().getSettingsState().alertType;
                // Any exception from the pending action is swallowed, so the menu still closes and
                // the screen still changes below.
                try{MainController.getInstance().resumePendingAction();}catch(Exception ex){}
                inMenu = false;

                if(this.screen instanceof MainMenu){
                    MainController.getInstance().showScorecard();
                }else if(this.screen instanceof CommentaryScreen){
                    returnToScreen();
                }else{
                    this.screen.needsRedraw=true;
                    refresh();
                }                
            }
        }
        else if (command == MainController.getInstance().yesCommand)
        {
            // With network available, "yes" exits the midlet. Otherwise it drops loaded data,
            // closes the menu and reloads the fixture screen.
            if (MainController.getInstance().hasNetwork)
            {
                MainController.getInstance().midlet.exit();
            }
            else
            {
                MainController.isDataLoaded = false;
                MainController.getInstance().canvas.inMenu = false;

                // Alert type 30 loads fixtures with the menu screen as their pending screen and
                // shows the login form. It then returns early, skipping the shared load-and-show
                // steps below.
                if (MainController.getInstance().getSettingsState().alertType == 30)
                {
                    MainController.getInstance().ticker.reset();
                    MainController.getInstance().getFixtureScreen().load();                    
                    MainController.getInstance().getFixtureScreen().pendingScreen = MainController.getInstance().getMenuScreen();                    
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getFacebookLoginForm(), 0);
                    return;
                }
                else
                {
                    // In every other case the current screen becomes both nextScreen and the
                    // fixture screen's pendingScreen before fixtures load.
                    MainController.getInstance().stateChanged = true;
                    MainController.getInstance().nextScreen = this.screen;
                    MainController.getInstance().getFixtureScreen().pendingScreen = this.screen;
                }
                MainController.getInstance().ticker.reset();
                MainController.getInstance().getFixtureScreen().load();
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getFixtureScreen(), 0);
            }
        }
        else if (command == MainController.getInstance().noCommand)
        {
            // Same three-way return as cancel, but replyPending keeps its value.
            inMenu = false;

            if(this.screen instanceof MainMenu){
                MainController.getInstance().showScorecard();
            }else if(this.screen instanceof CommentaryScreen){
                returnToScreen();
            }else{
                this.screen.needsRedraw=true;
                refresh();
            }            
        }
        else if (command == MainController.getInstance().cancelCommand)
        {
            // Clearing replyPending stops later menu key presses from taking the reply-pending
            // route in keyPressed.
            inMenu = false;
            replyPending = false;

            if(this.screen instanceof MainMenu){
                MainController.getInstance().showScorecard();
            }else if(this.screen instanceof CommentaryScreen){
                returnToScreen();
            }else{
                this.screen.needsRedraw=true;
                refresh();
            }            
        }
        else if (command == MainController.getInstance().replyPostCommand)
        {
            // Only alert type 26 shows the item and clears the pause. For any other type this
            // command only closes the menu and redraws.
            if (MainController.getInstance().getSettingsState().alertType == 26)
            {
                MainController.getInstance().getSettingsState().showItem();
                MainController.getInstance().isPaused = false;
            }
            inMenu = false;
            this.screen.needsRedraw=true;
            refresh();
        }
        else
        {
            // Unmatched commands go to dispatchCommand first. The screen change or redraw then
            // runs, and afterwards the pause is cleared and the canvas is painted once more.
            dispatchCommand(command);

            if(this.screen instanceof MainMenu){
                MainController.getInstance().showScorecard();
            }else if(this.screen instanceof CommentaryScreen){
                returnToScreen();
            }else{
                this.screen.needsRedraw=true;
                refresh();
            }
            
            MainController.getInstance().isPaused = false;
            refresh();
        }
    }

    /**
     * Reloads live data for the current screen: it clears isDataLoaded, re-shows the screen
     * (resetting offsets and marking it for redraw) and requests the live scorecard for
     * MatchesScreen.selectedMatchId with 3000 as the last argument. The cast requires the current
     * screen to implement DataListener.
     */
    private void returnToScreen(){
        MainController.isDataLoaded = false;
        showScreen(screen, 0);
        ApiRequests.requestLiveScoreCard((DataListener) screen, MatchesScreen.selectedMatchId, 3000);
    }
    /**
     * Routing order: paused means input is dropped, a visible overlay sends keys to the log
     * screen, and the menu states come next. In the menu routes, soft keys go through
     * handleCommand; in the default route they go to the screen's onCommand. In both, the back key
     * acts like the right soft key.
     */
    protected final void keyPressed(int keyCode)
    {
        if (MainController.getInstance().isPaused)
        {
            return;
        }
        if (screen != null)
        {
            if (overlayImage != null)
            {
                MainController.getInstance().getLogScreen().handleKey(keyCode);
                return;
            }

            if (inMenu)
            {
                int state = MainController.getInstance().getSettingsState().alertType;
                // Reply-pending and the RESET, SELECT_MATCH and NICKNAME_INPUT states take every
                // key. Soft keys and back run the commands, and any other key goes to the settings
                // state and is repainted.
                if (replyPending || MainController.getInstance().getSettingsState().RESET == state 
                        || MainController.getInstance().getSettingsState().SELECT_MATCH == state
                        || MainController.getInstance().getSettingsState().NICKNAME_INPUT == state)
                {
                    if (keyCode == leftSoftKey)
                    {
                        if (leftCmd != null)
                        {
                            handleCommand(leftCmd);
                        }
                    }
                    else if (keyCode == rightSoftKey)
                    {
                        if (rightCmd != null)
                        {
                            handleCommand(rightCmd);
                        }
                    }
                    else if (keyCode == backKey)
                    {
                        if (rightCmd != null)
                        {
                            handleCommand(rightCmd);
                        }
                    }
                    else
                    {
                        MainController.getInstance().getSettingsState().handleKey(keyCode);
                        refresh();
                    }
                    return;
                }
                else if (state == 26 || state == 31 || state == 30)
                {
                    // these states only take the soft keys and fire
                    if (keyCode == leftSoftKey)
                    {
                        if (leftCmd != null)
                        {
                            handleCommand(leftCmd);
                        }
                    }
                    else if (keyCode == rightSoftKey)
                    {
                        if (rightCmd != null)
                        {
                            handleCommand(rightCmd);
                        }
                    }
                    else if (keyCode == backKey)
                    {
                        if (rightCmd != null)
                        {
                            handleCommand(rightCmd);
                        }
                    }
                    else if (Canvas.FIRE == getGameAction(keyCode))
                    {
                        // No repaint follows here, unlike the other settings route.
                        MainController.getInstance().getSettingsState().handleKey(keyCode);
                    }
                    return;
                }
            }

            // Reached when the menu is closed, or when it is open with an alert type that neither
            // branch above handles. In that case soft keys go to the screen even though the menu
            // is showing.
            if (keyCode == leftSoftKey)
            {
                if (leftCmd != null)
                {
                    screen.onCommand(leftCmd);
                }
            }
            else if (keyCode == rightSoftKey)
            {
                if (rightCmd != null)
                {
                    screen.onCommand(rightCmd);
                }
            }
            else if (keyCode == backKey)
            {
                if (rightCmd != null)
                {
                    screen.onCommand(rightCmd);
                }
            }
            else
            {
                screen.onKeyPressed(keyCode);
            }
        }
    }
    /**
     * Set on every press and not updated while dragging, so every drag event measures from the
     * original press point.
     */
    private int dragStartY = 0;

    /**
     * A drag is forwarded only between the title bar (yOffset) and the 27-pixel soft-key band, and
     * only after it moves more than 10 pixels from the press. For example, with a press at y 100,
     * y 105 is ignored and y 115 calls onPointerDragged(115, 100). The ticker is paused around the
     * redraw and cleared afterwards.
     */
    protected final void pointerDragged(int x, int y)
    {
        if (screen != null && !inMenu)
        {
            if ((y > MainController.yOffset) && (y < (getHeight() - 27)) && (Math.abs(y - this.dragStartY) > 10))
            {
                MainController.getInstance().ticker.paused = true;
                screen.onPointerDragged(y, this.dragStartY);
                screen.needsRedraw=true;
                refresh();
                MainController.getInstance().ticker.clear();
            }
        }
    }

    /**
     * A press only records its y and, inside the soft-key band, repaints when the press lands on a
     * command. Commands run on release. The widths checked here are the ones set during the last
     * paint.
     */
    protected final void pointerPressed(int x, int y)
    {
        this.dragStartY = y;
        // The band is the bottom 27 pixels; on a 320-pixel-high canvas that means y greater than
        // 293.
        if (y > getHeight() - 27)
        {
            if (leftCmd != null)
            {
                if ((x > 0) && (x < leftCmd.width))
                {
                    refresh();
                    return;
                }
            }
            if (rightCmd != null)
            {
                if ((x > getWidth() - rightCmd.width) && (x < getWidth()))
                {
                    refresh();
                }
            }
        }
    }

    /**
     * Sets isPaused for the duration of handling, so keyPressed and any overlapping
     * pointerReleased return early. Every exit path after this point clears it again.
     */
    protected final void pointerReleased(int x, int y)
    {
        if (screen != null)
        {
            if (MainController.getInstance().isPaused)
            {
                return;
            }
            MainController.getInstance().isPaused = true;
            int softKeyBarY = getHeight() - 27;
            if (y > softKeyBarY)
            {
                MainController.getInstance().getLogScreen();
                if (overlayImage != null)
                {
                    MainController.getInstance().getLogScreen().pointerPressed(x);
                    MainController.getInstance().isPaused = false;
                    return;
                }
                if (inMenu)
                {
                    int state = MainController.getInstance().getSettingsState().alertType;
                       
                    if (replyPending || MainController.getInstance().getSettingsState().RESET == state 
                        || MainController.getInstance().getSettingsState().SELECT_MATCH == state 
                        || MainController.getInstance().getSettingsState().NICKNAME_INPUT == state )
                    {
                        // Hit tests use open intervals. Left covers x from 1 to leftCmd.width - 1.
                        // On a 240-wide canvas with a right width of 60, right covers x from 181
                        // to 239.
                        if (leftCmd != null && (x > 0) && (x < leftCmd.width))
                        {
                            if (leftCmd != null)
                            {
                                handleCommand(leftCmd);
                            }
                        }
                        else if (rightCmd != null && (x > getWidth() - rightCmd.width) && (x < getWidth()))
                        {
                            if (rightCmd != null)
                            {
                                handleCommand(rightCmd);
                            }
                        }else{
                            // Taps in the band that miss both commands are passed to the settings
                            // state with their raw coordinates.
                            MainController.getInstance().getSettingsState().handlePointer(x,y);
                            refresh();
                        }

                        MainController.getInstance().isPaused = false;
                        refresh();
                        return;
                    }else if (state == 26 || state == 31 || state == 30){
                            if (leftCmd != null && (x > 0) && (x < leftCmd.width))
                            {
                                if (leftCmd != null)
                                {
                                    handleCommand(leftCmd);
                                }
                            }
                            else if (rightCmd != null && (x > getWidth() - rightCmd.width) && (x < getWidth()))
                            {
                                if (rightCmd != null)
                                {
                                    handleCommand(rightCmd);
                                }
                            }

                            MainController.getInstance().isPaused = false;
                            refresh();
                            return;
                    }
                }
                if (leftCmd != null && (x > 0) && (x < leftCmd.width))
                {
                    screen.onCommand(leftCmd);
                }
                else if (rightCmd != null && (x > getWidth() - rightCmd.width) && (x < getWidth()))
                {
                    screen.onCommand(rightCmd);
                }
            }
            else
            {
                // Content taps are shifted into screen coordinates. With yOffset 30, a tap at y
                // 100 becomes 70, and taps above yOffset give a negative value and are dropped.
                if (y - MainController.yOffset >= 0)
                {
                    screen.onPointerPressed(x, y - MainController.yOffset);
                }
            }

            MainController.getInstance().isPaused = false;
            refresh();
        }
    }

    /**
     * Clears BaseScreen's cached dimensions, recycles the image cache and, when a screen is shown,
     * swaps in a new content image of the new size. It nulls the pagers and scrollers held by
     * several screens. Any exception is swallowed, leaving the remaining steps undone.
     */
    protected final void sizeChanged(int width, int height)
    {
        try
        {
            BaseScreen.cachedWidth = -1;
            BaseScreen.cachedHeight = -1;
            MainController.getInstance().getImageCache().recycle();

            if (screen != null)
            {
                Image buffer = Image.createImage(BaseScreen.getContentWidth(), BaseScreen.getContentHeight());
                MainController.getInstance().getAlarmConfig().pager = null;
                if (MainController.getInstance().menuModel != null)
                {
                    MainController.getInstance().menuModel.pager = null;
                }
                MainController.getInstance().getScoreCardScreen().scroller = null;
                MainController.getInstance().getArchiveScreen().pager = null;
                MainController.getInstance().getMatchScreen().scroller = null;
                MainController.getInstance().getTextScreen().scroller = null;
                MainController.getInstance().getTaskRunner().pager = null;
                MainController.getInstance().getCommentListScreen().scroller = null;
                MainController.getInstance().getWarnScreen().pager = null;
                screenImage = buffer;
                screen.needsRedraw = true;
            }
            // screenGraphics must point at the current screenImage, because paint renders through
            // it.
            screenGraphics = screenImage.getGraphics();

            
            repaint();
        }
        catch (Exception ex)
        {
        }
    }
  

    /**
     * Draws into the fallback buffer or the given Graphics. Normally the order is background,
     * title bar or splash, rendered content, soft keys, ticker, the screen's own paint, the
     * settings overlay, then the log overlay. While MainController.isRepainting is set, only the
     * background is cleared. Exceptions are printed, not rethrown.
     */
    protected final void paint(Graphics gInput)
    {
        try
        {
            setFullScreenMode(true);
            Graphics g = null;
            if (bufferImage != null)
            {
                g = bufferImage.getGraphics();
            }
            else
            {
                g = gInput;
            }
            currentGraphics = g;
            MainController.screenHeight = getHeight();
            MainController.screenWidth = getWidth();            
            // The whole normal drawing path, including the buffer copy, runs only when
            // isRepainting is false.
            if (!MainController.isRepainting)
            {
                if (screen != null)
                {
                    g.setColor(0xEAEDF5);
                    g.fillRect(0, 0, MainController.screenWidth, MainController.screenHeight);
                    // The splash screen shows the cached background centred, with (width -
                    // imageWidth) / 2 as its x, and no title bar.
                    if ((screen instanceof SplashScreen))
                    {
                        Image splash = MainController.getInstance().getImageCache().getBackground();
                        g.drawImage(splash, (getWidth() - splash.getWidth()) / 2, (getHeight() - splash.getHeight()) / 2, 0);
                    }
                    else
                    {
                        // The title bar is skipped only when the screen is a ProgressScreen and
                        // its title is also "welcome".
                        if ((!(screen instanceof ProgressScreen)) || (!(screen.title.equals("welcome"))))
                        {
                            if (MainController.getInstance().getImageCache().getBrandLogo() == null)
                            {
                                g.setColor(0x3B5998);
                                g.fillRect(0, 0, MainController.screenWidth, MainController.yOffset);
                                g.setColor(0xEAEDF5);
                                String txt_ = screen.title;
                                if (!(TextUtil.isBlank(txt_)))
                                {
                                    Fonts.current = Fonts.create();
                                    Fonts.current.setStyle(Font.STYLE_BOLD);
                                    // The upper-cased title is wrapped to the width minus 20 and
                                    // only the first line is kept, with "..." added when more
                                    // lines exist. It is centred horizontally and vertically
                                    // within the yOffset band.
                                    String[] text = TextUtil.wrapText(txt_.toUpperCase(), Fonts.current, getWidth() - 20);
                                    String trimmedText = text[0];
                                    if (text.length > 1)
                                    {
                                        trimmedText += "...";
                                    }
                                    TextUtil.drawText(trimmedText, (getWidth() - Fonts.current.stringWidth(trimmedText)) / 2, (MainController.yOffset - Fonts.current.getHeight()) / 2, g);
                                }
                            }
                            else
                            {
                                g.drawImage(MainController.getInstance().getImageCache().getBrandLogo(), 0, 0, 0);
                                // With a logo, yOffset becomes the logo's height. This changes
                                // where showScreen places screens afterwards and how pointer y
                                // values are shifted.
                                MainController.yOffset = (MainController.getInstance().getImageCache().getBrandLogo().getHeight());
                            }
                        }
                    }
                    // Created on the first paint at content size, unless sizeChanged has already
                    // made one.
                    if (screenImage == null)
                    {
                        screenImage = Image.createImage(BaseScreen.getContentWidth(), BaseScreen.getContentHeight());
                        screenGraphics = screenImage.getGraphics();
                    }
                    // The screen renders into screenImage, and the result is blitted at the
                    // screen's vertical offset.
                    g.drawImage(screen.render(screenGraphics), 0, screen.getOffsetY(), 0);
                    screen.refreshCommands();
                    //softkeys
                    int softKeyBarY = 0;

                    // The pair is chosen again on every paint, so the input handlers act on
                    // whichever pair was drawn last.
                    if (inMenu)
                    {
                        leftCmd = altLeftCmd;
                        rightCmd = altRightCmd;
                    }
                    else
                    {
                        leftCmd = normalLeftCmd;
                        rightCmd = normalRightCmd;
                    }
                    Fonts.current = Fonts.create();
                    Fonts.current.setStyle(Font.STYLE_BOLD);
                    if (leftCmd != null)
                    {
                        // Both soft keys share one baseline: the canvas height minus the bar
                        // image's height.
                        softKeyBarY = getHeight() - MainController.getInstance().getImageCache().getBarImage().getHeight();
                        // This one label uses the alternative arrow slice, drawn one pixel higher;
                        // its width becomes the hit width.
                        if (leftCmd.label.equals("Wagon Wheel"))
                        {
                            g.drawImage(MainController.getInstance().getImageCache().getArrowSlice(true), 1, getHeight() - MainController.getInstance().getImageCache().getBarImage().getHeight()-1, 0);
                            leftCmd.width = MainController.getInstance().getImageCache().getArrowSlice(true).getWidth();
                        }
                        else
                        {
                            g.drawImage(MainController.getInstance().getImageCache().getArrowSlice(false), 1, getHeight() - MainController.getInstance().getImageCache().getBarImage().getHeight(), 0);
                            leftCmd.width = MainController.getInstance().getImageCache().getArrowSlice(false).getWidth();
                        }
                        Fonts.current = Fonts.create();
                        Fonts.current.setStyle(Font.STYLE_BOLD);
                        // The label is centred within the command's width, shifted right by one
                        // pixel to match the image drawn at x 1.
                        TextUtil.drawText(leftCmd.label, (leftCmd.width - Fonts.current.stringWidth(leftCmd.label)) / 2 + 1, softKeyBarY + (MainController.getInstance().getImageCache().getArrowSlice(false).getHeight() - Fonts.current.getHeight()) / 2, g);
                    }
                    if (rightCmd != null)
                    {
                        softKeyBarY = getHeight() - MainController.getInstance().getImageCache().getBarImage().getHeight();
                        // The right slice sits one pixel in from the right edge, and its width
                        // becomes rightCmd.width for hit tests.
                        g.drawImage(MainController.getInstance().getImageCache().getArrowSlice(false), getWidth() - MainController.getInstance().getImageCache().getArrowSlice(false).getWidth() - 1, getHeight() - MainController.getInstance().getImageCache().getBarImage().getHeight(), 0);
                        rightCmd.width = MainController.getInstance().getImageCache().getArrowSlice(false).getWidth();
                        Fonts.current = Fonts.create();
                        Fonts.current.setStyle(Font.STYLE_BOLD);
                        TextUtil.drawText(rightCmd.label, getWidth() - MainController.getInstance().getImageCache().getArrowSlice(false).getWidth() + (MainController.getInstance().getImageCache().getArrowSlice(false).getWidth() - Fonts.current.stringWidth(rightCmd.label)) / 2, softKeyBarY + (MainController.getInstance().getImageCache().getArrowSlice(false).getHeight() - Fonts.current.getHeight()) / 2, g);
                    }
                    // The ticker stops while the options menu (started) or the settings menu is
                    // open, or the network task is loading, and animates otherwise.
                    if (MainController.getInstance().started || inMenu || MainController.getInstance().getNetworkTask().busy)
                    {
                        MainController.getInstance().ticker.paused = true;
                    }
                    else
                    {
                        MainController.getInstance().ticker.paused = false;
                    }
                    MainController.getInstance().ticker.draw(g);
                    
                    this.screen.paint(g);
                    if (inMenu)
                    {
                        MainController.getInstance().getSettingsState().paint(g);
                    }

                    // The overlay is handled only when there is no network; with network, the exit
                    // screen is stopped instead.
                    if (MainController.getInstance().hasNetwork)
                    {
                        MainController.getInstance().getExitScreen().stop();
                    }
                    else
                    {
                        // Set again on every paint and null on any other screen type. keyPressed
                        // and pointerReleased route input to the log screen while it is non-null.
                        overlayImage = (screen instanceof DataListener) && !(screen instanceof LiveMatchScreen) && !(screen instanceof MainMenu) ? MainController.getInstance().getLogScreen().getImage() : null;
                        // The log overlay appears only on DataListener screens other than
                        // LiveMatchScreen and MainMenu.
                        if ((screen instanceof DataListener) && !(screen instanceof LiveMatchScreen) && !(screen instanceof MainMenu))
                        {
                            if (overlayImage != null)
                            {
                                int bw = overlayImage.getWidth();
                                int bh = MainController.getInstance().getLogScreen().getImage().getHeight();
                                // The overlay slides up 2 pixels per paint until its top reaches
                                // the height minus its own height. For example, with a height of
                                // 320 and an image 50 high, it starts at 320 and stops at 270
                                // after 25 paints. It only moves when something repaints.
                                int nextY = getHeight() - bh;
                                imageX = ((MainController.screenWidth - bw) / 2);
                                if (nextY >= imageY)
                                {
                                    MainController.getInstance().getExitScreen().stop();
                                }
                                else
                                {
                                    imageY -= 2;
                                }
                                try
                                {
                                    g.drawImage(overlayImage, imageX, imageY, 0);
                                }
                                catch (Exception ex)
                                {
                                    // If drawing fails, the position resets to 0, 0 and the log
                                    // screen's image and open flag are cleared.
                                    imageX = 0;
                                    imageY = 0;
                                    MainController.getInstance().getLogScreen().image = null;
                                    MainController.getInstance().getLogScreen().adOpen = false;
                                }
                            }
                        }
                    }
                }
                
                // Copies the fallback buffer to the real Graphics as the last drawing step.
                if (bufferImage != null)
                {
                    gInput.drawImage(bufferImage, 0, 0, 0);
                }
                Runtime.getRuntime().gc();
                System.gc();
                return;
            }

            // isRepainting path: clears the whole canvas and resets the clip, drawing no content.
            try
            {
                g.setColor(0xEAEDF5);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setClip(0, 0, getWidth(), getHeight());
                setFullScreenMode(true);                    
                setFullScreenMode(true);
                setFullScreenMode(true);
                g.setClip(0, 0, getWidth(), getHeight());
            }
            catch (Exception ex)
            {
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Reset in paint on every frame; see the routing in keyPressed and pointerReleased.
     */
    public Image overlayImage;
    /**
     * dispatchCommand opens this text as a URL when the goto command arrives while the menu is
     * open.
     */
    public String statusText = "";
    /**
     * Flipped by each reply command and cleared by cancel. While set, all menu input uses the
     * first settings route.
     */
    public boolean replyPending;
    /**
     * Holds the alert type in effect when the reply command was last handled.
     */
    public int lastState;

    /**
     * Fills an inset rectangle and outlines it with four separate lines, leaving the corner pixels
     * empty. For x 0, y 0, w 20, h 10, the fill covers (1,1) to (14,4), the top and bottom lines
     * run along y 0 and y 5, and the left and right lines run along x 0 and x 15.
     */
    public static void drawButton(Graphics g, int x, int y, int w, int h, int rad, boolean focus)
    {
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0xE9E9E4);
        g.fillRect(x + 1, y + 1, w - 6, h - 6);
        g.setColor(0);
        g.drawLine(x, y + 1, x, y + h - 6);
        g.drawLine(x + 1, y, x + w - 6, y);
        g.drawLine(x + 1, y + h - 5, x + w - 6, y + h - 5);
        g.drawLine(x + w - 5, y + 1, x + w - 5, y + h - 6);
    }

    
    /**
     * Field initializers run before the constructor body, so this reads the height before the
     * constructor switches to full-screen mode. paint counts down from this starting value.
     */
    public int imageY = getHeight();
    private int imageX = 0;

    
    /**
     * The normal pair is used while inMenu is false and the alternative pair while it is true.
     * Nothing is drawn until the next paint copies the pair into leftCmd and rightCmd.
     */
    public final void setCommands(AppCommand leftCmd, AppCommand rightCmd, boolean normal)
    {
        if (normal)
        {
            this.normalLeftCmd = leftCmd;
            this.normalRightCmd = rightCmd;
        }
        else
        {
            this.altLeftCmd = leftCmd;
            this.altRightCmd = rightCmd;
        }
    }

    /**
     * Active pair, set only in paint. Its width fields also come from paint, and the pointer hit
     * tests rely on them.
     */
    private AppCommand leftCmd = null;
    private AppCommand rightCmd = null;
    private AppCommand altLeftCmd = null;
    private AppCommand altRightCmd = null;
    public BaseScreen pendingScreen;

    /**
     * Computed once from the width, for example 240 / 10 = 24, and cached after that.
     */
    public final int getCellWidth()
    {
        if (cellWidth == -1)
        {
            cellWidth = getWidth() / 10;
        }
        return cellWidth;
    }

    /**
     * Handles the commands that handleCommand does not match. Because handleCommand checks no and
     * cancel first, those two branches run here only when this method is called directly.
     */
    public final void dispatchCommand(AppCommand cmd)
    {
        // Closes the menu and repaints. If the simulator flag is set, it is cleared once and the
        // fixture screen is loaded and shown.
        if (cmd == MainController.getInstance().okCommand)
        {
            MainController.getInstance().canvas.inMenu = false;
            refresh();
            if (MainController.isSimulator)
            {
                MainController.isSimulator = false;
                MainController.getInstance().getFixtureScreen().load();
                showScreen(MainController.getInstance().getFixtureScreen(), 0);
                return;

            }
        }
        else if (cmd == MainController.getInstance().menuCommand)
        {
            // Setting started pauses the ticker in paint and makes keyReleased skip its left soft
            // key repaint.
            MainController.getInstance().started = true;
            this.screen.needsRedraw= true;
            refresh();
        }
        else if (cmd == MainController.getInstance().cancelCommand)
        {
            inMenu = false;
            MainController.getInstance().started = false;
            this.screen.needsRedraw = true;
            refresh();
        }
        else if (cmd == MainController.getInstance().noCommand)
        {
            // debugMode is cleared only if the menu was open; the menu is always closed and the
            // canvas repainted.
            if (MainController.getInstance().canvas.inMenu)
            {
                if (MainController.debugMode)
                {
                    MainController.debugMode = false;
                }
            }
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().canvas.refresh();
        }
        else if (cmd == MainController.getInstance().gotoCommand)
        {
            if (MainController.getInstance().canvas.inMenu)
            {
                MainController.openUrl(MainController.getInstance().canvas.statusText);
            }
        }
        else if (cmd == MainController.getInstance().yesCommand)
        {
            // "yes" runs the network task only when the menu is open and debugMode is set,
            // clearing debugMode and closing the menu first.
            if (MainController.getInstance().canvas.inMenu && MainController.debugMode)
            {
                MainController.debugMode = false;
                MainController.getInstance().canvas.inMenu = false;
                if (MainController.getInstance().networkTask != null)
                {
                    MainController.getInstance().networkTask.startDownload();
                }
            }
        }
    }

    /**
     * value starts as step and changes only when scene_ is at most width and initial_ is at most
     * height. Horizontal gives initial_ / y_. Vertical compares pos_ = step * y_ + (x_ - y_) with
     * initial_. With step 2, y_ 20, x_ 60, initial_ 150, pos_ is 80, so the result is (150 - 40) /
     * 20 = 5. With step 5 and initial_ 30, pos_ is 140, which exceeds it by more than 40, so the
     * result is 30 / 20 = 1. A y_ of 0 throws ArithmeticException.
     */
    public static int scrollPosition(int scene_, int initial_, int width, int height, int x_, int y_, int step, boolean horizontal)
    {
        int value = step;
        if ((scene_ <= width) && (initial_ <= height))
        {
            if (horizontal)
            {
                value = initial_ / y_;
            }
            else
            {
                int pos_ = step * y_ + (x_ - y_);
                if (pos_ > initial_)
                {
                    if (pos_ - initial_ > x_ - y_)
                    {
                        value = initial_ / y_;
                    }
                }
                else
                {
                    value = (initial_ - (x_ - y_)) / y_;
                }
            }
        }
        return value;
    }

    /**
     * When the canvas becomes visible again, the current screen is re-shown to reapply offsets and
     * force a redraw. With no screen, it only repaints.
     */
    protected final void showNotify()
    {
        super.showNotify();
        MainController.getInstance().getLogScreen();
        
        if (screen != null)
        {
            showScreen(screen, 0);
        }
        else
        {
            refresh();
        }
    }

    protected final void hideNotify()
    {
        super.hideNotify();
    }

    /**
     * Same value as getCellWidth, a tenth of the canvas width.
     */
    public final int getColumnWidth() { return getCellWidth(); }

    /**
     * Synchronous repaint through refresh.
     */
    public final void requestRepaint() { refresh(); }
}
