/*
 * Timer task whose each run asks the main canvas to refresh; its ExitScreen argument is ignored.
 */
package unnamed;

import java.util.TimerTask;

import com.rennevan.autumn.main.MainController;

final class AnimationTask extends TimerTask {

    AnimationTask(ExitScreen owner) {
    }

    public final void run() {
        MainController.getInstance().canvas.refresh();
    }
}
