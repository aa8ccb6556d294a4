/*
 * Holds a text label paired with an image, both set directly.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class LabelIcon {
    
    public String label;
    public Image icon;
}
