/*
 * Detail screen for one news item: a RequestTask hands itself in through handleResult, then
 * loadData parses the response stream into a wrapped title, date, author, wrapped body and
 * optional picture, and shows this screen. Rendering paints the title, either the picture or a
 * comments-count label, the posting lines, then the page of body lines chosen by a Pager, plus a
 * scroll track. Up/down keys and drags first toggle between the picture view and the text view,
 * then page through the body; fire or the comments command requests the comments list for
 * NoticeScreen.selectedId on the home screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ReplyScreen extends BaseScreen implements DataListener {

    /**
     * Body text wrapped to the small font; its length is the Pager's total.
     */
    private String[] contentLines = null;
    private String content = null;
    /**
     * Together with a non-null articleImage this selects the picture view; otherwise the comments
     * label is drawn at the bottom.
     */
    private boolean atTop = true;
    /**
     * Request currently feeding this screen; loadData ignores input unless it is set and running,
     * and leaving the screen stops and clears it.
     */
    public RequestTask loader = null;
    private Image articleImage = null;
    private String[] bodyLines = null;
    /**
     * Running y coordinate of the next item during render.
     */
    private int drawY = 0;

    public ReplyScreen() {
        title = "News Detail";
    }

    private String postedDate = null;
    private String author = null;
    /**
     * Only the value 37 makes loadData read an image flag and picture from the response.
     */
    public static int featureLevel = 0;

    /**
     * Installs the comments command and the back command on the shared canvas.
     */
    public final void refreshCommands() {
        MainController.getInstance().canvas.setCommands(MainController.getInstance().commentsCommand,
                MainController.getInstance().backCommand, true);
    }

    protected final void onKeyPressed(int keyCode) {
        // Keys are ignored while a menu is open or a network task is busy.
        if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy) {
            return;
        }
        switch (MainController.getInstance().canvas.getGameAction(keyCode)) {
            // Up pages the body back; on the first page it returns to the picture view when a
            // picture exists, dropping the Pager so render rebuilds it for the new layout.
            case Canvas.UP:
                if (scroller != null && scroller.firstIndex > 0) {
                    scroller.scrollUp();
                    needsRedraw = true;
                    getHost().refresh();
                } else if (articleImage != null) {
                    atTop = true;
                    scroller = null;
                    needsRedraw = true;
                    getHost().refresh();

                }

                break;

            // Down first leaves the picture view (again forcing a new Pager), then pages forward
            // until the last visible index reaches the total.
            case Canvas.DOWN:
                if (atTop) {
                    atTop = false;
                    scroller = null;
                    needsRedraw = true;
                    getHost().refresh();
                } else if (scroller != null && scroller.lastIndex < scroller.total) {
                    scroller.scrollDown();
                    needsRedraw = true;
                    getHost().refresh();
                }
                break;

            case Canvas.FIRE:
                openCommentForm();
                break;
        }
    }

    /**
     * Marks this screen as the home screen's return target, records the selected notice as forum
     * id and 3 as topic id, then requests page "1" of its comments sized to the home screen's
     * visible rows.
     */
    private void openCommentForm() {
        MainController.getInstance().getHomeScreen().returnScreen = this;
        MainController.getInstance().selectedIndex = NoticeScreen.selectedId;
        MainController.getInstance().pageIndex = 3;
        MainController.getInstance().getHomeScreen().forumId = NoticeScreen.selectedId;
        MainController.getInstance().getHomeScreen().topicId = 3;
        ApiRequests.requestCommentsList(MainController.getInstance().getHomeScreen(),
                NoticeScreen.selectedId, 3, "1", "-1", MainController.getInstance().getHomeScreen().getVisibleRowCount());
    }

    protected final void onKeyRepeated(int keyCode) {
        onKeyPressed(keyCode);
    }
    private String commentsLabel;

    protected final void onCommand(AppCommand c) {
        if (c == MainController.getInstance().commentsCommand) {
            MainController.getInstance().ticker.stop();
            openCommentForm();
            scroller = null;
        } else if (c == MainController.getInstance().backCommand) {
            MainController.getInstance().ticker.stop();
            MainController.getInstance().replyScreen = null;
            needsRedraw = true;
            MainController.getInstance().getNoticeScreen().needsRedraw = true;

            MainController.getInstance().getNoticeScreen().calculatePages();
            ReplyScreen r = this;
            r.atTop = true;
            r.scroller = null;

            if (r.loader != null) {
                r.loader.running = false;
                r.loader = null;
            }
            MainController.getInstance().replyScreen = null;
        } else if (c == MainController.getInstance().okCommand) {
            MainController.getInstance().canvas.inMenu = false;
            needsRedraw = true;
            getHost().refresh();
        } else if (c == MainController.getInstance().cancelCommand) {

            if (MainController.getInstance().canvas.inMenu) {
                MainController.getInstance().canvas.inMenu = false;
                if (MainController.getInstance().getSettingsState().alertType == 12 && MainController.fallbackUrl.equals("vchecked")) {
                    ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
                }
                needsRedraw = true;
            } else if (loader != null) {
                loader.running = false;
                loader = null;
                MainController.getInstance().getNetworkTask().cancel();
                needsRedraw = true;
            } else {
                MainController.getInstance().getNetworkTask().cancel();
                needsRedraw = true;
            }
        } else if (c == MainController.getInstance().updateCommand) {
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().exitApp();
        }
    }

    protected final Image render(Graphics g) {
        // Draws into the canvas's off-screen image only when flagged; otherwise the previous frame
        // is returned as is.
        if (needsRedraw) {
            needsRedraw = false;

            MainController.drawBackground(g);

            // Layout runs top down from y = 5, each title line advancing by the bold font's height
            // plus 5.
            drawY = 5;
            final Font f = MainController.getInstance().getSmallFont();
            final Font bold = MainController.getInstance().getBoldFont();

            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setLine(0);
            for (int i = 0; i < bodyLines.length; i++) {
                TextUtil.drawText(bodyLines[i], 14, drawY, g);
                drawY = drawY + Fonts.current.getHeight2() + 5;
            }
            drawY += 3;

            try {
                // The picture is centred horizontally below the title; in the text view the
                // comments label is pinned 5 pixels above the bottom edge instead.
                if (atTop && articleImage != null) {
                    g.drawImage(articleImage, (screenWidth() - articleImage.getWidth()) / 2, drawY, 0);
                    drawY = drawY + articleImage.getHeight() + 3;
                } else {
                    if (commentsLabel != null) {
                        Fonts.current = Fonts.getTahomaBoldFont();
                        Fonts.current.setLine(0);
                        TextUtil.drawText(commentsLabel, 5,
                                screenHeight() - Fonts.current.getHeight2() - 5, g);
                    }
                }

            } catch (Exception e) {
            }


            g.setFont(bold);
            g.setColor(3889560);
            g.drawString("Posted on: " + postedDate, 14, drawY, 0);
            drawY = drawY + g.getFont().getHeight() + 3;

            // The author line is skipped when the response carried an empty author.
            if (!author.equals("")) {
                g.drawString("Posted by: " + author, 14,
                        drawY, 0);
                drawY = drawY + g.getFont().getHeight() + 3;
            }


            // The body area is the height remaining below the header plus 5; in the text view the
            // label's height and 15 more are reserved at the bottom.
            if (atTop && articleImage != null) {
                scrollAreaHeight = screenHeight() - drawY + 5;
            } else {
                scrollAreaHeight = screenHeight() - drawY + 5 - Fonts.current.getHeight2() - 15;
            }
            // Rows per page = area height / (small font height + 2); e.g. an area of 200 with a
            // 14-pixel font gives 200 / 16 = 12 rows.
            if (scroller == null) {
                scroller = new Pager(contentLines.length, scrollAreaHeight,
                        scrollAreaHeight / (MainController.getInstance().getSmallFont().getHeight() + 2));
            }
            g.setFont(f);
            // Draws only the Pager's current slice of body lines, each 1 pixel below the previous.
            for (int i = scroller.firstIndex; i < scroller.lastIndex; i++) {
                g.drawString(contentLines[i], 14, drawY, 0);
                drawY = drawY + g.getFont().getHeight() + 1;
            }

            // Gives back the reserved label space so the scroll track below spans the full area.
            if (!atTop || articleImage == null) {

                scrollAreaHeight += Fonts.current.getHeight2() + 15;

            }
            // The track is drawn 4 pixels from the right edge, starting at the top of the scroll
            // area, using the Pager's track length, step and thumb position.
            if (scroller.scrollable) {

                MainController.getInstance().drawTiledBackground(g, screenWidth() - 4,
                        screenHeight() - scrollAreaHeight, scroller.trackLength,
                        scroller.step, scroller.thumbTop);
            }

        }

        // Returns the shared canvas image whether or not it was redrawn.
        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * Response layout: an int size, then on success the title, date, author, body and
     * comment-count strings and, when featureLevel is 37, an int flag followed by a picture if the
     * flag is 1.
     */
    public final void loadData(InputStream in) {
        MainController.getInstance().ticker.stop();
        atTop = true;
        try {
            // Drops responses that arrive after the request was cancelled or replaced.
            if (loader == null || !loader.running) {
                return;
            }


            final DataReader r = new DataReader();
            final int size = r.readInt(in);
            // A zero size means an error payload instead of an article.
            if (size == 0) {
                // error response: code, title and message for the info dialog
                MainController.getInstance().getNetworkTask().cancel();
                final int code = r.readInt(in);
                final String title = r.readString(in);
                final String message = r.readString(in);
                MainController.getInstance().getSettingsState().showMessage(code, title, message, true);
                return;
            }
            // Title and body are wrapped to the screen width minus 24, the 14-pixel left margin
            // plus 10.
            bodyLines = TextUtil.wrapText(r.readString(in),
                    Fonts.getTahomaBoldFont(), screenWidth() - 10 - 14);
            postedDate = r.readString(in);
            author = r.readString(in);

            content = r.readString(in);
            final String commentCount = r.readString(in);
            commentsLabel = "User Comments: ("
                    + commentCount + ")";

            // Every '=' in the body is shown as ':'.
            content = content.replace('=', ':');

            contentLines = TextUtil.wrapTextWithFont(content, MainController.getInstance().getSmallFont(),
                    screenWidth() - 10 - 14);
            if (featureLevel == 37) {
                if (r.readInt(in) == 1) {
                    try {
                        articleImage = r.readImage(in);
                    } catch (Exception e) {
                        articleImage = null;
                    }
                } else {
                    articleImage = null;
                }
            } else {
                articleImage = null;
            }
            needsRedraw = true;
            // With the content stored, the notice screen is reset and the network task cancelled
            // before switching here.
            MainController.getInstance().getNoticeScreen().reset();

            MainController.getInstance().getNetworkTask().cancel();
            // The screen is shown only if the request is still live; the loader is then released
            // so later data is ignored.
            if ((loader != null) && loader.running) {
                MainController.getInstance().canvas.showScreen(
                        MainController.getInstance().getReplyScreen(), 0);
                if (loader != null) {
                    loader.running = false;
                    loader = null;

                }
            }

        } catch (Exception e) {
            // Any parse failure stops the loader, shows an info message and returns to the notice
            // screen.
            if (loader != null) {
                loader.running = false;
                loader = null;
            }
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "News details are not available. Please retry later.", true);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getNoticeScreen(), 0);
        }

    }

    /**
     * Called with the request that will deliver data; it has to come before loadData, which
     * otherwise returns at once.
     */
    public final void handleResult(RequestTask loader) {
        this.loader = loader;
    }

    public final void paint(Graphics g) {
    }

    /**
     * Stops the loader, zeroes the controller's lastTimestamp and requests garbage collection.
     */
    public final void cancel() {
        if (loader != null) {
            loader.running = false;
            loader = null;
        }
        MainController.getInstance().lastTimestamp = 0;
        Runtime.getRuntime().gc();
        System.gc();
    }
    private Pager scroller = null;
    /**
     * Body area height in pixels, recomputed on each redraw; also the Pager's page height.
     */
    private int scrollAreaHeight = 0;

    protected final void onPointerPressed(int x, int y) {
    }

    protected final void onPointerDragged(int fromY, int toY) {

        // Drags are handled only while a scrollable Pager exists and the controller's started flag
        // is false, so a page that fits without scrolling cannot be dragged out of the picture
        // view. A drag ending above its start acts like the up key, one ending below it like the
        // down key, and paging also stops the ticker.
        if (scroller != null && scroller.scrollable && !MainController.getInstance().started) {
            if (toY < fromY) {

                ReplyScreen r = this;
                if (r.scroller.firstIndex <= 0) {
                    if (r.articleImage != null) {
                        atTop = true;
                        scroller = null;
                        needsRedraw = true;
                        getHost().refresh();
                    }
                    return;
                }
                r.scroller.scrollUp();
                MainController.getInstance().ticker.stop();
                r.needsRedraw = true;
                r.getHost().refresh();

            } else if (toY > fromY) {
                ReplyScreen r = this;
                if (atTop) {
                    r.atTop = false;
                    r.scroller = null;
                    r.needsRedraw = true;
                    r.getHost().refresh();
                    return;
                } else if (r.scroller.lastIndex < r.scroller.total) {
                    r.scroller.scrollDown();
                    MainController.getInstance().ticker.stop();
                    r.needsRedraw = true;
                    r.getHost().refresh();
                }
            }
        }
    }

    static {
        // Fetches the bold Tahoma font once when the class is initialised; the result is
        // discarded.
        Fonts.getTahomaBoldFont();
    }
}
