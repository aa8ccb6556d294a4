/*
 * Shows a scrolling list of title and body entries read from a network response, and moves a
 * highlight through it by key, tap or drag. loadData parses the stream into items and shows this
 * screen only while the attached RequestTask is still running. render builds a Pager over the
 * items on first use and draws only the pager's window, with the highlighted entry shown as two
 * ticker lines. Input handlers change selectedIndex or scroll the Pager, set needsRedraw and ask
 * the canvas to refresh. They ignore input while that redraw is pending. Parse or draw failures
 * stop the owner task, show a retry message and leave for the current screen.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

/**
 * Gets its entries through loadData and the request task that fetched them through handleResult.
 */
public final class LoginScreen2 extends BaseScreen implements DataListener
{
    /**
     * BluetoothInfo entries in response order; null until loadData succeeds.
     */
    private Vector items;
    /**
     * Running y position while render lays out rows, reset to the 5-pixel top margin on each
     * redraw.
     */
    private int drawY;
    /**
     * Height of one plain row, computed once when the class loads from the bold font's height2
     * plus 2.
     */
    private static final int itemHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;
    /**
     * Absolute index into items, not relative to the visible window; -1 after a drag so that no
     * row is highlighted.
     */
    private int selectedIndex;
    /**
     * Window of item indexes that fits on screen; built in render and dropped on back so the next
     * render rebuilds it for the current item count.
     */
    private Pager visibleRange;
    private RequestTask owner;
    /**
     * Height of the highlighted row, which holds a bold title line and a body line.
     */
    private final int rowHeight;
    
    public LoginScreen2() {        
        this.selectedIndex = 0;
        this.drawY = 5;
        // For example, a bold height2 of 14 gives itemHeight 16 and rowHeight 32.
        this.rowHeight = 2 * LoginScreen2.itemHeight;
        this.visibleRange = null;
        this.items = null;
        this.owner = null;      
    }   
    
    protected final void onCommand(final AppCommand command2) {
        if (command2 == MainController.getInstance().backCommand) {
            // Clearing the pager and selection makes a later return to this screen start from the
            // top with a freshly sized window.
            this.visibleRange = null;
            this.selectedIndex = 0;            
            this.owner = null;
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().ticker.clear();
            MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
            return;
        }
        // Cancel aborts the network request and stops the owner, so a response arriving later is
        // not shown by loadData.
        if (command2 == MainController.getInstance().cancelCommand) {
            MainController.getInstance().ticker.clear();
            MainController.getInstance().getNetworkTask().cancel();
            System.gc();
            Runtime.getRuntime().gc();
            if (this.owner != null) {
                this.owner.running = false;
                this.owner = null;
            }
        }
        else if (command2 == MainController.getInstance().okCommand) {
            // Leaving the menu and forcing a redraw repaints the list over the menu.
            MainController.getInstance().canvas.inMenu = false;
            this.needsRedraw = true;
            MainController.getInstance().canvas.refresh();
        }
        else {
            // Commands not handled here go to the canvas's own dispatch.
            MainController.getInstance().canvas.dispatchCommand(command2);
        }
    }
    
    
    
