/*
 * Shows a match summary as wrapped text, a pie chart of percentage entries and a colour-keyed
 * legend. loadData parses the server reply into summary and items, widening maxLabelWidth for the
 * legend. On success it shows the web view screen and stops the RequestTask stored by
 * handleResult. render draws only when needsRedraw is set and always returns the canvas's shared
 * screen image. The back command returns to the screen held in currentScreen, re-requests its data
 * in the live match and commentary cases, then drops this screen's data.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class MatchPulseScreen extends BaseScreen
    implements DataListener
{

    /**
     * sliceColors holds seven packed RGB fill colours, one per entry position, so the chart and
     * legend handle at most seven entries.
     */
    public MatchPulseScreen()
    {
        textColor = 14;
        sliceColors = (new int[] {
            14221056, 16718105, 1682431, 8684676, 9115939, 745761, 15922601
        });
        maxLabelWidth = 0;
        title = "Match Pulse";
    }

    public final void refreshCommands()
    {
        getCanvas().setCommands(null, MainController.getInstance().backCommand, true);
    }

    public final void paint(Graphics graphics)
    {
    }

    protected final void onKeyPressed(int i)
    {
    }

    protected final void onKeyRepeated(int i)
    {
    }

    /**
     * The instanceof checks choose where back leads. When currentScreen is null or of another
     * type, no screen is shown and only the state below is cleared.
     */
    protected final void onCommand(AppCommand command)
    {
        if(command == MainController.getInstance().backCommand)
        {
            if(currentScreen instanceof LiveMatchScreen)
            {
                ((LiveMatchScreen)currentScreen).active = true;
                getCanvas().showScreen(MainController.getInstance().getMatchScreen(), 0);
                // Reactivates the live match screen and asks for its scorecard again for the
                // selected match, passing 3000 as the last argument.
                ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
            } else
            if(currentScreen instanceof CommentaryScreen)
            {
                getCanvas().showScreen(MainController.getInstance().getPopupScreen(), 0);
                ApiRequests.requestCommentary(MainController.getInstance().getPopupScreen(), MatchesScreen.selectedMatchId, 3000);
            } else
            if(currentScreen instanceof ScorecardScreen)
                getCanvas().showScreen(currentScreen, 0);
            // Stops and forgets the pending request task, if any, before the data is dropped.
            if(busy != null)
            {
                busy.running = false;
                busy = null;
            }
            // render reads summary and items without null checks, so it must not draw with
            // needsRedraw set until loadData fills them again.
            summary = null;
            items = null;
            currentScreen = null;
            MainController.getInstance().webViewScreen = null;
        } else
        {
            MainController.getInstance().canvas.handleCommand(command);
        }
    }

    protected final void onPointerDragged(int i, int j)
    {
    }

    protected final void onPointerPressed(int i, int j)
    {
    }

    protected final Image render(Graphics graphics)
    {
        if(needsRedraw)
        {
            MainController.drawBackground(graphics);
            // y is computed before the font switch below, so the starting offset uses the height
            // of whichever font was current before Tahoma.
            int y = 3 + (Fonts.current.getHeight() + 5);
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setStyle(0);
            String lines[] = TextUtil.wrapText(summary, Fonts.current, getContentWidth() - 10);
            for(int j = 0; j < lines.length; j++)
            {
                TextUtil.drawText(lines[j], textColor, y, graphics);
                y += Fonts.current.getHeight() + 1;
            }

            // pie chart: every entry but the last is a percentage slice, the last one gets the remaining angle
            int startAngle = 0;
            int sweep = 0;
            // Worked size: a content height of 300 and a Tahoma height of 14 give 300 - (10 + 15 *
            // 3) = 245, halved to a 122-pixel diameter, leaving room for the legend rows.
            int diameter = getContentHeight() - (10 + (Fonts.getTahomaFont().getHeight() + 1) * 3);
            diameter /= 2;
            int remaining = 360;
            int slice = 0;
            do
            {
                // Stops before the last entry, which gets whatever angle is left instead of its
                // own percentage.
                if(slice >= items.size() - 1)
                    break;
                StringPair stringpair = (StringPair)items.get(slice);
                int percent = Integer.parseInt(stringpair.value);
                // Integer division truncates: 25 percent gives 90 degrees and 33 gives 118, so the
                // leftover wedge absorbs the rounding.
                sweep = (percent * 360) / 100;
                remaining -= sweep;
                graphics.setColor(sliceColors[slice]);
                int x = (getContentWidth() - diameter) / 2;
                graphics.fillArc(x, y + 10, diameter, diameter, startAngle, sweep);
                startAngle += sweep;
                slice++;
            } while(true);
            // remaining is still 360 when no slice was subtracted, for example with a single entry
            // or none. A full circle is then drawn in a fixed light colour instead of a slice
            // colour.
            if(remaining == 360)
            {
                sweep = remaining;
                graphics.setColor(210, 213, 234);
                int x = (getContentWidth() - diameter) / 2;
                graphics.fillArc(x, y + 10, diameter, diameter, startAngle, sweep);
            } else
            {
                sweep = remaining;
                // slice has stopped at the last entry's index, so the final wedge uses that
                // entry's colour.
                graphics.setColor(sliceColors[slice]);
                int x = (getContentWidth() - diameter) / 2;
                graphics.fillArc(x, y + 10, diameter, diameter, startAngle, sweep);
            }
            // Moves below the chart, leaving 10 pixels above and below the circle.
            y += 10 + diameter + 10;
            // legend: label, colour bar and value for each entry
            for(int row = 0; row < items.size(); row++)
            {
                StringPair pair = (StringPair)items.get(row);
                TextUtil.drawText(pair.key, textColor, y, graphics);
                // The key is drawn with textColor (14) as its second argument, and the value sits
                // past the bar. Example: a maxLabelWidth of 60 and screenWidth of 240 put the bar
                // at x 75 to 154 and the value at 160.
                TextUtil.drawText(pair.value, 20 + maxLabelWidth + MainController.screenWidth / 3, y, graphics);
                graphics.setColor(sliceColors[row]);
                graphics.fillRect(15 + maxLabelWidth, y + Fonts.current.getHeight() / 2 - 2, MainController.screenWidth / 3, 4);
                y += Fonts.current.getHeight() + 1;
            }

        }
        return getCanvas().screenImage;
    }

    public final void loadData(InputStream inputstream)
    {
        DataReader datareader = new DataReader();
        try
        {
            // Reply layout: an int code, where 1 means success followed by the summary string, an
            // entry count and that many key and value strings.
            int responseCode = datareader.readInt(inputstream);
            (new StringBuffer()).append("responseCode: ").append(responseCode).toString();
            if(responseCode == 1)
            {
                summary = datareader.readString(inputstream);
                int count = datareader.readInt(inputstream);
                items = new SplitResult();
                for(int k = 0; k < count; k++)
                {
                    StringPair stringpair = new StringPair(this);
                    stringpair.key = datareader.readString(inputstream);
                    stringpair.value = datareader.readString(inputstream);
                    // maxLabelWidth is measured in Tahoma, the font render uses, and is never
                    // reduced, so it keeps the widest key seen.
                    if(Fonts.getTahomaFont().stringWidth(stringpair.key) > maxLabelWidth)
                        maxLabelWidth = Fonts.getTahomaFont().stringWidth(stringpair.key);
                    items.add(stringpair);
                }

                // The busy task is stopped only after the data is stored, and the screen shown is
                // MainController's web view screen.
                if(busy != null)
                {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().getWebViewScreen(), 0);
                    busy.running = false;
                    busy = null;
                }
            } else
            {
                // Failure layout: error code, alert title and message, plus one more string only
                // for codes 12 and 22.
                int errorCode = datareader.readInt(inputstream);
                String alertTitle = datareader.readString(inputstream);
                String message = datareader.readString(inputstream);
                if(errorCode == 12)
                    MainController.pendingUrl = datareader.readString(inputstream);
                else
                if(errorCode == 22)
                    MainController.getInstance().canvas.statusText = datareader.readString(inputstream);
                if(busy != null)
                {
                    busy.running = false;
                    // lastTimestamp is reset together with stopping the task, on this error path
                    // only.
                    MainController.getInstance().lastTimestamp = 0L;
                    busy = null;
                }
                MainController.getInstance().getSettingsState().showAlert(errorCode, alertTitle, message, true);
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
        catch(Exception ex)
        {
            // Any parse or runtime failure ends here with a fixed retry message, and the task is
            // stopped as on the other paths.
            ex.printStackTrace();
            MainController.getInstance().getSettingsState().showAlert(5, "Info", "Match pulse is not available. Please retry later.", true);
            if(busy != null)
            {
                busy.running = false;
                busy = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
    }

    public final void cancel()
    {
        MainController.getInstance().webViewScreen = null;
    }

    public final void handleResult(RequestTask requestthread)
    {
        // Stores the running request task so loadData, the back command and the error paths can
        // stop it.
        busy = requestthread;
    }

    private RequestTask busy;
    private String summary;
    private SplitResult items;
    private int textColor;
    private int sliceColors[];
    private int maxLabelWidth;
    /**
     * Screen the back command returns to; its type decides which data is requested again.
     */
    public BaseScreen currentScreen;
}
