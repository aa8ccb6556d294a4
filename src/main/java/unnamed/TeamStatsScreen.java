/*
 * Displays one image received from the network, centred on the screen. loadData reads a status
 * int. Status 1 means an image follows: it is stored and, if the request task from handleResult is
 * still running, the controller's team stats screen is shown. Any other status means an error
 * record is read and shown as a message. Back returns to the stats screen and drops the image and
 * the controller's reference, while cancel stops the task and zeroes lastTimestamp.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamStatsScreen extends BaseScreen implements DataListener {
    private boolean firstRun = true;
    public RequestTask loader = null;
    /**
     * Set by loadData; render draws it without a check, so it has to be set before the screen is
     * drawn.
     */
    private Image graphImage = null;

    protected final void onCommand(AppCommand paramCommand) {
        // Back shows the stats screen first, then releases this screen's state and requests
        // garbage collection.
        if (paramCommand == MainController.getInstance().backCommand) {
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getStatsScreen(), 0);
            this.loader = null;
            this.graphImage = null;
            MainController.getInstance().teamStatsScreen = null;
            Runtime.getRuntime().gc();
            System.gc();
        } else if (paramCommand == MainController.getInstance().okCommand) {
            // Ok closes the menu and refreshes. It calls the match screen's showHome only when
            // firstRun is false.
            MainController.getInstance().canvas.inMenu = false;
            getHost().refresh();
            if (!this.firstRun)
                MainController.getInstance().getMatchScreen().showHome();
            // The simulator flag is used once: it is cleared, then the favorites screen is shown.
            if (MainController.isSimulator) {
                MainController.isSimulator = false;
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getFavoritesScreen(), 0);
            }
        } else {
            MainController.getInstance().canvas.dispatchCommand(paramCommand);
        }
    }

    protected final Image render(Graphics paramGraphics) {
        if (this.needsRedraw) {
            MainController.drawBackground(paramGraphics);
            // Centres the image. For example, a 200x100 image on a 240x320 screen is drawn at (20,
            // 110).
            paramGraphics.drawImage(this.graphImage, (screenWidth() - this.graphImage.getWidth()) / 2,
                    (screenHeight() - this.graphImage.getHeight()) / 2, 0);
            this.needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }

    protected final void onKeyPressed(int paramInt) {
    }

    protected final void onKeyRepeated(int paramInt) {
    }

    @Override
    public final void loadData(InputStream paramInputStream) {
        // The ticker is reset before any data is read.
        MainController.getInstance().ticker.reset();
        try {
            DataReader localDataReader = new DataReader();
            // status 1 carries the graph image, anything else is an error message
            if (localDataReader.readInt(paramInputStream) == 1) {
                this.graphImage = localDataReader.readImage(paramInputStream);
                // The image is kept even if the request was cancelled; the screen is shown only
                // while the task is still running.
                if ((this.loader == null) || (!this.loader.running))
                    return;
                // Shows the instance the controller returns from getTeamStatsScreen, not
                // necessarily this object.
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getTeamStatsScreen(), 0);
                return;
            }
            // Error record: a code and two strings for showMessage, plus a status-text string when
            // the code is 22.
            int j = localDataReader.readInt(paramInputStream);
            String str1 = localDataReader.readString(paramInputStream);
            String str2 = localDataReader.readString(paramInputStream);
            if (j == 22)
                MainController.getInstance().canvas.statusText = localDataReader.readString(paramInputStream);
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getSettingsState().showMessage(j, str1, str2, true);
            return;
        } catch (Exception localException) {
            // A read failure stops the loader and shows a fixed message.
            if (this.loader != null) {
                this.loader.running = false;
                this.loader = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Graph info is not available. Please retry later.", true);
        }
    }

    /**
     * Must be called before the data arrives for loadData to show the screen.
     */
    public final void handleResult(RequestTask paramRequestTask) {
        this.loader = paramRequestTask;
    }

    public final void refreshCommands() {
        MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
    }

    public final void paint(Graphics paramGraphics) {
    }

    /**
     * Clearing running makes a later loadData keep the image but not show the screen.
     */
    public final void cancel() {
        if (this.loader != null) {
            this.loader.running = false;
            this.loader = null;
        }
        MainController.getInstance().lastTimestamp = 0L;
    }

    @Override
    protected void onPointerDragged(int x, int y) {
        //no implementation.
    }

    @Override
    protected void onPointerPressed(int x, int y) {
        //no implementation.
    }
}
