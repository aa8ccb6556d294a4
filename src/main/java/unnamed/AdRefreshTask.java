/*
 * Timer task that starts the exit screen once the ad view has flagged a redraw, but only while the
 * current screen is a DataListener other than the comment screen or main menu.
 */
package unnamed;

import java.util.TimerTask;

import com.rennevan.autumn.main.MainController;

final class AdRefreshTask extends TimerTask {
    private final AdView adView;

    AdRefreshTask(AdView adView) {
        this.adView = adView;
    }

    public final void run() {
        if ((MainController.getInstance().canvas.screen instanceof DataListener) && !(MainController.getInstance().canvas.screen instanceof CommentScreen) && !(MainController.getInstance().canvas.screen instanceof MainMenu) && this.adView.needsRedraw) {
            // The flag is cleared first, so later runs do nothing until something sets needsRedraw
            // again.
            this.adView.needsRedraw = false;
            MainController.getInstance().getExitScreen().start();
        }
    }
}