    public final void onKeyPressed(final int n) {
        // Keys are dropped while a menu is open, a request is running, or the previous move has
        // not been drawn yet, so each press moves the highlight at most one row per frame.
        if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy && !this.needsRedraw) {
            final int gameAction = MainController.getInstance().canvas.getGameAction(n);
            switch (gameAction) {
                default: {
                    switch (gameAction) {
                        // Game action 1 moves the highlight up. At index 0 nothing changes and no
                        // redraw is requested.
                        case 1: {
                            if (this.selectedIndex > 0) {
                                --this.selectedIndex;
                                // Scrolls the window back one step once the highlight moves above
                                // its first visible index.
                                if (this.visibleRange != null && this.selectedIndex < this.visibleRange.firstIndex) {
                                    this.visibleRange.scrollUp();
                                }
                                this.needsRedraw = true;
                                MainController.getInstance().canvas.refresh();
                                return;
                            }
                            break;
                        }
                        case 6: {
                            // Game action 6 moves the highlight down, but only up to total - 1 and
                            // only once a pager exists, so keys do nothing before the first
                            // render.
                            if (this.visibleRange != null && this.selectedIndex < this.visibleRange.total - 1) {
                                ++this.selectedIndex;
                                // Scrolls forward when the highlight reaches the exclusive
                                // lastIndex, and only when the pager reports it can scroll.
                                if (this.selectedIndex >= this.visibleRange.lastIndex && this.visibleRange.scrollable && this.selectedIndex >= this.visibleRange.lastIndex - 1) {
                                    this.visibleRange.scrollDown();
                                }
                                this.needsRedraw = true;
                                MainController.getInstance().canvas.refresh();
                                return;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Draws into the canvas's screen image only when needsRedraw is set. Otherwise it returns that
     * image unchanged, so repeated frames reuse the last drawing.
     */
    protected final Image render(final Graphics graphics) {
    	if (this.needsRedraw) {
        	MainController.drawBackground(graphics);
            this.drawY = 5;
            try {
                // If items is still null, size() throws and the catch below takes the
                // retry-message path.
                final int size = this.items.size();
                final ImageCache imageCache = MainController.getInstance().getImageCache();
                if (this.visibleRange == null) {
                    // Rows per page are the space left under the margin and one highlighted row,
                    // divided by a plain row plus its separator. For example, a height of 320 with
                    // rowHeight 32, itemHeight 16 and a 2-pixel separator gives 283 / 20 = 14
                    // rows.
                    this.visibleRange = new Pager(size, this.screenHeight() - this.drawY - this.rowHeight, (this.screenHeight() - this.drawY - this.rowHeight) / (LoginScreen2.itemHeight + imageCache.getListingSeparator().getHeight() + 2));
                }
                // Ticker labels from the last frame are dropped before new ones are added for the
                // current highlight.
                MainController.getInstance().ticker.clear();
                // Only the pager's window is laid out, and lastIndex is exclusive.
                for (int i = this.visibleRange.firstIndex; i < this.visibleRange.lastIndex; ++i) {
                    final BluetoothInfo bluetoothInfo = (BluetoothInfo)this.items.elementAt(i);
                    TextLabel textLabel;
                    // The highlighted entry is not drawn directly. Its title and body become
                    // ticker labels, which the ticker draws and scrolls once started, and the row
                    // takes rowHeight.
                    if (i == this.selectedIndex) {
                        
                        Fonts.current = Fonts.getTahomaBoldFont();
                        Fonts.current.setLine(0);
                        textLabel = new TextLabel(bluetoothInfo.title, 5, this.drawY + 2 + 2 + MainController.yOffset, this.screenWidth() - 10, Fonts.current.getHeight2() + 2,Fonts.current , 0, (byte)0);
                        MainController.getInstance().ticker.add(textLabel);
						// The body line sits one bold line plus 5 pixels below drawY, just under
						// the title label.
						textLabel = new TextLabel(bluetoothInfo.body, 5, this.drawY + Fonts.getTahomaBoldFont().getHeight2() + 2 + 2 + 1 + MainController.yOffset, this.screenWidth() - 10, Fonts.getTahomaFont().getHeight2() + 2,Fonts.getTahomaFont() , 0, (byte)0);
                        MainController.getInstance().ticker.add(textLabel);
                        this.drawY += this.rowHeight;                        
                    }
                    else { 
						// Plain rows draw only the title, in the regular font, vertically centred
						// within itemHeight.
						Fonts.current = Fonts.getTahomaFont();
						Fonts.current.setLine(0);
						// Clips to one text line so a long title cannot draw past the row or into
						// the right edge margin.
						graphics.setClip(5, this.drawY + (LoginScreen2.itemHeight - 1 - Fonts.getTahomaFont().getHeight2()) / 2, this.screenWidth() - 10, Fonts.current.getHeight2() + 2);
						TextUtil.drawText(bluetoothInfo.title, 5, this.drawY + (LoginScreen2.itemHeight - Fonts.getTahomaFont().getHeight2()) / 2, graphics);
						// The full-screen clip is restored so the separator and scrollbar are not
						// cut off.
						graphics.setClip(0, 0, this.screenWidth(), this.screenHeight());
						this.drawY += LoginScreen2.itemHeight;
                        
                    }
					// Each row, highlighted or not, is followed by a centred separator image and a
					// 2-pixel gap.
					graphics.drawImage(imageCache.getListingSeparator(), (this.screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, this.drawY, 0);					
                    this.drawY = this.drawY + imageCache.getListingSeparator().getHeight() + 2;
                }
                // Started after the loop, so it runs with exactly the labels of the current
                // highlight.
                MainController.getInstance().ticker.start();
                if (this.visibleRange.scrollable) {
                    // The scrollbar is drawn in the 4-pixel strip at the right edge, only when the
                    // pager can scroll.
                    MainController.getInstance().drawTiledBackground(graphics, this.screenWidth() - 4, 0, this.visibleRange.trackLength, this.visibleRange.step, this.visibleRange.thumbTop);
                }
            }
            catch (final Exception e) {
                // Clears the loaded flag, stops the owner task, cancels the network request and
                // falls back to the current screen, or resets if there is none.
                MainController.isDataLoaded = false;
              
                if (this.owner != null) {
                    this.owner.running = false;
                    this.owner = null;
                }
                System.gc();
                Runtime.getRuntime().gc();
                MainController.getInstance().getNetworkTask().cancel();
                MainController.getInstance().getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);
                if (MainController.getInstance().currentScreen != null) {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
                }                
                else {
                    MainController.getInstance().resetScreen();
                }
            }
            // Cleared even after a failure, so the error path is not re-entered on every frame.
            this.needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }
    
    /**
     * All drawing happens in render, so this draws nothing.
     */
    public final void paint(final Graphics graphics) {
    }
    
    public final void loadData(final InputStream inputStream) {
        MainController.getInstance().ticker.clear();
        // Ticker labels and cached images from the previous screen are released before parsing a
        // new response.
        MainController.getInstance().getImageCache().recycle();
        try {
            final DataReader reader = new DataReader();
            // Status 1 means a list follows; any other value means an error record follows.
            final int status = reader.readInt(inputStream);
            readResponse: {
                if (status == 1) {
                    // Then count title/body string pairs. A count of zero or less leaves an empty
                    // list.
                    final int count = reader.readInt(inputStream);
                    this.items = new Vector();
                    for (int i = 0; i < count; ++i) {
                        final BluetoothInfo bluetoothInfo = new BluetoothInfo(this);
                        bluetoothInfo.title = reader.readString(inputStream);
						bluetoothInfo.body = reader.readString(inputStream);
                        this.items.addElement(bluetoothInfo);
                    }
                    // A new list always opens with the first entry highlighted.
                    this.selectedIndex = 0;
                    // The list is shown only while the owner task is still running. A response
                    // that arrives after cancel is parsed but not shown.
                    if (this.owner != null && this.owner.running) {
                        int n = 0;
                        MainController.getInstance().canvas.showScreen(this, n);
                    }
                }
                else {
                    // An error record holds a code, title and message, plus one extra string for
                    // codes 12 and 22.
                    final int code = reader.readInt(inputStream);
                    final String title = reader.readString(inputStream);
                    final String message = reader.readString(inputStream);
                    
                    if (code == 12) {
                        // Code 12 carries a URL kept in MainController.pendingUrl.
                        MainController.pendingUrl = reader.readString(inputStream);
                    }
                    else if (code == 22) {
                        // Code 22 carries text for the canvas's status line.
                        MainController.getInstance().canvas.statusText = reader.readString(inputStream);
                    }
                    if (this.owner != null) {
                        this.owner.running = false;
                        // Zeroing lastTimestamp alongside stopping the owner matches what cancel()
                        // does.
                        MainController.getInstance().lastTimestamp=0x00L;
                        this.owner = null;
                    }
                    // The server's own code, title and message are shown, unlike the fixed code-5
                    // text used for parse failures.
                    MainController.getInstance().getSettingsState().showMessage(code, title, message, true);
                    if (MainController.getInstance().currentScreen != null) {
                        int n = 0;
                        MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, n);
                        // Skips resetScreen once the current screen has been shown.
                        break readResponse;
                    }
                    MainController.getInstance().resetScreen();
                }
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
        catch (final Exception e) {
            // Reached on stream or parse errors, including a stream cut off partway through the
            // items.
            MainController.isDataLoaded = false;           
            if (this.owner != null) {
                this.owner.running = false;
                this.owner = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getNetworkTask().cancel();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);
            if (MainController.getInstance().currentScreen != null) {
                 MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
            }
            else {
                MainController.getInstance().resetScreen();
            }
        }
    }
    
    public final void handleResult(final RequestTask owner) {
        // Stored so loadData can tell whether the request is still wanted, and so cancel paths can
        // stop it.
        this.owner = owner;
    }
    
    
    /**
     * A held key's repeat is handled like a press. The needsRedraw guard drops it while the
     * previous move is still waiting to be drawn.
     */
    protected final void onKeyRepeated(final int n) {
        this.onKeyPressed(n);
    }
    
    public final void refreshCommands() {
        // Offers only the back command, with null passed in the first slot.
        MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
    }
    
   
    public final void cancel() {
        // Stops the owner so a response still in flight is parsed without being shown.
        if (this.owner != null) {
            this.owner.running = false;
            this.owner = null;
        }
        MainController.getInstance().lastTimestamp = 0x00L;
    }
    
   
    protected final void onPointerPressed(final int n, final int n2) {
        // Taps are ignored while a menu is open or a redraw is pending.
        if (!MainController.getInstance().canvas.inMenu && !this.needsRedraw) {
            final Image listingSeparator = MainController.getInstance().getImageCache().getListingSeparator();
            // The pointer y and height are shifted by the 5-pixel top margin. The highlighted row
            // is measured with its larger height, and its position is passed relative to the
            // window so the helper returns a row offset within the visible page.
            final int scrollPosition = GameCanvas.scrollPosition(n, n2 - 5, this.screenWidth(), this.screenHeight() - 5, this.rowHeight + 2 + listingSeparator.getHeight(), LoginScreen2.itemHeight + 2 + listingSeparator.getHeight(), (this.visibleRange != null) ? (this.selectedIndex - this.visibleRange.firstIndex) : this.selectedIndex, false);
            
            // Adds firstIndex to turn the page offset into an index into items.
            final int index = (this.visibleRange != null) ? (scrollPosition + this.visibleRange.firstIndex) : scrollPosition;
            // Tapping the highlighted entry only redraws it.
            if (index == this.selectedIndex) {
                this.needsRedraw = true;
                MainController.getInstance().canvas.refresh();
                return;
            }
            // Taps below the last entry are ignored.
            if (index < this.items.size()) {
                this.selectedIndex = index;
                this.needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        }
    }
    
    protected final void onPointerDragged(final int n, final int n2) {
       
    	// Drags scroll the list only while MainController.started is false.
    	if (!MainController.getInstance().started) {
            // Compares the two arguments with each other: when the second is smaller the window
            // scrolls back, provided it is not already at the first item.
            if (n2 < n) {
                if (!MainController.getInstance().started && this.visibleRange != null && this.visibleRange.firstIndex > 0) {
                    this.visibleRange.scrollUp();
                    this.needsRedraw = true;
                    MainController.getInstance().ticker.clear();
                    // The highlight is cleared because the highlighted entry may scroll out of the
                    // window.
                    this.selectedIndex = -1;
                    MainController.getInstance().canvas.refresh();
                }
            }
            else if (n2 > n && !MainController.getInstance().started && this.visibleRange != null && this.visibleRange.lastIndex < this.visibleRange.total) {
                this.visibleRange.scrollDown();
                this.needsRedraw = true;
                MainController.getInstance().ticker.clear();
                this.selectedIndex = -1;
                MainController.getInstance().canvas.refresh();
            }
        }
    }
}
