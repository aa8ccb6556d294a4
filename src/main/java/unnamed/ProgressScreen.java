/*
 * Shows one of four fixed texts as wrapped, scrollable lines, the text being picked by the type of
 * the screen that opened this one. setSourceScreen has to run before render: it picks the text and
 * title, splits the text at '^' into paragraphs, wraps them and fills textBuffer. render draws the
 * pager's visible slice, switching fonts on the "111" and "222" line prefixes. refreshCommands and
 * onCommand also branch on the source screen's type to choose the soft keys and where OK, next and
 * skip lead.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ProgressScreen extends BaseScreen
{
    /**
     * Built in render; setSourceScreen sets it back to null so that a new text gets a fresh pager.
     */
    private Pager pager = null;

    /**
     * '^' separates paragraphs. A line starting with "111" switches to the bold font and one
     * starting with "222" to the small font, and the prefix is stripped before drawing. A line
     * without a prefix keeps whichever font the previous line set.
     */
    private String welcomeText = "111Welcome cricket lover^222Thank you for downloading Cricket Companion 1.4. This is a major release that adds more excitement and fun to the cricket viewing experience on your mobile phone.^111New features added in this release:^111Refresh Settings:^222You can now customize the time duration to refresh the score card screen during the live matches, ranging from ten seconds to one minute.^111Comments (Beta) : ^222Share a thought , write a quip or participate in a discussion. See what others are saying about the match. A feature our users wanted for long to communicate with each other on cricket companion.^222Thanks again, and we would always welcome your feedback.";

    private String autoStartText = "111Dear User^All upcoming matches as per your selected preferences have been scheduled. Application would auto start on your set according to match timings. In case you wish to disable this feature please go to Menu>Settings section from the main screen.^Thank you for using Cricket Companion and we always welcome your feedback.";

    private String vibrationText = "111Dear User^222You have selected Vibration Alert from your Alert preferences. This means the set will vibrate on each match alert e.g. boundaries and wickets. The vibration feature is recommended for those users who place their mobiles on their desks while working so that the set can vibrate on important events of the match. If you are habitual of using Cricket Companion while keeping the mobile in your hand, it is recommended that you switch off vibration settings. ^Thank you for using Cricket Companion and we always welcome your feedback.";

    private String geniusText = "111Dear User^222Welcome to Cricket Genius. Cricket Genius is a prediction competition that awards you points on predicting outcomes of matches and the best performing players during each innings. The top ten users are shown in the Cricket Companion application and on our website. Please note that we need to authenticate your phone number to allow you to participate in the competition. This is important because we identify users on basis of unique phone numbers. Cricket Companion assumes total responsibility for your privacy and the numbers are not provided to any third party. However, if you still don\u00e2\u20ac\u2122t want to register with your phone number please just press \u00e2\u20ac\u02dcskip\u00e2\u20ac\u2122 on all Cricket Genius alerts.^Thank you for using Cricket Companion and we always welcome your feedback.";

    /**
     * textBuffer holds the display rows; paragraphs holds the raw split of the chosen text.
     */
    private SplitResult textBuffer = null;
    private String[] paragraphs = null;
    /**
     * Decides the text, the soft keys and the target of the OK command.
     */
    private BaseScreen sourceScreen = null;

    public ProgressScreen()
    {
    }

    /**
     * A SeriesScreen source shows OK when string-table entry 21 is non-blank and next otherwise.
     * TimeZoneSettings and CountryWiseScreen sources get OK. Any other source, CalendarScreen
     * included, leaves the commands unchanged.
     */
    public final void refreshCommands()
    {
        if(sourceScreen instanceof SeriesScreen)
        {
            String s;
            if(!TextUtil.isBlank(s = MainController.getInstance().stringTable.getString(21)))
            {
                MainController.getInstance().canvas.setCommands(null, MainController.getInstance().okCommand, true);
                return;
            }
            MainController.getInstance().canvas.setCommands(MainController.getInstance().nextCommand, null, true);
        } else
        if(sourceScreen instanceof TimeZoneSettings)
        {
            MainController.getInstance().canvas.setCommands(null, MainController.getInstance().okCommand, true);
        } else
        if(sourceScreen instanceof CountryWiseScreen)
            MainController.getInstance().canvas.setCommands(null, MainController.getInstance().okCommand, true);
    }

    public final void paint(Graphics g)
    {
    }

    /**
     * Scrolls one step while firstIndex is above 0 (UP) or lastIndex is below total (DOWN). Unlike
     * the drag handler in HelpScreen, it does not check pager.scrollable.
     */
    protected final void onKeyPressed(int i)
    {
        switch(MainController.getInstance().canvas.getGameAction(i))
        {
        default:
            break;

        case Canvas.UP:
            if(pager != null && pager.firstIndex > 0)
            {
                pager.scrollUp();
                needsRedraw = true;
                getHost().repaint();
                return;
            }
            break;

        case Canvas.DOWN:
            if(pager != null && pager.lastIndex < pager.total)
            {
                pager.scrollDown();
                needsRedraw = true;
                getHost().repaint();
            }
            break;
        }
    }

    /**
     * Repeated keys are ignored, so holding a key scrolls only once.
     */
    protected final void onKeyRepeated(int i)
    {
    }

    /**
     * OK first clears the canvas menu flag, then branches on the source. Calendar goes to the warn
     * screen if one exists, otherwise the controller resets. Country goes to the match list, and
     * time zone goes to the list screen. Next from a series source opens the comment screen. Skip
     * makes sure a menu model exists, then shows the list screen. Other commands go to the canvas.
     */
    protected final void onCommand(AppCommand command1)
    {
        if(command1 == MainController.getInstance().okCommand)
        {
            MainController.getInstance().canvas.inMenu = false;
            if(sourceScreen instanceof CalendarScreen)
            {
                if(MainController.getInstance().warnScreen != null)
                {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getWarnScreen(), 0);
                    return;
                } else
                {
                    MainController.getInstance().resetScreen();
                    return;
                }
            }
            else if(sourceScreen instanceof SeriesScreen)
            {
                // A series source follows the series screen's target. MatchesScreen gets its live
                // score card requested with a last argument of 0 and no screen switch.
                // ScoreSummary is just shown. LiveMatchScreen gets the request with 3000 and the
                // match screen is then shown.
                if(MainController.getInstance().getSeriesScreen().target instanceof MatchesScreen)
                {
                    // Before the request, the match screen is marked for redraw and active and its
                    // scroller is dropped, so it lays out afresh.
                    MainController.getInstance().getMatchScreen().needsRedraw = true;
                    MainController.getInstance().getMatchScreen().active = true;
                    MainController.getInstance().getMatchScreen().scroller = null;
                    ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 0L);
                    return;
                } else
                if(MainController.getInstance().getSeriesScreen().target instanceof ScoreSummary)
                {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreSummary(), 0);
                    return;
                }
                else if(MainController.getInstance().getSeriesScreen().target instanceof LiveMatchScreen)
                {
                    MainController.getInstance().getMatchScreen().needsRedraw = true;
                    MainController.getInstance().getMatchScreen().active = true;
                    MainController.getInstance().getMatchScreen().scroller = null;
                    ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
                    return;
                }
            }
            else if(sourceScreen instanceof CountryWiseScreen)
            {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchListScreen(), 0);
                return;
            }
            else if(sourceScreen instanceof TimeZoneSettings)
            {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getListScreen(), 0);
                return;
            }
        }
        else if(command1 == MainController.getInstance().nextCommand)
        {
            if(sourceScreen instanceof SeriesScreen)
            {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getCommentScreen(), 0);
                return;
            }
        } else
        if(command1 == MainController.getInstance().skipCommand)
        {
            if(MainController.getInstance().menuModel == null)
                MainController.getInstance().menuModel = new MainMenu();
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getListScreen(), 0);
            return;
        } else
        {
            MainController.getInstance().canvas.handleCommand(command1);
        }
    }

    /**
     * Rows per page is the screen height divided by the bold height plus 2. For example, 320 / (16
     * + 2) = 17 rows.
     */
    protected final Image render(Graphics g)
    {
        if(needsRedraw)
        {
            int k = MainController.getInstance().getBoldFont().getHeight();
            if(pager == null)
                pager = new Pager(textBuffer.size(), screenHeight(), screenHeight() / (k + 2));
            MainController.drawBackground(g);
            g.setColor(3889560);
            // Resetting to the small font each render makes unprefixed lines at the top of the
            // slice start from the same font.
            g.setFont(MainController.getInstance().getSmallFont());
            int j1 = 0;
            for(int i1 = pager.firstIndex; i1 < pager.lastIndex; i1++)
            {
                // An index equal to the size draws nothing but still advances y by one row.
                if(i1 != textBuffer.size())
                {
                    Object obj = textBuffer.get(i1);
                    String s1 = obj.toString();
                    // a "111" prefix selects the bold font, "222" the small font
                    if(s1.startsWith("111"))
                    {
                        g.setFont(MainController.getInstance().getBoldFont());
                        s1 = s1.substring(3, s1.length());
                    } else
                    if(s1.startsWith("222"))
                    {
                        g.setFont(MainController.getInstance().getSmallFont());
                        s1 = s1.substring(3, s1.length());
                    }
                    // The row at index 1 is centred using the bold font's width; every other row
                    // starts at x 14.
                    g.drawString(s1, i1 != 1 ? 14 : (screenWidth() - MainController.getInstance().getBoldFont().stringWidth(s1)) / 2, j1, 0);
                }
                j1 += k + 2;
            }

            // When the text overflows one page, a scroll indicator is drawn 4 pixels from the
            // right edge, from the top down.
            if(pager.scrollable)
                MainController.getInstance().drawTiledBackground(g, screenWidth() - 4, 0, pager.trackLength, pager.step, pager.thumbTop);
        }
        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * The first paragraph is added unwrapped and followed by a blank row. Each later paragraph is
     * wrapped to the screen width minus 24 (10 for the margin and 14 for the x indent used in
     * render); for example, 240 pixels gives 216. An unmatched source type leaves header null.
     */
    public final void setSourceScreen(BaseScreen screen)
    {
        pager = null;
        sourceScreen = screen;
        String header = null;
        if(sourceScreen instanceof CalendarScreen)
        {
            title = "";
            header = autoStartText;
        } else
        if(sourceScreen instanceof SeriesScreen)
        {
            title = "";
            header = vibrationText;
        }
        else if(sourceScreen instanceof TimeZoneSettings)
        {
            title = "welcome";
            header = welcomeText;
        }
        else if(sourceScreen instanceof CountryWiseScreen)
        {
            title = "";
            header = geniusText;
        }
        textBuffer = new SplitResult();
        paragraphs = TextUtil.splitStrings(header, "^");
        textBuffer.add(paragraphs[0]);
        textBuffer.add(" ");
        for(int i = 1; i < paragraphs.length; i++)
        {
            String s = paragraphs[i];
            String s1[] = TextUtil.wrapTextWithFont(s, MainController.getInstance().getSmallFont(), screenWidth() - 10 - 14);
            for(int j = 0; j < s1.length; j++)
                textBuffer.add(s1[j]);

            // Only paragraphs whose first wrapped line starts with "222" get a blank row after
            // them, so a bold heading sits directly above its body text.
            if(s1[0].startsWith("222"))
                textBuffer.add(" ");
        }

    }

    protected final void onPointerPressed(int i, int j)
    {
    }

    /**
     * Ignored while the controller's started flag is set. Otherwise it scrolls up one step when
     * the second argument is smaller than the first and down one step when it is larger, within
     * the pager's bounds, resetting the ticker each time.
     */
    protected final void onPointerDragged(int i, int j)
    {
        if(!MainController.getInstance().started)
            if(j < i)
            {
                if(!MainController.getInstance().started && pager != null && pager.firstIndex > 0)
                {
                    pager.scrollUp();
                    MainController.getInstance().ticker.reset();
                    needsRedraw = true;
                    MainController.getInstance().canvas.repaint();
                }
            } else
            if(j > i && !MainController.getInstance().started && pager != null && pager.lastIndex < pager.total)
            {
                pager.scrollDown();
                MainController.getInstance().ticker.reset();
                needsRedraw = true;
                MainController.getInstance().canvas.repaint();
            }
    }

}
