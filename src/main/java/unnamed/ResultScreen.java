/*
 * Screen titled "Wagon Wheel" that shows one image, read from a response stream, centred over the
 * app background. The loadData method reads a status int: 1 means an image follows, and the screen
 * is shown if its request is still running. Any other status carries a message that is shown
 * through the settings state. Commands return to the archive or scoreboard screen, leave menu
 * mode, or go to the canvas.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ResultScreen extends BaseScreen implements DataListener {
    private boolean loaded = true;
    private RequestTask dataListener = null;
    private Image image = null;

    public ResultScreen() {
        this.title = "Wagon Wheel";
    }

    /**
     * The frame is repainted only when needsRedraw is set, and image must be non-null then;
     * otherwise the canvas's stored screen image is returned as is.
     */
    protected final Image render(Graphics g) {
        if (this.needsRedraw) {
            MainController.drawBackground(g);
            g.setClip(0, 0, screenWidth(), screenHeight());
            // Centring example: a 240 by 320 screen and a 200 by 100 image give an offset of (20,
            // 110).
            g.drawImage(this.image, (screenWidth() - this.image.getWidth()) / 2, (screenHeight() - this.image.getHeight()) / 2, 0);
            g.setClip(0, 0, screenWidth(), screenHeight());
            this.needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }

    protected final void onKeyPressed(int keys) {
    }

    protected final void onKeyRepeated(int keys) {
    }

    public final void loadData(InputStream is) {
        // The ticker is reset before parsing, whatever the outcome.
        MainController.getInstance().ticker.reset();
        try {
            DataReader reader = new DataReader();
            int resultCode = reader.readInt(is);
            if (resultCode != 1) {
                // An error payload is a code, a name and a value; code 22 adds one more string,
                // used as status text.
                int paramCode = reader.readInt(is);
                String paramName = reader.readString(is);
                String paramValue = reader.readString(is);
                if (paramCode == 22) {
                    MainController.getInstance().canvas.statusText = reader.readString(is);
                }
                System.gc();
                Runtime.getRuntime().gc();
                MainController.getInstance().getSettingsState().showMessage(paramCode, paramName, paramValue, true);
                return;
            }
            this.image = reader.readImage(is);
            // A response that arrives after cancel still stores the image but does not bring the
            // screen up.
            if (this.dataListener != null && this.dataListener.running) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getResultScreen(), 0);
            }
        } catch (Exception e) {
            // A read failure of any kind stops the request and shows a fixed message with code 5.
            if (this.dataListener != null) {
                this.dataListener.running = false;
                this.dataListener = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Graph info is not available. Please retry later.", true);
        }
    }

    public final void handleResult(RequestTask thread) {
        this.dataListener = thread;
    }

    public final void refreshCommands() {
        // Only the back command is offered; the first slot is left empty.
        MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
    }

    protected final void onCommand(AppCommand cmd) {
        if (cmd == MainController.getInstance().backCommand) {
            // The controller's references to this screen and the team stats screen, and the image,
            // are dropped so they can be collected.
            MainController.getInstance().resultScreen = null;
            // Back returns to the archive screen when the squad screen is active, else to the
            // scoreboard.
            if (MainController.getInstance().getSquadScreen().active) {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getArchiveScreen(), 0);
            } else {
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreboardScreen(), 0);
            }
            this.dataListener = null;
            this.image = null;
            MainController.getInstance().teamStatsScreen = null;
            Runtime.getRuntime().gc();
            System.gc();
        } else if (cmd == MainController.getInstance().okCommand) {
            // OK leaves menu mode and refreshes the host; the isSimulator flag is used once to
            // open favorites and then cleared.
            MainController.getInstance().canvas.inMenu = false;
            getHost().refresh();
            if (!this.loaded) {
                MainController.getInstance().getMatchScreen().showHome();
            }
            if (MainController.isSimulator) {
                MainController.isSimulator = false;
                MainController.getInstance().canvas.showScreen(MainController.getInstance().getFavoritesScreen(), 0);
            }
        } else {
            // Unhandled commands are passed to the canvas.
            MainController.getInstance().canvas.dispatchCommand(cmd);
        }
    }

    public final void paint(Graphics g) {
    }

    public final void cancel() {
        if (this.dataListener != null) {
            this.dataListener.running = false;
            this.dataListener = null;
        }
        // Cancelling also resets the controller's lastTimestamp to zero.
        MainController.getInstance().lastTimestamp = 0;
    }

    protected final void onPointerPressed(int x, int y) {
    }

    protected final void onPointerDragged(int x, int y) {
    }
}
