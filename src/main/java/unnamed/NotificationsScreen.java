/*
 * Shows a paged list of notifications read from a binary stream, lets the user move a highlight
 * through it with keys or taps, and offers a pop-up menu to open a notification, go to messages,
 * or fetch the next or previous page. loadData fills the list and the page totals. render builds a
 * Pager from the list size and draws only the rows inside it, and the key and pointer handlers
 * move selectedIndex and scroll that Pager. The controller's started flag marks the pop-up as open
 * and switches input between menuIndex and the list. performAction saves the current page and list
 * before each request so cancel can restore them.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NotificationsScreen extends BaseScreen implements DataListener
{
    /**
     * Notification records from the latest loadData, in stream order; selectedIndex indexes into
     * this list.
     */
    private Vector notifications = null;
    /**
     * Copy of the list reference taken by performAction; cancel puts it back when a page request
     * is dropped.
     */
    private Vector savedNotifications = null;
    /**
     * Visible window over the list. It is set to null whenever the list or layout changes, and the
     * next render builds a new one from the current size and height.
     */
    private Pager pageWindow = null;
    /**
     * Request task passed in by handleResult. Every exit path stops it by clearing its running
     * flag and then this reference.
     */
    private RequestTask loader = null;
    /**
     * Pop-up menu entries, built only by refreshCommands when there is more than one page.
     */
    private String[] menuLabels = null;
    /**
     * count is the total read from the stream and decides whether the empty message shows; top is
     * the running y position while render lays out rows.
     */
    private int count, top = 5;
    private int leftX = 0;
    private int selectedIndex = 0;
    private int menuIndex = 0;
    /**
     * Current page, starting at 1; savedPage holds the page from before a request and stays -1
     * until performAction first runs.
     */
    private int page = 1;
    private int savedPage = -1;
    private int pageCount;
    /**
     * Static, so it is shared across instances; while it is set, okCommand clears it instead of
     * dropping the pager.
     */
    public static boolean menuOpen = false;
    
    public NotificationsScreen() 
    {
        super.title = "Notifications";
    }

    /**
     * Picks the soft keys and the menu entries from the page position. With pageCount 3, page 1
     * offers Next, page 3 offers Previous, and page 2 offers both in that order. With a single
     * page there is no pop-up menu, and the left key is select only when count is above zero.
     */
    public void refreshCommands(){
        if(pageCount>1){
            if(page==1){
                menuLabels = new String[]{"Open Notification","Open Messages","Next"};
            }else if(page==pageCount){

                menuLabels = new String[]{"Open Notification","Open Messages","Previous"};
            }else{
                menuLabels = new String[]{"Open Notification","Open Messages","Next","Previous"};
            }
            // While the pop-up is open the keys confirm or close it; otherwise the left key opens
            // it.
            if(MainController.getInstance().started){
                MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand,
                    MainController.getInstance().cancelCommand, true); 
            }else{
                MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand,
                    MainController.getInstance().backCommand, true);
            }
        } else{
            if(count>0){
                MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand,
                    MainController.getInstance().backCommand, true);
            }else{
                MainController.getInstance().canvas.setCommands(null,
                    MainController.getInstance().backCommand, true);
            }
        }
    }

    protected void onKeyPressed(final int n){
        // Key input is ignored while a dialog is up, a network request is busy, or a redraw is
        // still pending.
        if(MainController.getInstance().canvas.inMenu == true || MainController.getInstance().getNetworkTask().busy == true || super.needsRedraw == true) {
            return;
        }
        switch (MainController.getInstance().canvas.getGameAction(n)){
            case Canvas.FIRE:{
                // FIRE runs the highlighted pop-up entry when the menu is open, and otherwise
                // opens the highlighted notification.
                if(MainController.getInstance().started){
                    super.needsRedraw = true;
                    MainController.getInstance().started = false;
                    performAction();
                } else{
                    if(notifications != null && !notifications.isEmpty()) {
                        openNotification();

                    }
                }
            }
            break;
            case Canvas.UP:{
                if(MainController.getInstance().started) {
                    if(menuIndex>0){
                        menuIndex--;
                        MainController.getInstance().canvas.refresh();
                        return;
                    }
                } else {
                    if(selectedIndex > 0){
                        --selectedIndex;
                        // Moving above the first visible row scrolls the window up by one step, so
                        // the highlight stays on screen.
                        if(pageWindow != null && selectedIndex < pageWindow.firstIndex){
                            pageWindow.scrollUp();
                        }
                        super.needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                        return;
                    }
                }
            }
            break;
            case Canvas.DOWN:{
                if(MainController.getInstance().started) {
                    if(menuIndex<menuLabels.length-1){
                        menuIndex++;
                        MainController.getInstance().canvas.refresh();
                        return;
                    }
                } else {
                    if(pageWindow != null && selectedIndex < pageWindow.total - 1){
                        ++selectedIndex;
                            // lastIndex is exclusive, so the window scrolls only once the
                            // highlight moves past the last drawn row, and only if the list is
                            // longer than one view.
                            if(selectedIndex >= pageWindow.lastIndex - 1){
                                if(pageWindow.scrollable){
                                    if(selectedIndex >= pageWindow.lastIndex){
                                        pageWindow.scrollDown();
                                    }
                                }
                            }
                        super.needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                        return;
                    }
                }
            }
            break;
        }
    }
    
    /**
     * Opens the comments for the highlighted notification. It marks the notification read, copies
     * its fields into a TeamInfo for the config store, makes this screen the return target, and
     * requests the comment list for its match and innings starting at comment id 1. A negative
     * selectedIndex, which a drag scroll sets, means nothing is highlighted, so the method
     * returns.
     */
    private void openNotification() {
        if(selectedIndex < 0){
            return;
        }
        Notification notification = (Notification)notifications.elementAt(selectedIndex);
        notification.read = true;
        TeamInfo detail = new TeamInfo();
        detail.country = notification.postedOn;
        detail.name  = notification.name;
        detail.code  = notification.code;
        detail.count = notification.count;
        MainController.getInstance().getConfigStore().setComment(detail, notification.matchId, notification.inningsId);
        MainController.getInstance().getConfigStore().returnScreen = this;
        
        // These controller-wide fields pass the notification's count, innings id and match id on
        // to the comment screens.
        MainController.getInstance().selectedIndex = notification.count;
        MainController.getInstance().pageIndex = notification.inningsId;
        MainController.getInstance().title = "" + notification.matchId;
        // Dropping the window makes render rebuild it when the user comes back.
        pageWindow = null;
        MainController.getInstance().getConfigStore();
        int matchId=notification.matchId;
                int inningsId=notification.inningsId;
                String commentId = "1";
                String count="" + notification.count;
                int i=-1;
        ApiRequests.requestCommentsList(MainController.getInstance().getConfigStore(), matchId, inningsId,commentId, count,i);
        selectedIndex = 0;
    }
    
    protected void onKeyRepeated(int keyCode) {
    }
    
    protected final void onCommand(final AppCommand command) 
    {
        if(command == MainController.getInstance().menuCommand){
            super.needsRedraw = true;
            MainController.getInstance().started = true;
            MainController.getInstance().canvas.refresh();
        } else if(command == MainController.getInstance().selectCommand) {
            super.needsRedraw = true;
            MainController.getInstance().started = false;
            performAction();
        } else if(command == MainController.getInstance().backCommand) {

            // Back goes to the main menu and tears down this screen's state. It stops any loader,
            // empties the list and requests garbage collection, so the next visit starts from a
            // fresh load.
            MainController.getInstance().getImageStore().reset();
            MainController.getInstance().ticker.reset();
            MainController.getInstance().canvas.showScreen(MainController.getInstance().menuModel, 0);
            pageWindow = null;
            selectedIndex = 0;
            MainController.getInstance().menuModel.selectedIndex = 0;
            
            if(loader != null){
                loader.running = false;
                loader = null;
            }
            if(notifications != null){
                notifications.removeAllElements();
            }
            notifications = null;
            MainController.getInstance().splashScreen = null;
            System.gc();
            Runtime.getRuntime().gc();
        } else if(command == MainController.getInstance().okCommand) {
            // OK dismisses a dialog. If menuOpen was set it is only cleared; otherwise the pager
            // is dropped so render rebuilds it.
            selectedIndex = 0;
            menuIndex = 0;
            if(menuOpen){
                menuOpen = !menuOpen;
            }else{
                pageWindow = null;
            }
            MainController.getInstance().canvas.inMenu = false;
        } else if(command == MainController.getInstance().cancelCommand) {
            // Cancel closes the pop-up first, then a dialog. Only when neither is open does it
            // stop the loader and cancel the network task.
            if(MainController.getInstance().started) {
                super.needsRedraw = true;
                MainController.getInstance().started = false;
                MainController.getInstance().canvas.refresh();
            }else if(MainController.getInstance().canvas.inMenu){
                MainController.getInstance().canvas.inMenu = false;
                // The extra request is made only when the alert type is 12 and fallbackUrl equals
                // that exact literal.
                if(MainController.getInstance().getSettingsState().alertType == 12 && MainController.fallbackUrl.equals("vchecked")){
                       ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel); 
                }
                super.needsRedraw = true; 
            }else {
                if(loader != null){
                    loader.running = false;
                    loader = null;
                }
                MainController.getInstance().getNetworkTask().cancel();
            }
        } else if(command == MainController.getInstance().updateCommand){
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().exitApp();
        }
    }
    
    /**
     * Rows that fit at 32 pixels each; a height of 320 gives 10.
     */
    public int getRowCount() {
        return super.getHeight() / 32;
    }
    
    protected final Image render(final Graphics graphics) 
    {
        // Drawing happens only when needsRedraw is set, which is then cleared; otherwise the
        // previous frame's canvas image is returned unchanged.
        if(super.needsRedraw) {
            MainController.drawBackground(graphics);
            final Fonts plain = Fonts.getTahomaFont();
            final Fonts bold = Fonts.getTahomaBoldFont();
            super.needsRedraw = false;
            top = 6;
            final ImageCache images = MainController.getInstance().getImageCache();
            leftX = 14;
            
            // The empty message depends on the total read from the stream, not on the size of the
            // list.
            if(count == 0){
                Fonts.current = bold;
                Fonts.current.setStyle(0);
                TextUtil.drawText("No notifications have been posted yet.",leftX,top+2,graphics);
            } else{
                if(pageWindow == null) {
                    // Rows per view is the usable height divided by the row pitch. For example, a
                    // height of 300 with a 2-pixel separator gives 294 / 41 = 7 rows.
                    pageWindow = new Pager(notifications.size(), getHeight()-6, (getHeight()-6)/(32 + 5 + images.getListingSeparator().getHeight() + 2));
                }
                for (int indice = pageWindow.firstIndex; indice < pageWindow.lastIndex; indice++) {
                    Notification notification = (Notification)notifications.elementAt(indice);
                    final int rowTop = top;
                    
                    // The highlighted row hands its message to the controller's ticker as a label
                    // instead of drawing it directly, and gets a 32-pixel-high outline. Other rows
                    // draw the message as plain text.
                    if(indice == selectedIndex){
                        int y;
                        Fonts.current = bold;
                        Fonts.current.setStyle(0);
                        y = rowTop+2;
                        TextUtil.drawText("Posted On:   ", leftX, y, graphics);
                        Fonts.current = plain;
                        Fonts.current.setStyle(0);
                        TextUtil.drawText(notification.postedOn, leftX+3+bold.measureText("Posted On:    "),y+1, graphics);
                        int messageY = rowTop+(bold.getHeight()+2);
                        MainController.getInstance().ticker.reset();
                        // Unread notifications use the bold font and read ones the plain font.
                        if (notification.read) {
                            Fonts.current = plain;
                        } else {
                            Fonts.current = bold;
                        }
                        TextLabel label = new TextLabel(notification.message, leftX, messageY+2 + MainController.yOffset, this.getWidth()-10-leftX, Fonts.current.getHeight()+2, Fonts.current, 0, (byte)0);
                        MainController.getInstance().ticker.add(label);
                        MainController.getInstance().ticker.start();
                        graphics.setColor(0x52C9FF);
                        graphics.drawRect(leftX-2, rowTop, this.getWidth()-8-leftX, 32);
                    } else {
                        Fonts.current = bold;
                        Fonts.current.setStyle(0);
                        TextUtil.drawText("Posted On:   ", leftX, rowTop+2, graphics);
                        Fonts.current = plain;
                        Fonts.current.setStyle(0);
                        TextUtil.drawText(notification.postedOn,leftX+3+bold.measureText("Posted On:    "),rowTop+3,graphics);
                        int messageY = rowTop + (bold.getHeight()+2);
                        if(notification.read) {
                            Fonts.current = plain;
                        } else {
                            Fonts.current = bold;
                        }
                        
                        TextUtil.drawText(notification.message, leftX, messageY+2, graphics);
                    }
                    
                    // Each row advances 37 pixels plus the separator height plus 2. This is the
                    // same pitch the Pager and the tap handler use, so a 2-pixel separator gives
                    // 41.
                    top += 32+5;
                    graphics.drawImage(images.getListingSeparator(), (getWidth()-images.getListingSeparator().getWidth())/2, top, 0);
                    top += images.getListingSeparator().getHeight() + 2;
                }
            }
            // The scroll track at the right edge is drawn only when the list is longer than one
            // view, using the Pager's track length and step.
            if(pageWindow != null && pageWindow.scrollable) {
                MainController.getInstance().drawTiledBackground(graphics, getWidth() - 4, 0, pageWindow.trackLength, pageWindow.step, pageWindow.trackLength);
            }
        }
        return MainController.getInstance().canvas.screenImage;
    }
    
    /**
     * Parses one page from the stream. A leading int above zero means success and gives the number
     * of records that follow. Next come the total count, the page count, and then each record's
     * match id, innings id and count followed by four strings in fixed order. Zero or less means
     * an error record of code, title and message, which is shown before the screen resets.
     */
    public void loadData(final InputStream inputStream) {
        
        try{
        
            final DataReader reader = new DataReader();
            // This local count shadows the field, so the total is stored through this.count.
            final int count = reader.readInt(inputStream);
            if(count > 0) {
                this.count = reader.readInt(inputStream);
                pageCount = reader.readInt(inputStream);
                // A new Vector replaces the old list, so savedNotifications still points at the
                // previous page.
                notifications = new Vector();
                notifications.removeAllElements();
                for (int i = 0; i < count; ++i) {
                    final Notification notification = new Notification();
                    notification.matchId = reader.readInt(inputStream);
                    notification.inningsId = reader.readInt(inputStream);
                    notification.count = reader.readInt(inputStream);
                    notification.code = reader.readString(inputStream);
                    notification.name = reader.readString(inputStream);
                    notification.message = reader.readString(inputStream);
                    notification.postedOn = reader.readString(inputStream);
                    notifications.addElement(notification);
                }
                // The screen is shown only while the task that delivered this data is still
                // running; with a stopped or cleared loader the current screen stays.
                if(loader != null && loader.running) {
                    MainController.getInstance().canvas.showScreen(this, 0);
                    MainController.getInstance().getImageStore().reset();
                }
            } else {
                final int errorCode = reader.readInt(inputStream);
                final String title = reader.readString(inputStream);
                final String message = reader.readString(inputStream);
                MainController.getInstance().getSettingsState().showMessage(errorCode, title, message, true);
                MainController.getInstance().resetScreen();
                if(loader != null) {
                    loader.running = false;
                    loader = null;
                }
            }
        }catch (IOException e)
        {
            // A failed or cut-short read stops the loader, shows a general notice and resets the
            // screen.
            if(loader != null){
                loader.running = false;
                loader = null;
            }
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Notifications are not available. Please retry later.", true);
            MainController.getInstance().resetScreen();
            System.gc();
            Runtime.getRuntime().gc();
        }
    }
    
    /**
     * Receives the task that fetches this screen's data. Keeping it lets loadData check that the
     * task still runs, and lets the back, cancel and page paths stop it.
     */
    public void handleResult(final RequestTask loader) {
        this.loader = loader;
    }
    /**
     * Runs the highlighted pop-up entry after closing the pop-up. Before any request it saves the
     * page and the list so cancel can put them back, and it stops the current loader.
     */
    private void performAction() {
        MainController.getInstance().started = false;
        super.needsRedraw = true;
        MainController.getInstance().canvas.refresh();
        MainController.getInstance().ticker.reset();
        pageWindow = null;
        savedPage = page;
        savedNotifications = notifications;
        
        if(loader != null){
            MainController.getInstance().lastTimestamp = System.currentTimeMillis();
            loader.running = false;
            loader = null;
        }
        // On the last page the labels are Open Notification, Open Messages, Previous, so index 2
        // means Previous there. Moving it to 3 lets one switch handle both layouts, with case 2 as
        // Next and case 3 as Previous.
        if(menuIndex==2 && menuLabels[menuIndex].indexOf("Previous")!=-1){
            menuIndex++;
        }
        switch (menuIndex){
            case 0:{
                openNotification();
                break;
            }
            case 1:{
                if(selectedIndex < 0){
                    break;
                }
                Notification notification = (Notification)notifications.elementAt(selectedIndex);
                notification.read = true;
                ApiRequests.requestNotificationMessages(MainController.getInstance().getUpdateScreen(), 1);
                menuIndex = 0;
                break;
            }
            case 2:{
                // On the last page, Next steps back a page instead of going past pageCount.
                if(page==pageCount){
                    page--;
                } else{
                    page++;
                }
                // The page size sent with the request is the screen height divided by 32, the same
                // value getRowCount gives.
                ApiRequests.requestCommentsNotification(this, page, this.getHeight()/32);
                menuIndex = 0;
                break;
            }
            case 3:{
                page--;
                ApiRequests.requestCommentsNotification(this, page, this.getHeight()/32);
                menuIndex = 0;
                break;
            }
        }
        // The highlight returns to the first row after any action.
        selectedIndex = 0;
    }
    /**
     * Draws the pop-up menu over the rendered list while it is open, with menuIndex highlighted.
     */
    public void paint(Graphics g){
        if( MainController.getInstance().started ){
            MainController.getInstance().drawMenuBox( g, menuLabels, getOffsetX(), menuIndex );
        }
    }
    /**
     * Undoes a dropped page request. It stops the loader, clears lastTimestamp, and restores the
     * page number and list that performAction saved, so the previous page stays on screen.
     */
    public void cancel(){
        if(loader != null){
            loader.running = false;
            loader = null;
        }
        pageWindow = null;
        selectedIndex = 0;
        MainController.getInstance().lastTimestamp = 0;
        if(savedPage != -1){
            page = savedPage;
        }
        if(savedNotifications != null){
            notifications = savedNotifications;
        }
        MainController.getInstance().splashScreen = null;
        System.gc();
        Runtime.getRuntime().gc();
    }
    
    /**
     * Taps follow the same split as keys. With the pop-up open, a tap in the menu area picks an
     * entry, a tap on the entry already picked runs it, and a tap outside closes the pop-up.
     * Otherwise a tap highlights a row, and a tap on the highlighted row opens it.
     */
    protected final void onPointerPressed(int x, int y) {
        if( MainController.getInstance().canvas.inMenu == true || super.needsRedraw == true ) return;
        if( MainController.getInstance().started ){
            if( y > MainController.getInstance().getPanelTop() && x < MainController.getInstance().getMenuWidth() + 10 ){
                int index = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuBoxHeight(), MainController.getInstance().getMenuRowHeight() + 5, MainController.getInstance().getMenuRowHeight() + 5, menuIndex, true);
                if( menuIndex != index ){
                    if( index < menuLabels.length ){
                        menuIndex = index;
                        super.needsRedraw = true;
                        getCanvas().refresh();
                    }
                    return;
                }
                performAction();
            }else{
                MainController.getInstance().started = false;
                super.needsRedraw = true;
                getCanvas().refresh();
            }
        }else{
            ImageCache images = MainController.getInstance().imageCache;
            if(pageWindow == null){
                return;
            }
            // The row under the tap is found with the same 39-plus-separator pitch render uses;
            // adding firstIndex turns the position in the window into a list index.
            int index = GameCanvas.scrollPosition(x, y - 1, getWidth(), getHeight() - 1, 39 + images.getListingSeparator().getHeight(), 39 + images.getListingSeparator().getHeight(), selectedIndex, false);
            if(pageWindow != null){
                index += pageWindow.firstIndex;
            }
            if( index == selectedIndex ){
                openNotification();
                return;
            }else if( index < pageWindow.lastIndex ){
                selectedIndex = index;
                super.needsRedraw = true;
                getCanvas().refresh();
            }
            
        }
    }
    
    /**
     * While the pop-up is closed, scrolls the list one window step per drag event, choosing the
     * direction by comparing the drag point's y with its x. Scrolling sets selectedIndex to -1,
     * which openNotification treats as nothing highlighted.
     */
    protected final void onPointerDragged(int x, int y){
        if( MainController.getInstance().started == false  ){
            if( y < x ) {
                if( MainController.getInstance().started == false ){
                    // Scrolling up stops at the first row, and scrolling down stops at the end of
                    // the list.
                    if(pageWindow != null && pageWindow.firstIndex > 0){
                        pageWindow.scrollUp();
                        MainController.getInstance().ticker.reset();
                        selectedIndex = -1;
                        super.needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                    }
                }
            } else if( y > x ) {
                if( MainController.getInstance().started == false ){
                    if(pageWindow != null && pageWindow.lastIndex < pageWindow.total){
                        pageWindow.scrollDown();
                        MainController.getInstance().ticker.reset();
                        selectedIndex = -1;
                        super.needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                    }
                }
            }
        }
    }

}
