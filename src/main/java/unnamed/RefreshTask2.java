package unnamed;

import java.util.TimerTask;

import com.rennevan.autumn.main.MainController;

/**
 * Each timer tick asks the shared canvas to repaint.
 */
final class RefreshTask2 extends TimerTask {

    RefreshTask2(ExitScreen loginScreen) {
    }

    public final void run() {
        MainController.getInstance().canvas.refresh();
    }
}
