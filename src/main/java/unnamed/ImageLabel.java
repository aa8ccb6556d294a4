/*
 * Groups a text, an index and an icon; the constructor's screen argument is not stored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageLabel {
    public String text;
    public int index;
    public Image icon;
    ImageLabel(final LeaderBoardScreen leaderBoardScreen) {
        this.text = null;
        this.index = 0;
    }
}
