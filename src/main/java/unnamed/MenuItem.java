/*
 * Holds one entry's icon, label and id; the constructor stores nothing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class MenuItem
{
    public Image icon;
    public String label;
    public int id;

    MenuItem(final Callbacks menu) {
    }
}
