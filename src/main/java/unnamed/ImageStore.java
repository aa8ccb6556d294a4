/*
 * Holds a string result that defaults to "0" and is replaced from a response stream whose status
 * int is 1, followed by the new string. After an update it asks the main menu or comments-reply
 * screen, if showing, to repaint. The attached RequestTask is stopped by clearing its running
 * flag, both when loading ends and on cancel.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.rennevan.autumn.main.MainController;

public final class ImageStore implements DataListener {
    private RequestTask listener;
    private String result = "0";

    public final void loadData(InputStream is) {
        try {
            DataReader dr = new DataReader();
            // Any status other than 1 leaves the previous result unchanged.
            if (dr.readInt(is) == 1) {
                this.result = dr.readString(is);
                if (MainController.getInstance().canvas.screen != null && ((MainController.getInstance().canvas.screen instanceof MainMenu) || (MainController.getInstance().canvas.screen instanceof CommentsReplyScreen))) {
                    MainController.getInstance().canvas.screen.needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // This runs after success and after either exception, so a finished load always releases
        // its request.
        if (this.listener != null) {
            this.listener.running = false;
            this.listener = null;
        }
    }

    public final void handleResult(RequestTask listener) {
        this.listener = listener;
    }

    public final void cancel() {
        if (this.listener != null) {
            this.listener.running = false;
            this.listener = null;
        }
    }

    public final String getResult() {
        return this.result;
    }

    public final void setResult(String result) {
        this.result = result;
    }

    public final void reset() {
        this.result = "0";
    }
}
