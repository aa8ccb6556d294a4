package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A label and an image; the owner argument is not stored.
 */
final class LabelledIcon {
	public String label;
	public Image icon;

	LabelledIcon(ResultListScreen owner) {
	}
}
