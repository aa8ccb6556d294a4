/*
 * Holds an item's text, icon and count; text starts null, count zero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemInfo {
  public String text;

  public Image icon;

  public int count;

  public ItemInfo(ProfileScreen container) {
    text = null;
    count = 0;
  }
}
