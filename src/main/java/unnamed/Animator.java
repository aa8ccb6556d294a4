/*
 * Collects text labels that are drawn clipped to their own boxes and, if any label is truncated,
 * drives them with a repeating ScrollTask. Callers add labels, then call start; maxLayer keeps the
 * widest textWidth seen since the queue was rebuilt. The draw method paints every queued label
 * unless paused. The clear method, and the methods that only call it, cancel the timer, drop the
 * queue and request garbage collection.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.MainController;

public final class Animator {
    private SplitResult queue = null;
    private TimerTask renderTimer = null;
    private boolean active = false;
    public boolean paused = false;
    public boolean stopped = false;
    private TextLabel currentItem = null;
    int maxLayer = 0;
    private int itemCount = 0;

    public final void add(TextLabel item) {
        if (this.queue == null) {
            this.maxLayer = 0;
            this.queue = new SplitResult();
            // A new ScrollTask is created only when the queue is rebuilt, so a start after clear
            // needs a fresh add to have a task to schedule.
            this.renderTimer = new ScrollTask(this);
        }
        if (!this.active) {
            // This latches: once any added label is truncated, active stays true until clear.
            this.active = item.isTruncated();
        }
        this.queue.add(item);
        if (this.maxLayer < item.textWidth) {
            this.maxLayer = item.textWidth;
        }
    }

    public final void start() {
        this.paused = false;
        if (this.active) {
            // The first tick comes after one second, then every 35 ms.
            MainController.getInstance().timer.schedule(this.renderTimer, (long)1000, (long)35);
        } else {
            // With no truncated label nothing scrolls, so no timer is scheduled and the unused
            // task is dropped.
            this.renderTimer = null;
        }
    }

    public final void clear() {
        if (this.queue != null) {
            this.queue.clear();
            this.queue = null;
            this.active = false;
            if (this.renderTimer != null) {
                this.renderTimer.cancel();
            }
            this.renderTimer = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    public final void pause() {
        if (this.renderTimer != null) {
            // Pausing only counts while a timer exists; draw then skips every label.
            this.paused = true;
        }
    }

    public final void draw(Graphics g) {
        if (!this.paused && this.queue != null) {
            this.itemCount = this.queue.size();
            int i = 0;
            while (i < this.itemCount) {
                try {
                    this.currentItem = (TextLabel) this.queue.get(i);
                    // Clipping to the label box hides the parts of text shifted by position
                    // outside its width, e.g. position -30 shows characters from 30 pixels in.
                    g.setClip(this.currentItem.target, this.currentItem.y, this.currentItem.maxWidth, this.currentItem.height);
                    Fonts.current = this.currentItem.font;
                    Fonts.current.setLine(this.currentItem.align);
                    TextUtil.drawText(this.currentItem.text, this.currentItem.position, this.currentItem.y, g);
                    // Restores the full canvas clip so later drawing is not cut to this label's
                    // box.
                    g.setClip(0, 0, MainController.getInstance().canvas.getWidth(), MainController.getInstance().canvas.getHeight());
                } catch (Exception e) {
                    // Any failure while drawing a label asks the whole screen to repaint instead
                    // of stopping the loop.
                    MainController.getInstance().canvas.getScreen().needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
                i++;
            }
        }
    }

    // Accessor for the queued labels.
    static SplitResult getQueue(Animator animator) {
        return animator.queue;
    }

    /**
     * These five aliases all tear down through clear, while flush only schedules through start.
     */
    public final void stop() { clear(); }
    public final void reset() { clear(); }
    public final void refresh() { clear(); }
    public final void restart() { clear(); }
    public final void stopScroll() { clear(); }
    public final void flush() { start(); }
}
