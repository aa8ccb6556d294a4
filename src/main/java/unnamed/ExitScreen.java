/*
 * Holds a text, a timer and an animation task; start launches a new BackgroundTask given this
 * instance, and stop cancels and clears the timer and the task, whichever of them is set.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class ExitScreen {

    public String text;
    Timer timer = null;
    TimerTask animationTask = null;

    public final void start() {
        new BackgroundTask(this).start();
    }

    public final void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }
    }
}
