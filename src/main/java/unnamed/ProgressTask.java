/*
 * Timer tick that counts an AlertScreen's progress up and repaints; once progress * 50 exceeds
 * 5000, which at progress 101 is 5050, it clears settingsState, leaves the menu and exits the
 * midlet.
 */
package unnamed;

import java.util.TimerTask;

import com.rennevan.autumn.main.MainController;

final class ProgressTask extends TimerTask {
    private final AlertScreen owner;

    ProgressTask(AlertScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        if (this.owner.progress * 50 <= 5000) {
            ++this.owner.progress;
            GameCanvas.getInstance().refresh();
        } else {
            MainController.getInstance().settingsState = null;
            MainController.getInstance().canvas.inMenu = false;
            MainController.getInstance().midlet.exit();
        }
    }
}
