/*
 * Tracks which slice of a list is visible and where a scroll-bar thumb sits on a track of a given
 * pixel length. The constructor sizes the window and the thumb. scrollDown and scrollUp slide the
 * window by one item and move the thumb, and previous, retreat, next and advance only forward to
 * them. Callers draw rows from firstIndex (inclusive) to lastIndex (exclusive), as ProfileView's
 * render loop does.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

public final class Pager {

    public int firstIndex;
    public int lastIndex;
    /**
     * Pixels per item on the track; after the constructor it is also the thumb size, so it never
     * goes below minStep.
     */
    public int step;
    public int thumbTop;
    private int range;
    public boolean scrollable;
    public int total;
    private int pageCount;
    private int visibleCount;
    private int remainder;
    public int trackLength;
    private int accumulator = 0;
    /**
     * Pixels added to step to reach minStep; the first extraSteps moves, counted by accumulator,
     * each advance the thumb one pixel less to repay them.
     */
    private int extraSteps;
    private int minStep;

    public Pager(int total, int trackLength, int visibleCount) {
        MainController.getInstance().clearScrollImages();
        this.total = total;
        this.trackLength = trackLength;
        this.visibleCount = visibleCount;
        this.scrollable = false;
        this.firstIndex = 0;
        this.minStep = 10;
        this.lastIndex = visibleCount;
        if (lastIndex > this.total) {
            lastIndex = this.total;
        }

        this.visibleCount = visibleCount;
        // visibleCount must be positive or this throws ArithmeticException; pageCount is total
        // divided by visibleCount rounded up, e.g. 22 items by 5 gives 4 plus 1 for the remainder
        // 2, so 5.
        pageCount = this.total / visibleCount;
        remainder = this.total - visibleCount * pageCount;
        if (remainder > 0) {
            pageCount++;
        }

        if (pageCount > 1) {
            scrollable = true;
            range = this.total - visibleCount;
            // Example: total 20, visibleCount 5 and trackLength 100 give range 15 and step 100/16
            // = 6, below minStep, so thumbTop and step become 10 and extraSteps 4.
            step = trackLength / (range + 1);

            // the thumb never gets smaller than minStep; the surplus is paid back while scrolling
            if (step >= minStep) {
                thumbTop = step;
                extraSteps = 0;
            } else {
                thumbTop = minStep;
                extraSteps = minStep - step;
                step = minStep;
            }
        }
    }

    public final void scrollDown() {

        // With the example numbers, the first four moves add 10-4-1 = 5 and later ones add 6, so
        // the thumb goes 10, 15, 20, 25, 30, 36 and so on.
        if (firstIndex >= 0 && firstIndex < total - visibleCount) {
            this.firstIndex++;
            this.lastIndex++;

            if (accumulator < extraSteps && step > extraSteps) {
                accumulator++;
                thumbTop += step - extraSteps - 1;
            } else {
                thumbTop += step - extraSteps;
            }
        } else {
            // Already at the last window: firstIndex is pinned and lastIndex is pushed so the
            // clamp below can snap it to total.
            this.firstIndex = Math.max(0, total - visibleCount);
            this.lastIndex++;
        }

        // Reaching the end puts the thumb at trackLength, discarding any rounding left over from
        // the integer steps.
        if (lastIndex >= total) {
            lastIndex = total;
            thumbTop = trackLength;
        }
    }

    public final void scrollUp() {
        if (firstIndex > 0 && firstIndex < total) {
            firstIndex--;
            if (accumulator > 0 && accumulator <= extraSteps) {
                thumbTop -= step - extraSteps - 1;
                accumulator--;
            } else {
                thumbTop -= step - extraSteps;
            }
            if (firstIndex == 0) {
                // Back at the top, the thumb is reset to its starting place whatever the per-step
                // sums gave.
                thumbTop = step;
            }
            // After the end clamp the window can be shorter than visibleCount; stepping up then
            // grows it instead of shifting lastIndex.
            if (lastIndex - firstIndex < visibleCount) {
                lastIndex++;
            } else {
                lastIndex--;
            }
        } else {
            firstIndex = 0;
            lastIndex = visibleCount;
            thumbTop = step;
        }
        if (lastIndex > total) {
            lastIndex = total;
        }
    }

    public final void previous() { scrollUp(); }
    public final void retreat() { scrollUp(); }
    public final void next() { scrollDown(); }
    public final void advance() { scrollDown(); }
}
