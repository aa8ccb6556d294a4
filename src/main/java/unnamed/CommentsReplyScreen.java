/*
 * Shows one topic with its list of replies, lets the user scroll it by whole text lines, and
 * offers a two-item menu to reload the list or open a reply form. setComment must supply the topic
 * and origin values first. A list request goes out through ApiRequests, and loadData later parses
 * the reply stream into comments. handleResult hands over the RequestTask whose running flag marks
 * a load the user is still waiting for. render lays out the whole page on each redraw and, after a
 * reset, derives the scroll bounds from its total height; the key, pointer and command handlers
 * shift scrollPosition or the menu highlight and request a repaint.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommentsReplyScreen extends BaseScreen implements DataListener {
    /**
     * Task of the request in flight. Whenever a load finishes or the user cancels, its running
     * flag is set false and the field is cleared, so a later result no longer switches screens in
     * loadData.
     */
    private RequestTask pendingListener;
    public BaseScreen returnScreen;
    private String[] menuItems;
    private int replyFlag = 0;
    /**
     * Scroll state in units of lineHeight. After layout, scrollPosition runs from visibleTop (page
     * unshifted) up to maxScroll, and render lifts the page by
     * lineHeight*(scrollPosition-visibleTop). A scrollRange at or below zero means the page fits
     * and scrolling is disabled. All four are zero until the first render after resetScroll.
     */
    private int maxScroll = 0;
    private int scrollPosition = 0;
    private int visibleTop = 0;
    private int scrollRange = 0;
    /**
     * Highlighted row of menuItems while the menu is open: 0 is Refresh, 1 is Reply.
     */
    private int selectedIndex;
    private TeamInfo topic;
    /**
     * Parsed replies as TeamInfo entries. render iterates it without a null check, so loadData
     * must have filled it before a redraw.
     */
    private Vector comments = null;
    /**
     * Read from the list header by loadData and sent back with refresh requests; pointer drags
     * scroll only once it is positive.
     */
    private int topicId;
    private int textMargin = 5;
    /**
     * One scroll step in pixels, and the divisor that turns the content height into counts of
     * scroll lines.
     */
    private int lineHeight = Fonts.getTahomaFont().getHeight2();
    /**
     * Values from setComment, passed unchanged into list requests and, as the controller's
     * selectedIndex and pageIndex, into the reply form.
     */
    private int originX;
    private int originY;

    public CommentsReplyScreen() {
        this.title = "Comments";
    }

    /**
     * Soft keys depend on menu mode: while the controller's started flag is set they are
     * Select/Cancel for the open menu, otherwise Menu/Back. menuItems is filled here, and both the
     * DOWN key and paint read it.
     */
    @Override
    public final void refreshCommands() {
        this.menuItems = new String[]{"Refresh", "Reply"};

        if (MainController.getInstance().started) {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
        } else {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand,
                    MainController.getInstance().backCommand, true);
        }
    }

    /**
     * Keys are ignored while the canvas menu is open or a network task is busy. In menu mode, UP
     * and DOWN move the highlight and stop at either end. Otherwise they move one scroll line
     * within visibleTop..maxScroll, and only when scrollRange is positive. FIRE activates the
     * highlighted item, or reloads the list when the menu is closed.
     */
    protected final void onKeyPressed(int keyCode) {
        if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy) {
            switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    if (MainController.getInstance().started) {
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                            MainController.getInstance().canvas.refresh();
                            return;
                        }
                        break;
                    } else {
                        if (this.scrollRange > 0) {
                            if (this.scrollPosition > this.visibleTop) {
                                this.scrollPosition--;
                                // render redraws the page only when needsRedraw is set, so
                                // scrolling must set it before the refresh.
                                this.needsRedraw = true;
                                MainController.getInstance().canvas.refresh();
                                return;
                            }
                            break;
                        }
                    }
                    break;
                case Canvas.DOWN:
                    if (MainController.getInstance().started) {
                        if (this.selectedIndex < this.menuItems.length - 1) {
                            this.selectedIndex++;
                            MainController.getInstance().canvas.refresh();
                            return;
                        }
                    } else {
                        if (this.scrollRange > 0) {
                            if (this.scrollPosition < this.maxScroll) {
                                this.scrollPosition++;
                                this.needsRedraw = true;
                                MainController.getInstance().canvas.refresh();
                                return;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                case Canvas.FIRE:
                    if (MainController.getInstance().started) {
                        this.selectMenuItem();
                        return;
                    } else {
                        this.sendReply();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Closes the menu and stops the ticker first. It then abandons any awaited load, stamping
     * lastTimestamp, so that result no longer triggers the screen switch in loadData. Only after
     * that does it act on the highlight: 0 re-requests the list and 1 opens the reply form.
     */
    private void selectMenuItem() {
        MainController.getInstance().started = false;
        this.needsRedraw = true;
        MainController.getInstance().canvas.refresh();
        MainController.getInstance().ticker.stop();
        if (this.pendingListener != null) {
            MainController.getInstance().lastTimestamp = System.currentTimeMillis();
            this.pendingListener.running = false;
            this.pendingListener = null;
        }
        switch (this.selectedIndex) {
            case 0:
                this.sendReply();
                return;
            case 1:
                openReplyForm();
                return;
            default:
                break;
        }

    }

    /**
     * Zeroes the scroll state so the next render recomputes the bounds for the new content. It
     * then requests the list with the literal "1", topic.count as a decimal string, and the
     * topicId from the last load, which is 0 before any load.
     */
    private void sendReply() {
        resetScroll();

        ApiRequests.requestCommentsList(MainController.getInstance().getConfigStore(), this.originX, this.originY,
                "1", new StringBuffer().append(this.topic.count).append("").toString(), this.topicId);

    }

    @Override
    protected final void onKeyRepeated(int keyCode) {

    }

    /**
     * Commands are matched by identity against the controller's shared command objects. Back goes
     * to the splash screen when returnScreen is a NotificationsScreen and to the home screen
     * otherwise, and drops the controller's configStore.
     */
    protected final void onCommand(AppCommand command) {
        if (command == MainController.getInstance().backCommand) {
            MainController.getInstance().ticker.stop();

            if (this.returnScreen instanceof NotificationsScreen) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getSplashScreen(), 0);

            } else {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getHomeScreen(), 0);
            }
            MainController.getInstance().configStore = null;
            return;

        }
        // OK closes the canvas menu and resets the highlight to the first item.
        if (command == MainController.getInstance().okCommand) {
            this.selectedIndex = 0;
            MainController.getInstance().canvas.inMenu = false;
            this.needsRedraw = true;
            this.getHost().refresh();
        } else {
            // Cancel works in layers. It first closes this screen's menu. With no menu open, it
            // abandons the awaited load and cancels the network task. With the canvas menu open,
            // it closes that menu and calls requestApplicationHidden, but only for alert type 12
            // when fallbackUrl equals "vchecked".
            if (command == MainController.getInstance().cancelCommand) {
                if (MainController.getInstance().started) {
                    this.needsRedraw = true;

                    MainController.getInstance().started = false;
                    MainController.getInstance().canvas.refresh();
                    return;
                } else {
                    if (!MainController.getInstance().canvas.inMenu) {
                        if (this.pendingListener != null) {
                            this.pendingListener.running = false;
                            this.pendingListener = null;
                        }
                        MainController.getInstance().getNetworkTask().cancel();
                        return;
                    } else {
                        MainController.getInstance().canvas.inMenu = false;

                        if (MainController.getInstance().getSettingsState().alertType == 12
                                && MainController.fallbackUrl.equals("vchecked")) {
                            ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
                            return;
                        }

                    }

                }

            } else {
                // Menu enters menu mode; paint draws the overlay while started is set.
                if (command == MainController.getInstance().menuCommand) {
                    MainController.getInstance().started = true;
                    this.needsRedraw = true;
                    this.getHost().refresh();
                } else {
                    // Reply opens the form directly, without going through the menu.
                    if (command == MainController.getInstance().replyCommand) {
                        openReplyForm();
                        this.needsRedraw = true;
                        this.getHost().refresh();
                    } else {
                        if (command == MainController.getInstance().selectCommand) {
                            this.selectMenuItem();
                        }
                    }
                }
            }

        }
    }

    /**
     * Passes the reply context through controller fields: topic.count as the title string, originY
     * as pageIndex and originX as selectedIndex. It records this screen in
     * CurrentScreen.pendingScreen, which loadData clears once a new list is applied. Scroll state
     * is reset so the page is laid out again on the next render.
     */
    private void openReplyForm() {
        MainController.getInstance().title = new StringBuffer().append(this.topic.count).append("").toString();
        MainController.getInstance().pageIndex = this.originY;
        MainController.getInstance().selectedIndex = this.originX;
        CurrentScreen.pendingScreen = this;
        MainController.getInstance().getRecentScreen().createTextBoxes();
        MainController.getInstance().canvas.showScreen(MainController.getInstance().getRecentScreen(), 0);
        resetScroll();
    }

    /**
     * Zeroing maxScroll is what makes render recompute all the scroll bounds on its next redraw.
     */
    private void resetScroll() {
        this.replyFlag = 0;
        this.scrollPosition = this.visibleTop = this.scrollRange = this.maxScroll = 0;
    }

    /**
     * Draws only when needsRedraw is set; otherwise the canvas's previous screenImage is returned
     * unchanged. Layout is a single top-down pass with a running y: topic header, wrapped topic
     * name, the REPLIES bar, then one block per comment. Everything is shifted by
     * lineHeight*(visibleTop-scrollPosition).
     */
    protected final Image render(Graphics gr) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            MainController.drawBackground(gr);
            Graphics graphics = gr;
            CommentsReplyScreen screen = this;
            // The ticker is cleared and given a fresh label on every redraw, so the header code
            // label sits at the current scroll offset.
            MainController.getInstance().ticker.stop();
            Fonts boldFont = Fonts.getTahomaBoldFont();
            Fonts tahomaFont = Fonts.getTahomaFont();
            Fonts impactFont = Fonts.getImpactFont();
            int currentY = 0;
            int headerHeight = 0;
            int currentY2 = 0;
            int flagHeight = 0;
            String[] tempWords = null;
            // headerY is 8 px below the top when unscrolled, and each scroll step lifts it by
            // lineHeight. For example, with lineHeight 12 and scrollPosition two above visibleTop,
            // 8 - 24 gives -16.
            int headerY = currentY + screen.lineHeight * (screen.visibleTop - screen.scrollPosition)
                    + 8;
            ImageCache imageCache = MainController.getInstance().getImageCache();

            Fonts.current = impactFont;
            Fonts.current.setLine(0);
            // The code label's width leaves room for the country text plus 20 px at the right, so
            // the two do not overlap.
            int textLabelWidth = screenWidth() - boldFont.measureText(screen.topic.country) - 20;
            TextLabel codeLabel = new TextLabel(screen.topic.code, 5, headerY + MainController.yOffset, textLabelWidth,

                    Fonts.current.getHeight2() + 2, Fonts.current, 0, (byte) 1);

            MainController.getInstance().ticker.add(codeLabel);
            MainController.getInstance().ticker.start();
            Fonts.current = tahomaFont;
            Fonts.current.setLine(0);
            TextUtil.drawText(screen.topic.country, screenWidth() - tahomaFont.measureText(screen.topic.country) - 10,
                    headerY + 6, gr);
            int labelWidth = screenWidth() - 10;
            tempWords = TextUtil.wrapText(screen.topic.name, tahomaFont, labelWidth);

            // The topic band is two Tahoma lines tall plus one per extra wrapped line. For
            // example, a name wrapped to 3 lines at height 14 gives 28 + 28 = 56 px. With no wrap
            // result, the name is drawn as one line in a two-line band.
            int flagHeight2 = tahomaFont.getHeight2();
            flagHeight = flagHeight2 << 1;
            currentY2 = currentY + (impactFont.getHeight2() + 5)
                    + screen.lineHeight * (screen.visibleTop - screen.scrollPosition);
            graphics.setColor(15396341);
            Fonts.current.setLine(0);
            if (tempWords != null) {
                flagHeight += (tempWords.length - 1) * tahomaFont.getHeight2();
                gr.fillRect(0, currentY2, screenWidth(), flagHeight);
                // Text starts half a line into the band, and each wrapped line advances by the
                // line height plus 1.
                int startY = currentY2 + tahomaFont.getHeight2() / 2;
                for (int lineIndex = 0; lineIndex < tempWords.length; ++lineIndex) {
                    TextUtil.drawText(tempWords[lineIndex], screen.textMargin, startY, gr);
                    startY += tahomaFont.getHeight2() + 1;
                }
            } else {
                gr.fillRect(0, currentY2, screenWidth(), flagHeight);
                TextUtil.drawText(screen.topic.name, screen.textMargin, currentY2 + tahomaFont.getHeight2() / 2, gr);
            }
            currentY2 += flagHeight;
            graphics.setColor(3889560);
            gr.fillRect(0, currentY2, screenWidth(), boldFont.getHeight2() + 10);
            Fonts.current = boldFont;
            Fonts.current.setLine(1);
            int replyTextY = currentY2 + 3;
            TextUtil.drawText("REPLIES", screen.textMargin, replyTextY, gr);
            graphics.setColor(16777215);
            int triangleStartY = currentY2 + boldFont.getHeight2() - 1;
            int triangleEndY = triangleStartY + 8;
            // The filled triangle spans x 17 to 35, is 8 px tall, and points up from just under
            // the REPLIES label.
            gr.fillTriangle(26, triangleStartY, 17, triangleEndY, 35, triangleEndY);
            currentY2 += boldFont.getHeight2() + 10;

            // Each comment block is a band with two bold lines for its header plus one Tahoma line
            // (+1 px) per wrapped text line. After it come 5 px and the separator height + 2
            // before the next block.
            for (int idx = 0; idx < screen.comments.size(); ++idx) {
                TeamInfo ti2 = (TeamInfo) screen.comments.elementAt(idx);
                headerY = currentY2;
                int labelWidth2 = screenWidth() - 10;
                tempWords = TextUtil.wrapText(ti2.name, tahomaFont, labelWidth2);
                flagHeight = boldFont.getHeight2() << 1;
                if (tempWords != null) {
                    flagHeight += tempWords.length * (tahomaFont.getHeight2() + 1);
                } else {
                    flagHeight += tahomaFont.getHeight2() + 1;
                }

                graphics.setColor(15396341);
                gr.fillRect(0, headerY, screenWidth(), flagHeight);

                Fonts.current = boldFont;
                Fonts.current.setLine(0);
                int clip_h2 = boldFont.measureText(ti2.country);
                // The code is clipped to end 12 px before the right-aligned country text, so long
                // codes cannot run under it. The clip must be reset to the full screen before
                // drawing anything further.
                gr.setClip(0, headerY - 1, screenWidth() - clip_h2 - 12, (boldFont.getHeight2() << 1) + 1);
                TextUtil.drawText(ti2.code, screen.textMargin, headerY + 10, gr);
                gr.setClip(0, 0, screenWidth(), screenHeight());

                TextUtil.drawText(ti2.country, screenWidth() - boldFont.measureText(ti2.country) - 10,
                        headerY + 10, gr);
                headerY += boldFont.getHeight2() << 1;
                Fonts.current = tahomaFont;
                Fonts.current.setLine(0);
                if (tempWords != null) {
                    for (int idx2 = 0; idx2 < tempWords.length; ++idx2) {
                        TextUtil.drawText(tempWords[idx2], screen.textMargin, headerY, gr);
                        headerY += tahomaFont.getHeight2() + 1;
                    }
                } else {
                    TextUtil.drawText(ti2.name, screen.textMargin, headerY, gr);
                }
                // The separator is drawn centred at the block's top edge, over the band just
                // filled.
                gr.drawImage(imageCache.getListingSeparator(),
                        (screenWidth() - imageCache.getListingSeparator().getWidth()) / 2, currentY2, 0);
                headerHeight = imageCache.getListingSeparator().getHeight() + 2;
                currentY2 += flagHeight + 5 + headerHeight;
            }

            // Scroll bounds are derived only while maxScroll is 0, that is after construction or
            // resetScroll, from the total height currentY2; the offset is zero then because both
            // positions are 0. For example, 600 px of content, lineHeight 12 and a 300 px screen
            // give maxScroll 50, visibleTop 25 and scrollRange 25. scrollPosition starts at 25 and
            // may reach 50, lifting the page 300 px.
            if (screen.maxScroll == 0) {
                screen.maxScroll = currentY2 / screen.lineHeight;
                screen.visibleTop = screenHeight() / screen.lineHeight;
                screen.scrollRange = screen.maxScroll - screen.visibleTop;
                screen.scrollPosition = screen.visibleTop;
            }

        }
        return MainController.getInstance().canvas.screenImage;

    }

    /**
     * Overlays the Refresh/Reply menu box while menu mode is on; render draws the page itself.
     */
    public final void paint(Graphics g) {
        if (MainController.getInstance().started) {
            MainController.getInstance().drawMenuBox(g,
                    this.menuItems, this.getOffsetX(), this.selectedIndex);
        }

    }

    /**
     * Abandons any awaited load and restores the controller's reply context (selectedIndex -1,
     * pageIndex 1, no title, lastTimestamp 0), then asks the VM to collect garbage.
     */
    public final void cancel() {
        if (this.pendingListener != null) {
            this.pendingListener.running = false;
            this.pendingListener = null;
        }
        MainController.getInstance().selectedIndex = -1;
        MainController.getInstance().pageIndex = 1;
        MainController.getInstance().title = null;
        MainController.getInstance().lastTimestamp = 0L;
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Must run before the screen is shown or a list is requested, because render and sendReply
     * read topic without checks.
     */
    public final void setComment(TeamInfo topic, int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
        this.topic = topic;
    }

    /**
     * The stream starts with an optional status prefix (-1, code, error, message), then the count.
     * A positive count is followed by a skipped string, topicId, a skipped int, then per comment
     * an int and five strings: count, country, name, code, coach, captain. A count of 0 is
     * followed by a status triple, and a negative count leaves the list empty.
     */
    public final void loadData(InputStream data) {
        try {
            DataReader stream = new DataReader();
            int code = 0;
            String error = "";
            String mesg = "";
            int first;
            int count;
            // A leading -1 means a status message comes before the comment count.
            if ((first = stream.readInt(data)) == -1) {
                code = stream.readInt(data);
                error = stream.readString(data);
                mesg = stream.readString(data);
                count = stream.readInt(data);
            } else {
                count = first;
            }
            this.comments = new Vector();
            this.comments.removeAllElements();
            if (count > 0) {
                stream.readString(data);
                this.topicId = stream.readInt(data);
                stream.readInt(data);

                for (int idx = 0; idx < count; ++idx) {
                    TeamInfo entry;
                    (entry = new TeamInfo()).count = stream.readInt(data);
                    entry.country = stream.readString(data);
                    entry.name = stream.readString(data);
                    entry.code = stream.readString(data);
                    entry.coach = stream.readString(data);
                    entry.captain = stream.readString(data);
                    this.comments.addElement(entry);
                }
                // Only a load still awaited switches to the getConfigStore screen, clears the
                // pending and recent screens and shows the prefixed status. A cancelled load still
                // replaces comments but does nothing visible.
                if (this.pendingListener != null && this.pendingListener.running) {
                    this.needsRedraw = true;
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getConfigStore(), 0);

                    CurrentScreen.pendingScreen = null;
                    MainController.getInstance().recentScreen = null;

                    if (first == -1) {
                        MainController.getInstance().getSettingsState().showMessage(code, error, mesg, true);
                    }

                    this.pendingListener.running = false;
                    this.pendingListener = null;
                }
                return;

            } else if (count == 0) {
                // An empty list ends with its own status triple. A nonzero code is shown to the
                // user, and a missing triple is ignored.
                if (this.pendingListener != null && this.pendingListener.running) {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getConfigStore(), 0);
                }
                try {
                    code = stream.readInt(data);
                    error = stream.readString(data);
                    mesg = stream.readString(data);

                    if (code != 0) {
                        MainController.getInstance().getSettingsState().showMessage(code, error, mesg, true);
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
        } catch (Exception e) {
            // Any read failure, such as a truncated stream, lands here. It stops the ticker, shows
            // a retry notice, returns to the home screen, abandons the load and nulls comments.
            if (MainController.getInstance().ticker != null) {
                MainController.getInstance().ticker.stop();
            }
            MainController.getInstance().getSettingsState().showMessage(5,
                    "Info",
                    "Comments On this comment are not available. Please retry later.", true);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getHomeScreen(), 0);
            MainController.getInstance().configStore = null;
            if (this.pendingListener != null) {
                this.pendingListener.running = false;
                this.pendingListener = null;
            }
            this.comments = null;
            return;
        }

    }

    /**
     * Stores the task whose running flag tells loadData whether the user is still waiting for this
     * result.
     */
    public final void handleResult(RequestTask pendingListener2) {
        this.pendingListener = pendingListener2;
    }


    /**
     * Taps are ignored while the canvas menu is open or a redraw is pending. In menu mode, a tap
     * inside the menu panel maps to a row through GameCanvas.scrollPosition: a new row is
     * highlighted, and the already highlighted row is activated. A tap elsewhere closes the menu.
     * Outside menu mode, taps do nothing.
     */
    @Override
    protected final void onPointerPressed(int x, int y) {
        if (MainController.getInstance().canvas.inMenu || this.needsRedraw) {
            return;
        }
        if (MainController.getInstance().started) {
            if (y > MainController.getInstance().getPanelTop()
                    && x < MainController.getInstance().getMenuWidth() + 10) {
                int newIndex = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(),
                        MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuRowHeight(),

                        MainController.getInstance().getMenuRowHeight(), this.selectedIndex, true);
                if (this.selectedIndex != newIndex) {
                    this.selectedIndex = newIndex;
                    this.needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                } else {
                    this.selectMenuItem();
                    return;
                }
                return;
            } else {
                MainController.getInstance().started = false;
                this.needsRedraw = true;
                this.getHost().refresh();
            }
        }

    }

    /**
     * Each drag event moves at most one scroll line, and only once a list with a positive topicId
     * has loaded and while the menu is closed. A y below offset_y2 steps back toward visibleTop,
     * and a y above it steps toward maxScroll. The ticker is stopped before each repaint.
     */
    @Override
    protected final void onPointerDragged(int offset_y2, int y) {
        if (this.topicId > 0 && !MainController.getInstance().started) {
            if (y < offset_y2) {
                if (!MainController.getInstance().started && this.scrollRange > 0 && this.scrollPosition > this.visibleTop) {
                    this.scrollPosition--;
                    MainController.getInstance().ticker.stop();
                    this.needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                    return;
                }
            } else if (y > offset_y2 && !MainController.getInstance().started && this.scrollRange > 0 && this.scrollPosition < this.maxScroll) {
                this.scrollPosition++;
                MainController.getInstance().ticker.stop();
                this.needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        }

    }


}
