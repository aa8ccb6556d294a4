/*
 * Mutable holder for a labelled image URL, item id, loaded image, offset and scale.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageEntry {

    public String label;
    public String url;
    public int itemId;
    public int offsetX = 0;
    public int scale = 1;
    public Image image = null;
}
