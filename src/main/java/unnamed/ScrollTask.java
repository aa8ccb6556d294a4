/*
 * A timer task that moves every truncated label in its Animator's queue one pixel left on each
 * tick, stops it once it reaches its target position, and then repaints the canvas unless the
 * animator is paused.
 */
package unnamed;

import java.util.TimerTask;

import com.rennevan.autumn.main.MainController;

final class ScrollTask extends TimerTask {
	private final Animator owner;
	
	ScrollTask(Animator owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.paused || owner.stopped) {
			return;
		}
		
		// clear() may empty and drop the queue while this runs on the timer's thread
		final SplitResult queue = Animator.getQueue(owner);
		for (int i = 0; queue != null && i < queue.size(); ++i) {
			final TextLabel label;
			if ((label = (TextLabel) queue.get(i))
					.isTruncated()) {
				--label.position;
				// Style 0 stops at target using owner.maxLayer; other styles use the label's
				// textWidth and stop one pixel before target.
				if (label.style == 0) {
					if (label.position + owner.maxLayer <= label.target) {
						label.position = label.target;
					}
				} else if (label.position + label.textWidth <= label.target) {
					label.position = label.target - 1;
				}
			}
		}
		if (!owner.paused) {
			MainController.getInstance().canvas.refresh();
		}
	}
}
