/*
 * Shows one page of comment records for a forum topic and lets the user page through them,
 * refresh, add a comment or open one. loadData parses a network response into TeamInfo records
 * plus page metadata, and render lays out the visible ones through a Pager that it builds on
 * demand; the key and pointer handlers move that Pager's window along with selectedIndex. A popup
 * menu is open while MainController.started is true, and its entries run through
 * executeMenuAction, which saves the page and list for cancel, abandons any pending request and
 * sends the new one. A successful response is accepted only while the RequestTask passed to
 * handleResult is still marked running.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import com.rennevan.autumn.main.MainController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommentScreen extends BaseScreen
        implements DataListener {

    /**
     * Records of the current page as TeamInfo objects, replaced as a whole by each accepted
     * response; null before the first load and after Back or a failed load.
     */
    private Vector comments;

    /**
     * Snapshot of comments taken by executeMenuAction before a new request, put back by cancel if
     * that request is abandoned.
     */
    private Vector savedComments;

    /**
     * Visible window over comments. render rebuilds it when it is null, so each path that changes
     * the list or the layout sets it to null so the window matches the new size.
     */
    private Pager scroller;

    /**
     * Total reported by the server, not the size of comments; zero makes render show the empty
     * text and stops taps from selecting rows.
     */
    private int commentCount;

    /**
     * Task handed over by handleResult. loadData accepts records only while it is non-null and
     * running, and each path that abandons it sets running to false before dropping it.
     */
    private RequestTask pendingRequest;

    /**
     * One-based page number sent with the refresh, next and previous requests.
     */
    private int pageNumber;

    /**
     * Page number saved by executeMenuAction for cancel to restore; -1 means there is nothing to
     * restore.
     */
    private int savedPageNumber;

    /**
     * Page total from the server; above 1 it adds Next and/or Previous to the menu.
     */
    int pageCount;
    public int forumId;
    public int topicId;
    public BaseScreen returnScreen;

    /**
     * Height of one record row, not counting the separator; set once in the constructor.
     */
    private int rowHeight;

    /**
     * Left margin for row text; render sets it to 5 on each full redraw.
     */
    private int textX;

    /**
     * Index into comments of the highlighted record, counted from the start of the page rather
     * than the window; -1 after a drag scroll means no row is selected.
     */
    private int selectedIndex;

    /**
     * Highlighted entry of menuItems while the popup is open; reset to 0 after each action.
     */
    private int menuIndex;

    private String[] menuItems;
    /**
     * Text appended to the heading, taken from each accepted response.
     */
    private String notification;

    public CommentScreen() {
        savedComments = null;
        scroller = null;
        commentCount = 0;
        textX = 0;
        selectedIndex = 0;
        menuIndex = 0;
        menuItems = null;
        pageNumber = 1;
        savedPageNumber = -1;
        pageCount = 0;
        // Two Impact-height lines (title and body space) plus one regular line for the reply bar
        // plus 9 pixels of padding; with a 20-pixel Impact font and a 14-pixel regular font this
        // gives 40 + 14 + 9 = 63.
        rowHeight = (Fonts.getImpactFont().getHeight() << 1) + Fonts.getRegular().getHeight() + 9;
        comments = null;
        pendingRequest = null;
        notification = "";
        title = "Comments";
    }

    /**
     * Rebuilds menuItems from the page position and sets the soft keys. With several pages, the
     * first page gets Next only, the last page Previous only and any page in between gets both, so
     * Next or Previous always sits at index 3, which executeMenuAction relies on. With one page,
     * Open Comment appears only when commentCount is above zero. While the popup is open the soft
     * keys are select and cancel; otherwise they are menu and back.
     */
    public final void refreshCommands() {
        if (pageCount > 1) {
            if (pageNumber == 1) {
                menuItems = (new String[]{"Refresh", "Add Comment", "Open Comment", "Next"});
            } else if (pageNumber == pageCount) {
                menuItems = (new String[]{"Refresh", "Add Comment", "Open Comment", "Previous"});
            } else {
                menuItems = (new String[]{"Refresh", "Add Comment", "Open Comment", "Next", "Previous"});
            }
            if (MainController.getInstance().started) {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
                return;
            }
            MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
        } else {
            if (commentCount > 0) {
                menuItems = (new String[]{"Refresh", "Add Comment", "Open Comment"});
            } else {
                menuItems = (new String[]{"Refresh", "Add Comment"});
            }
            if (MainController.getInstance().started) {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
                return;
            }
            MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
        }
    }

    /**
     * Keys are ignored while a dialog is up or the network task is busy. UP and DOWN move
     * menuIndex while the popup is open and otherwise move selectedIndex, scrolling the pager one
     * step when the selection leaves the visible window.
     */
    protected final void onKeyPressed(int gameAction) {
        if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy) {
            return;
        }
        switch (MainController.getInstance().canvas.getGameAction(gameAction)) {
            case Canvas.UP:
                if (MainController.getInstance().started) {
                    if (menuIndex > 0) {
                        menuIndex--;
                        MainController.getInstance().canvas.refresh();
                    }
                    return;
                }
                if (selectedIndex > 0) {
                    selectedIndex--;
                    // firstIndex is the first drawn row, so stepping above it moves the window
                    // back to keep the selection visible.
                    if (scroller != null && selectedIndex < scroller.firstIndex) {
                        scroller.retreat();
                    }
                    needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
                return;

            case Canvas.DOWN:
                if (MainController.getInstance().started) {
                    if (menuIndex < menuItems.length - 1) {
                        menuIndex++;
                        MainController.getInstance().canvas.refresh();
                    }
                    return;
                }
                // The selection stops at total - 1, the last record of the page. With no pager
                // yet, nothing has been drawn and DOWN does nothing.
                if (scroller != null && selectedIndex < scroller.total - 1) {
                    selectedIndex++;
                    // lastIndex is exclusive in render's loop, so the window advances only once
                    // the selection reaches the first undrawn row and the list is scrollable; the
                    // third test already implies the first.
                    if (selectedIndex >= scroller.lastIndex - 1 && scroller.scrollable && selectedIndex >= scroller.lastIndex) {
                        scroller.advance();
                    }
                    needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                    return;
                }
                break;
            case Canvas.FIRE:
                // With the popup open, FIRE runs the highlighted action; otherwise it opens the
                // selected comment, but only if the page has any comments.
                if (MainController.getInstance().started) {
                    needsRedraw = true;
                    MainController.getInstance().started = false;
                    executeMenuAction();
                } else if (comments != null && !comments.isEmpty()) {
                    replyToComment();
                }
                break;
            default:
                break;
        }
    }

    protected final void onKeyRepeated(int keyCode) {
    }

    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().menuCommand) {
            needsRedraw = true;
            MainController.getInstance().started = true;
            getCanvas().refresh();
            return;
        }
        if (command == MainController.getInstance().selectCommand) {
            needsRedraw = true;
            MainController.getInstance().started = false;
            executeMenuAction();
            return;
        }
        if (command == MainController.getInstance().backCommand) {
            // The selected title scrolls in the ticker, so the ticker has to stop before another
            // screen takes over.
            MainController.getInstance().ticker.stop();
            // A live match is returned to through showScorecard rather than by showing
            // returnScreen directly; for commentary, returnScreen is shown and showCommentary is
            // then also called.
            if (returnScreen instanceof LiveMatchScreen) {
                MainController.getInstance().showScorecard();
            } else {
                MainController.getInstance().canvas.showScreen(returnScreen, 0);
                if (returnScreen instanceof CommentaryScreen) {
                    MainController.getInstance().showCommentary();
                }
            }
            // Everything is reset so the next visit starts on page 1 with no list; marking the
            // task not running makes loadData drop any response that still arrives.
            scroller = null;
            selectedIndex = 0;
            if (pendingRequest != null) {
                pendingRequest.running = false;
                pendingRequest = null;
            }
            if (comments != null) {
                comments.removeAllElements();
            }
            comments = null;
            MainController.getInstance().selectedIndex = -1;
            MainController.getInstance().pageIndex = 1;
            pageNumber = 1;
            savedPageNumber = -1;
            pageCount = 0;
            MainController.getInstance().homeScreen = null;
            return;
        }
        if (command == MainController.getInstance().okCommand) {
            // After a dialog closes, the view restarts at the first record with a fresh pager.
            selectedIndex = 0;
            menuIndex = 0;
            scroller = null;
            MainController.getInstance().canvas.inMenu = false;
            needsRedraw = true;
            getCanvas().refresh();
            return;
        }
        if (command == MainController.getInstance().cancelCommand) {
            if (MainController.getInstance().started) {
                needsRedraw = true;
                MainController.getInstance().started = false;
                MainController.getInstance().canvas.refresh();
                return;
            }
            // With neither the popup nor a dialog open, cancel abandons the request in flight and
            // stops the network task.
            if (!MainController.getInstance().canvas.inMenu) {
                if (pendingRequest != null) {
                    pendingRequest.running = false;
                    pendingRequest = null;
                }
                MainController.getInstance().getNetworkTask().cancel();
                return;
            }
            MainController.getInstance().canvas.inMenu = false;
            if (MainController.getInstance().getSettingsState().alertType == 12 && MainController.fallbackUrl.equals("vchecked")) {
                ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
                return;
            }
        } else if (command == MainController.getInstance().updateCommand) {
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().exitApp();
        }
    }

    /**
     * Calculate how many rows of comments can be displayed on screen
     */
    public final int getVisibleRowCount() {
        // Integer division gives whole rows; for example, a height of 300 and a rowHeight of 63
        // give 4. This is the page size sent with each list request, while render sizes its pager
        // separately from the space below the heading and the separator height.
        return getHeight() / rowHeight;
    }

    /**
     * Draw comment data.
     */
    protected final Image render(Graphics g) {
        // Draws only when needsRedraw is set and otherwise returns the canvas image unchanged; the
        // flag is cleared before drawing starts.
        if (needsRedraw) {
            MainController.drawBackground(g);
            CommentScreen commentScreen = this;
            Fonts smallFont = Fonts.getSmall();
            smallFont.setStyle(0);
            Fonts regularFont = Fonts.getRegular();
            regularFont.setStyle(0);
            Fonts largeFont = Fonts.getImpactFont();
            largeFont.setStyle(0);
            int regularHeight = regularFont.getHeight();
            int largeHeight = largeFont.getHeight();
            ImageCache imageCache = MainController.getInstance().getImageCache();
            needsRedraw = false;
            textX = 5;
            // The heading is a black band one regular line plus 5 pixels high, with the
            // notification text centred in bold.
            int headingHeight = Fonts.getRegular().getHeight() + 5;
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), headingHeight);
            Fonts.current = Fonts.getRegular();
            Fonts.current.setStyle(1);
            String headingText = "Notifications:  ";
            if (notification != null) {
                headingText = new StringBuffer().append(headingText).append(notification).toString();
            }
            TextUtil.drawText(headingText, (getWidth() - Fonts.current.stringWidth(headingText)) / 2, 2, g);
            int yPos = headingHeight + 2;
            // commentCount, not the list size, decides the empty case; no pager is built and the
            // ticker is left as it is.
            if (commentCount == 0) {
                Fonts.current = regularFont;
                regularFont.setStyle(0);
                TextUtil.drawText("No Comments have been posted yet.", textX, yPos + 2, g);
                return MainController.getInstance().canvas.screenImage;
            }

            // Rows per screen come from the space below the heading divided by one row plus its
            // separator; for example, a height of 320, a heading of 19, a rowHeight of 63 and a
            // 2-pixel separator give 301 / 65 = 4 rows.
            if (scroller == null) {
                scroller = new Pager(comments.size(), getHeight() - headingHeight, (getHeight() - headingHeight) / (rowHeight + imageCache.getListingSeparator().getHeight()));
            }
            // Each redraw stops the ticker before the selected title is added to it again.
            MainController.getInstance().ticker.stop();

            for (int index = scroller.firstIndex; index < scroller.lastIndex; index++) {
                TeamInfo teamInfo = (TeamInfo) comments.elementAt(index);
                int currentY = yPos;
                if (index == selectedIndex) {
                    Fonts.current = largeFont;
                    largeFont.setStyle(0);
                    // The selected comment's title scrolls in the ticker instead of being clipped
                    TextLabel label = new TextLabel(teamInfo.code, 5, yPos + MainController.yOffset, getWidth() - regularFont.stringWidth(teamInfo.country) - 20, Fonts.current.getHeight() + 2, Fonts.current, 0, (byte) 1);
                    MainController.getInstance().ticker.add(label);
                    MainController.getInstance().ticker.start();
                    Fonts.current = regularFont;
                    regularFont.setStyle(0);
                    // The right-hand text is right-aligned 10 pixels from the edge, and the
                    // scrolling title label is narrowed by that text's width plus 20 so the two do
                    // not overlap.
                    TextUtil.drawText(teamInfo.country, getWidth() - regularFont.stringWidth(teamInfo.country) - 10, currentY + 5, g);
                    String[] wrappedText = TextUtil.wrapText(teamInfo.name, regularFont, getWidth() - 10);
                    // Only the first wrapped line of the body is drawn, followed by "..." when the
                    // body wraps to more lines, so every row keeps a fixed height.
                    if (wrappedText != null && wrappedText.length > 1) {
                        TextUtil.drawText(new StringBuffer().append(wrappedText[0]).append("...").toString(), commentScreen.textX, currentY + largeHeight + 5, g);
                    } else {
                        TextUtil.drawText(teamInfo.name, commentScreen.textX, currentY + largeHeight + 5, g);
                    }
                    // currentY moves past the title and body lines, two Impact heights plus 2, to
                    // where the reply bar starts.
                    currentY += (largeHeight << 1) + 2;
                    // The selected row's reply bar is dark blue with bold regular text; unselected
                    // rows use a pale bar and the small font.
                    g.setColor(0x3b5998);
                    g.fillRect(0, currentY + 2, getWidth(), regularHeight + 5);
                    Fonts.current = regularFont;
                    regularFont.setStyle(1);
                    // The coach value is shown in the reply label; replyToComment parses the same
                    // value as an integer.
                    TextUtil.drawText(new StringBuffer().append("Reply(").append(teamInfo.coach).append(")").toString(), commentScreen.textX, currentY + 5, g);
                    // An empty captain string hides the right-aligned "Lastest:" text.
                    if (!teamInfo.captain.equals("")) {
                        TextUtil.drawText(new StringBuffer().append("Lastest:").append(teamInfo.captain).toString(), getWidth() - regularFont.stringWidth(new StringBuffer().append("Lastest:").append(teamInfo.captain).toString()) - 10, currentY + 5, g);
                    }
                } else {
                    Fonts.current = largeFont;
                    largeFont.setStyle(0);
                    // Unselected titles are clipped to the space left of the right-hand text
                    // instead of scrolling, and the clip is reset to the full screen right after
                    // drawing them.
                    g.setClip(textX, currentY + 1, getWidth() - smallFont.stringWidth(teamInfo.country) - 15 - textX, Fonts.current.getHeight() + 1);
                    TextUtil.drawText(teamInfo.code, commentScreen.textX, currentY + 2, g);
                    g.setClip(0, 0, getWidth(), getHeight());
                    Fonts.current = smallFont;
                    TextUtil.drawText(teamInfo.country, getWidth() - smallFont.stringWidth(teamInfo.country) - 10, currentY + 5, g);
                    String[] wrappedText = TextUtil.wrapText(teamInfo.name, smallFont, getWidth() - 10);
                    if (wrappedText != null && wrappedText.length > 1) {
                        TextUtil.drawText(new StringBuffer().append(wrappedText[0]).append("...").toString(), commentScreen.textX, currentY + largeHeight + 5, g);
                    } else {
                        TextUtil.drawText(teamInfo.name, commentScreen.textX, currentY + largeHeight + 5, g);
                    }
                    currentY += (largeHeight << 1) + 2;
                    g.setColor(0xeaedf5);
                    g.fillRect(0, currentY + 2, getWidth(), regularHeight + 5);
                    if (index == selectedIndex) {
                        Fonts.current = regularFont;
                        regularFont.setStyle(0);
                    } else {
                        Fonts.current = smallFont;
                        smallFont.setStyle(0);
                    }
                    TextUtil.drawText(new StringBuffer().append("Reply(").append(teamInfo.coach).append(")").toString(), commentScreen.textX, currentY + 5, g);
                    if (!teamInfo.captain.equals("")) {
                        TextUtil.drawText(new StringBuffer().append("Lastest:").append(teamInfo.captain).toString(), getWidth() - regularFont.stringWidth(new StringBuffer().append("Lastest:").append(teamInfo.captain).toString()) - 10, currentY + 5, g);
                    }
                }
                // Each row advances yPos by rowHeight, then, after the centred separator is drawn,
                // by the separator height plus 2.
                yPos += commentScreen.rowHeight;
                g.drawImage(imageCache.getListingSeparator(), (getWidth() - imageCache.getListingSeparator().getWidth()) / 2, yPos, 0);
                yPos += imageCache.getListingSeparator().getHeight() + 2;
            }

            // The scroll track is drawn starting 4 pixels from the right edge, using the pager's
            // track length, step and thumb position.
            if (scroller.scrollable) {
                MainController.getInstance().drawTiledBackground(g, getWidth() - 4, headingHeight, scroller.trackLength, scroller.step, scroller.thumbTop);
            }
        }
        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * Parses a comments response. An optional header begins with -1 and carries a message code,
     * title and text before the record count. A zero count clears the list and shows the home
     * screen if a request is running, then tries to read a trailing code, title and text and shows
     * them when the code is non-zero; a negative count is ignored. A positive count is followed by
     * the notification, commentCount, pageCount and that many records. Any exception abandons the
     * request and leaves for a screen chosen by returnScreen's type.
     */
    public final void loadData(InputStream input) {
        int requestCode;
        String errorCode;
        try {
            DataReader reader = new DataReader();
            requestCode = 0;
            String errorTitle = "";
            String errorMessage = "";
            // A leading -1 means a message precedes the record count
            int firstValue = reader.readInt(input);
            int recordCount;
            if (firstValue == -1) {
                requestCode = reader.readInt(input);
                errorTitle = reader.readString(input);
                errorMessage = reader.readString(input);
                recordCount = reader.readInt(input);
            } else {
                recordCount = firstValue;
            }
            if (recordCount <= 0) {
                if (recordCount == 0) {
                    if (pendingRequest != null && pendingRequest.running) {
                        commentCount = 0;
                        comments = new Vector();
                        pageCount = 0;
                        needsRedraw = true;
                        MainController.getInstance().canvas.showScreen(MainController.getInstance().getHomeScreen(), 0);
                    }
                    // The trailing message is optional; if reading it fails, the exception is
                    // swallowed and nothing is shown.
                    try {
                        requestCode = reader.readInt(input);
                        errorCode = reader.readString(input);
                        errorMessage = reader.readString(input);
                        if (requestCode != 0) {
                            MainController.getInstance().getSettingsState().showMessage(requestCode, errorCode, errorMessage, true);
                            return;
                        }
                        return;
                    } catch (Exception exception) {
                    }
                }
                return;
            }
            // A response to a request already cancelled is dropped and causes no screen change.
            if (pendingRequest == null || !pendingRequest.running) {
                return;
            }
            // A new Vector replaces the old list, so savedComments still holds the previous one
            // for cancel.
            comments = new Vector();
            notification = reader.readString(input);
            commentCount = reader.readInt(input);
            pageCount = reader.readInt(input);
            // recordCount, not commentCount, decides how many records are read; each record's
            // fields come in the fixed order count, country, name, code, coach, captain.
            for (int index = 0; index < recordCount; index++) {
                TeamInfo teamInfo = new TeamInfo();
                teamInfo.count = reader.readInt(input);
                teamInfo.country = reader.readString(input);
                teamInfo.name = reader.readString(input);
                teamInfo.code = reader.readString(input);
                teamInfo.coach = reader.readString(input);
                teamInfo.captain = reader.readString(input);
                comments.addElement(teamInfo);
            }

            // After a successful load the home screen is shown, and the controller's selection,
            // page index and pending screens are reset.
            needsRedraw = true;
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getHomeScreen(), 0);
            MainController.getInstance().selectedIndex = -1;
            MainController.getInstance().pageIndex = 1;
            CurrentScreen.pendingScreen = null;
            MainController.getInstance().recentScreen = null;
            // When the response carried a header, its message is shown and the view goes back to
            // page 1 with the first row selected and a new pager.
            if (firstValue == -1) {
                MainController.getInstance().getSettingsState().showMessage(requestCode, errorTitle, errorMessage, true);
                pageNumber = 1;
                savedPageNumber = -1;
                selectedIndex = 0;
                scroller = null;
            }
            // Clearing the task here means a second response for the same request is dropped by
            // the check above.
            pendingRequest.running = false;
            pendingRequest = null;
            return;
        } catch (Exception e) {
            // The ticker may not exist yet, so it is checked for null before being stopped.
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.stop();
            }
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Comments are not available. Please retry later.", true);
            // The screen shown on failure is chosen by returnScreen's type from the controller's
            // matching screen; any other type, including null, falls back to the menu model.
            if (returnScreen instanceof ProfileScreen) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getProfileScreen(), 0);
            } else if (returnScreen instanceof ScorecardScreen) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreScreen(), 0);
            } else if (returnScreen instanceof LeaderBoardScreen) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getNewsScreen(), 0);
            } else if (returnScreen instanceof LiveMatchScreen) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
            } else if (returnScreen instanceof CommentaryScreen) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getPopupScreen(), 0);
            } else if (returnScreen instanceof ReplyScreen) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getReplyScreen(), 0);
            } else {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().menuModel, 0);
            }
            if (pendingRequest != null) {
                pendingRequest.running = false;
                pendingRequest = null;
            }
            comments = null;
        }
    }

    /**
     * Stores the task for the request just sent; loadData later checks its running flag to decide
     * whether the response is still wanted.
     */
    public final void handleResult(RequestTask result) {
        pendingRequest = result;
    }

    /**
     * Opens the replies of the selected comment; a selectedIndex of -1, left by a drag scroll,
     * does nothing. The record's coach value must be a decimal integer, since Integer.parseInt
     * throws otherwise, and it is passed as the parent id. The record and the forum and topic ids
     * are stored in the config store, which is also passed as the first argument where the other
     * requests pass this screen. The record's count is sent as text, with page "1".
     */
    private void replyToComment() {
        if (selectedIndex < 0) {
            return;
        }
        TeamInfo teamInfo = (TeamInfo) comments.elementAt(selectedIndex);
        int parentId = Integer.parseInt(teamInfo.coach);
        MainController.getInstance().getConfigStore().setComment(teamInfo, forumId, topicId);
        scroller = null;
        ApiRequests.requestCommentsList(MainController.getInstance().getConfigStore(), forumId, topicId, "1", new StringBuffer().append("").append(teamInfo.count).toString(), parentId);
    }

    /**
     * Runs the highlighted popup entry. Before dispatching, it closes the popup, stops the ticker,
     * drops the pager and saves the page and list so cancel can restore them if the new request is
     * abandoned; a request still in flight is abandoned and lastTimestamp records when.
     */
    private void executeMenuAction() {
        MainController.getInstance().started = false;
        needsRedraw = true;
        MainController.getInstance().canvas.refresh();
        MainController.getInstance().ticker.stop();
        scroller = null;
        savedPageNumber = pageNumber;
        savedComments = comments;
        if (pendingRequest != null) {
            MainController.getInstance().lastTimestamp = System.currentTimeMillis();
            pendingRequest.running = false;
            pendingRequest = null;
        }
        if (menuIndex == 2 && menuItems[menuIndex].indexOf("Previous") != -1) {
            menuIndex++;
        }
        switch (menuIndex) {
            case 0: // Refresh
                ApiRequests.requestCommentsList(this, forumId, topicId, new StringBuffer().append("").append(pageNumber).toString(), "-1", getVisibleRowCount());
                menuIndex = 0;
                break;
            case 1: // Add Comment
                CommentScreen commentScreen = this;
                // Add Comment hands the forum and topic ids to the controller's selectedIndex and
                // pageIndex and sets this screen as the pending screen before showing the
                // text-entry screen; loadData resets these fields after the next successful load.
                MainController.getInstance().selectedIndex = commentScreen.forumId;
                MainController.getInstance().pageIndex = commentScreen.topicId;
                CurrentScreen.pendingScreen = commentScreen;
                MainController.getInstance().getRecentScreen().createTextBoxes();
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getRecentScreen(), 0);
                break;
            case 2: // Open Comment
                replyToComment();
                break;
            case 3: // Next, or Previous on the last page
                // Index 3 is Previous only on the last page, so a pageNumber equal to pageCount
                // decrements. For example, with 3 pages, page 3 goes to 2, while page 1 or 2 goes
                // up by one.
                if (pageNumber == pageCount) {
                    pageNumber--;
                } else {
                    pageNumber++;
                }
                ApiRequests.requestCommentsList(this, forumId, topicId, new StringBuffer().append("").append(pageNumber).toString(), "-1", getVisibleRowCount());
                break;
            case 4: // Previous
                // Previous sits at index 4 only on middle pages, so pageNumber is at least 2
                // before this decrement.
                pageNumber--;
                ApiRequests.requestCommentsList(this, forumId, topicId, new StringBuffer().append("").append(pageNumber).toString(), "-1", getVisibleRowCount());
                break;
            default:
                break;
        }
        // Selection and menu position restart at the first entry after every action, whether or
        // not a request was sent.
        selectedIndex = 0;
        menuIndex = 0;
    }

    /**
     * The popup menu is drawn over the rendered list only while it is open, at the screen's
     * horizontal offset with menuIndex highlighted.
     */
    public final void paint(Graphics g) {
        if (MainController.getInstance().started) {
            MainController.getInstance().drawMenuBox(g, menuItems, getOffsetX(), menuIndex);
        }
    }

    /**
     * Abandons the pending request and restores the page number and list saved by
     * executeMenuAction, if any. It then resets the controller's selection, page index, home
     * screen and timestamp and asks for garbage collection twice.
     */
    public final void cancel() {
        if (pendingRequest != null) {
            pendingRequest.running = false;
            pendingRequest = null;
        }
        scroller = null;
        MainController.getInstance().lastTimestamp = 0L;
        if (savedPageNumber != -1) {
            pageNumber = savedPageNumber;
        }
        if (savedComments != null) {
            comments = savedComments;
        }
        MainController.getInstance().selectedIndex = -1;
        MainController.getInstance().pageIndex = 1;
        MainController.getInstance().homeScreen = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Taps are ignored while a dialog is up or a redraw is still pending, so they are never
     * matched against an outdated layout.
     */
    protected final void onPointerPressed(int x, int y) {
        if (MainController.getInstance().canvas.inMenu) {
            return;
        }
        if (needsRedraw) {
            return;
        }
        if (MainController.getInstance().started) {
            // With the popup open, a tap inside the menu column first highlights the touched
            // entry, and a tap on the entry already highlighted runs it; a tap anywhere else
            // closes the popup.
            if (y > MainController.getInstance().getPanelTop() && x < MainController.getInstance().getMenuWidth() + 10) {
                int index = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(), menuIndex, true);
                if (menuIndex != index) {
                    menuIndex = index;
                    needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                    return;
                }
                executeMenuAction();
                return;
            }
            MainController.getInstance().started = false;
            needsRedraw = true;
            getCanvas().refresh();
            return;
        }
        // The row pitch is rowHeight plus separator plus 2, as in render, measured from below a
        // small-font-high heading. The position is relative to the window, so firstIndex is added;
        // for example, if scrollPosition returns 1 and firstIndex is 4, index becomes 5.
        int index = GameCanvas.scrollPosition(x, y - Fonts.getSmall().getHeight() - 2, getWidth(), getHeight() - Fonts.getSmall().getHeight() - 2, rowHeight + MainController.getInstance().getImageCache().getListingSeparator().getHeight() + 2, rowHeight + MainController.getInstance().getImageCache().getListingSeparator().getHeight() + 2, selectedIndex, true);
        if (scroller != null) {
            index += scroller.firstIndex;
        }
        // A tap on the row already selected opens it; a tap on another drawn row only selects it.
        if (index == selectedIndex && commentCount > 0) {
            replyToComment();
            return;
        }
        // The pager may be missing until the next paint rebuilds it.
        if (commentCount > 0 && scroller != null && index < scroller.lastIndex) {
            selectedIndex = index;
            needsRedraw = true;
            getCanvas().refresh();
        }
    }

    /**
     * A drag scrolls the window one step and leaves no row selected. Upward movement (endY below
     * startY) goes back while firstIndex is above 0, and downward movement goes forward while rows
     * remain past lastIndex. The selection becomes -1 and the ticker stops, so no title scrolls
     * until a row is picked again.
     */
    protected final void onPointerDragged(int startY, int endY) {
        if (commentCount > 0) {
            if (MainController.getInstance().started) {
                return;
            }
            if (endY < startY) {
                if (!MainController.getInstance().started && scroller != null && scroller.firstIndex > 0) {
                    scroller.retreat();
                    MainController.getInstance().ticker.stop();
                    selectedIndex = -1;
                    needsRedraw = true;
                    getCanvas().refresh();
                    return;
                }
            } else if (endY > startY && !MainController.getInstance().started && scroller != null && scroller.lastIndex < scroller.total) {
                scroller.advance();
                MainController.getInstance().ticker.stop();
                selectedIndex = -1;
                needsRedraw = true;
                getCanvas().refresh();
            }
        }
    }
}
