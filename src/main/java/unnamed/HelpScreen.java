/*
 * Shows a scrollable list of text rows read from a network response, with an optional header image
 * above them. A request task is handed in through handleResult, then loadData parses the stream
 * into the lines vector, or passes an error or message to the settings state and leaves. render
 * draws the slice of lines chosen by a Pager and needs loadData to have filled lines first,
 * because the pager is sized from lines.size(). Key presses and drags move the pager and set
 * needsRedraw so that the next render repaints. Back and cancel stop the loader and the network
 * task.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class HelpScreen extends BaseScreen implements DataListener
{
    /**
     * Row pitch is the bold font height plus two pixels of spacing. It is used for every drawn row
     * and for the pager's rows-per-page count.
     */
    private final static int lineHeight = Fonts.getTahomaBoldFont().getHeight2() + 2;
    /**
     * Task that delivers the data. Back, cancel, error and message responses clear its running
     * flag and drop it, and loadData only switches to this screen while it is still running.
     */
    private RequestTask loader = null;
    /**
     * Built lazily on the first render and never reset in this class, so it keeps the row count of
     * the first lines vector it saw.
     */
    private Pager pager = null;
    /**
     * Moved by the UP and DOWN keys within 0..total-1; a drag sets it to -1.
     */
    private int selectedIndex = 0;
    private int state;
    private Vector lines;
    private int labelX;
    private Image headerImage;

    public HelpScreen()
    {
        state = 0;
        labelX = getOffsetX();
    }

    /**
     * Back resets the ticker, drops the loader, cancels the network task and returns to the
     * controller's current screen. Cancel stops the network task and the loader but stays on this
     * screen. Any other command is forwarded to the canvas.
     */
    protected final void onCommand(AppCommand command1)
    {
        if(command1 == MainController.getInstance().backCommand)
        {
            if(MainController.getInstance().ticker != null)
                MainController.getInstance().ticker.reset();
            loader = null;
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getNetworkTask().cancel();
            MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
            return;
        }
        if(command1 == MainController.getInstance().cancelCommand)
        {
            MainController.getInstance().getNetworkTask().cancel();
            System.gc();
            Runtime.getRuntime().gc();
            if(loader != null)
            {
                loader.running = false;
                loader = null;
            }
        } else
        {
            MainController.getInstance().canvas.handleCommand(command1);
        }
    }

    /**
     * Draws only while needsRedraw is set and clears it afterwards. Either way it returns the
     * canvas's shared screen image.
     */
    protected final Image render(Graphics g)
    {
        if(needsRedraw)
        {
            MainController.drawBackground(g);
            Fonts fonts = Fonts.getTahomaFont();
            Fonts fonts1 = Fonts.getTahomaBoldFont();
            int k = 0;
            // k is the header height plus a 15-pixel margin. It becomes the first row's y and the
            // top of the scroll track.
            if(headerImage != null)
                k = headerImage.getHeight() + 15;
            int i1 = 0;
            // Screens wider than 176 and at most 240 pixels get one extra pixel between rows.
            if(screenWidth() > 176 && screenWidth() <= 240)
                i1 = 1;
            int l = 0;
            int j = labelX + 5;
            Fonts.current = fonts1;
            if(headerImage != null)
            {
                g.drawImage(headerImage, (screenWidth() - headerImage.getWidth()) / 2, 5, 0);
                l = k;
            }
            if(pager == null)
                pager = new Pager(lines.size(), screenHeight() - l, (screenHeight() - l) / lineHeight);
            for(int i = pager.firstIndex; i < pager.lastIndex; i++)
            {
                String s;
                // A blank line draws nothing and does not advance y, but it still uses up a pager
                // index.
                if(TextUtil.nullIfBlank(s = (String)lines.elementAt(i)) != null)
                {
                    // "label=value" lines draw the label bold and the value plain on one row
                    if(s.indexOf("=") != -1)
                    {
                        String s2 = s.substring(0, s.indexOf("="));
                        String s3 = s.substring(s.indexOf("=") + 1);
                        Fonts.current = fonts1;
                        fonts1.setLine(0);
                        TextUtil.drawText(s2, j, l + (lineHeight - Fonts.current.getHeight2()) / 2 + 1, g);
                        Fonts.current = fonts;
                        fonts.setLine(0);
                        // The value starts 3 pixels past the measured bold width of the label, so
                        // both parts share one row.
                        TextUtil.drawText(s3, j + fonts1.measureText(s2) + 3, l + 2 + (lineHeight - Fonts.current.getHeight2()) / 2, g);
                    } else
                    {
                        // A line without '=' is styled by the parity of its index. Even indices
                        // are bold; odd indices are plain and indented 5 more pixels.
                        if(i % 2 == 0)
                        {
                            Fonts.current = fonts1;
                            fonts1.setLine(0);
                        } else
                        {
                            Fonts.current = fonts;
                            fonts.setLine(0);
                            j += 5;
                        }
                        TextUtil.drawText(s, j, l + (lineHeight - Fonts.current.getHeight2()) / 2 + 1, g);
                    }
                    l += lineHeight + i1;
                }
                // Every row after the first starts at x 5, so only the first drawn row uses the
                // labelX offset.
                j = 5;
            }

            if(pager != null && pager.scrollable)
                MainController.getInstance().drawTiledBackground(g, screenWidth() - 4, k, pager.trackLength, pager.step, pager.thumbTop);
            needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }

    /**
     * UP and DOWN each move selectedIndex and the pager by one step. This happens only when the
     * pager is scrollable and the index stays in range, and it then requests a repaint.
     */
    protected final void onKeyPressed(int i)
    {
        switch(MainController.getInstance().canvas.getGameAction(i))
        {
        default:
            break;

        case Canvas.UP:
            if(pager != null && selectedIndex > 0 && pager.scrollable)
            {
                selectedIndex--;
                pager.scrollUp();
                needsRedraw = true;
                MainController.getInstance().canvas.repaint();
                return;
            }
            break;

        case Canvas.DOWN:
            if(pager != null && selectedIndex < pager.total - 1 && pager.scrollable)
            {
                selectedIndex++;
                pager.scrollDown();
                needsRedraw = true;
                MainController.getInstance().canvas.repaint();
            }
            break;
        }
    }

    /**
     * Reads an int status. Status 1 is followed by a flag, an optional skipped int plus an image
     * when the flag is 1, then a count and that many "label=value" strings. Any other status is
     * followed by a code, two strings, and one more string when the code is 12 or 22.
     */
    public final void loadData(InputStream inputstream)
    {
        if(MainController.getInstance().ticker != null)
            MainController.getInstance().ticker.reset();
        try{
            DataReader pdi = new DataReader();
            int i = pdi.readInt(inputstream);
            // status 1 carries the list data, any other status carries a message to show
            if(i == 1){
                int field = pdi.readInt(inputstream);
                if(field == 1)
                {
                    pdi.readInt(inputstream);
                    try
                    {
                        // If the image fails to read, the screen is shown without a header.
                        headerImage = pdi.readImage(inputstream);
                    }
                    catch(Exception ignored) { }
                }
                int j = pdi.readInt(inputstream);
                lines = new Vector();
                for(int k = 0; k < j; k++)
                {
                    String s1 = pdi.readString(inputstream);
                    String s3 = s1.substring(0, s1.indexOf("="));
                    String s5 = s1.substring(s1.indexOf("=") + 1);
                    String ss = s3;
                    String tt = s5;
                    // A label or value that contains "null" anywhere becomes empty before the pair
                    // is rebuilt.
                    if(ss.indexOf("null") != -1)
                        ss = "";
                    if(tt.indexOf("null") != -1)
                        tt = "";
                    s1 = (new StringBuffer()).append(ss).append("=").append(tt).toString();
                    // The pair stays on one row if its trimmed bold width is under five-sixths of
                    // the screen width. For example, a 240-pixel screen gives a limit of 200. A
                    // wider pair is stored as separate label and value rows.
                    if(Fonts.getTahomaBoldFont().measureText(s1.trim()) < screenWidth() - screenWidth() / 6)
                        lines.addElement(s1);
                    else
                    {
                        lines.addElement(ss);
                        lines.addElement(tt);
                    }
                }

                // Checking running keeps a cancelled request from bringing this screen back.
                if(loader != null && loader.running)
                    MainController.getInstance().canvas.showScreen(this, 0);
            } else
            {
                int j = pdi.readInt(inputstream);
                String s = pdi.readString(inputstream);
                String s1 = pdi.readString(inputstream);
                if(j == 12)
                    MainController.pendingUrl = pdi.readString(inputstream);
                else
                    if(j == 22)
                        MainController.getInstance().canvas.statusText = pdi.readString(inputstream);
                // A message response ends the request: it stops the loader and zeroes the
                // controller's lastTimestamp.
                if(loader != null)
                {
                    loader.running = false;
                    MainController.getInstance().lastTimestamp = 0L;
                    loader = null;
                }
                // The message is shown, and then control returns to the current screen, or the
                // controller resets when there is none.
                MainController.getInstance().getSettingsState().showMessage(j, s, s1, true);
                if(MainController.getInstance().currentScreen != null)
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
                else
                    MainController.getInstance().resetScreen();
            }
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception exception1){
            MainController.isDataLoaded = false;
            if(loader != null)
            {
                loader.running = false;
                loader = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getNetworkTask().cancel();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);
            if(MainController.getInstance().currentScreen != null)
                MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0);
            else
                MainController.getInstance().resetScreen();
        }
    }

    /**
     * Only stores the task. loadData and the commands later use it to decide whether the request
     * is still live.
     */
    public final void handleResult(RequestTask requestthread)
    {
        loader = requestthread;
    }

    public final void paint(Graphics g)
    {
    }

    /**
     * Repeats act as presses, so holding a key keeps scrolling.
     */
    protected final void onKeyRepeated(int i)
    {
        onKeyPressed(i);
    }

    protected final void onPointerPressed(int i, int j)
    {
    }

    /**
     * Ignored while the controller's started flag is set. When the second argument is smaller than
     * the first, it scrolls up one step; when it is larger, it scrolls down one step, each only
     * within the pager's bounds. It also resets the ticker and clears the selection.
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
                    selectedIndex = -1;
                    needsRedraw = true;
                    MainController.getInstance().canvas.repaint();
                }
            } else
            if(j > i && !MainController.getInstance().started && pager != null && pager.lastIndex < pager.total)
            {
                pager.scrollDown();
                MainController.getInstance().ticker.reset();
                selectedIndex = -1;
                needsRedraw = true;
                MainController.getInstance().canvas.repaint();
            }
    }

    public final void refreshCommands()
    {
        // Offers only the back command, in the second command slot.
        MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
    }

    /**
     * Stops and drops the loader and zeroes lastTimestamp. Unlike onCommand, it leaves the network
     * task alone.
     */
    public final void cancel()
    {
        if(loader != null)
        {
            loader.running = false;
            loader = null;
        }
        MainController.getInstance().lastTimestamp = 0L;
        System.gc();
        Runtime.getRuntime().gc();
    }


}
