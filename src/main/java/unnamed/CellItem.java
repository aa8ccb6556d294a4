/*
 * Holds one cell's row and column, which stay at -1 until set, plus its text, hint, badge image
 * and tag.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class CellItem {

	public int row = -1; 
    public int column = -1;
    public String text;
    public String hint = null;
    public Image badge = null; 
    public String tag = null;
    
    CellItem(final ChartScreen p) {
    }
}
