/*
 * Plain holder for one menu entry: indexes and count start at -1, the label empty, the icon null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class MenuItem3
{
	int index = -1;
	int subIndex = -1;
	int count = -1;
	String label = "";
	Image icon = null;

	MenuItem3(ErrorScreen screen)
	{
	}
}
