/*
 * Mutable holder pairing title and summary text with an LCDUI thumbnail image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class NewsImage {
    public String title;
    public String summary;
    public Image thumbnail;
}
