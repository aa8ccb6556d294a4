/*
 * Holds one list entry's position, which stays at -1 until set, plus its label and optional icon.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ListItem {

	public int position = -1;
    public String label = null;
    public Image icon = null;
    
    ListItem(final TextScreen p) {
    }
}
