/*
 * Plain slot record; index and slot start at -1, the constructor ignores its argument.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageSlot {
	public int index = -1;
	public int slot = -1;
	public String label = "";
	public String value = "";
	public Image icon = null;
	public int flags;

	ImageSlot(SearchScreen screen) {
	}
}
