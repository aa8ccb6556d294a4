/*
 * Holds a string with a start index, end index and colour; the one-argument constructor leaves
 * those three at zero.
 */
package unnamed;

public final class TextItem {
	public String text = null;
	public int startIndex;
	public int endIndex;
	public int color;

	public TextItem(String text) {
		this.text = text;
	}

	public TextItem(String text, int startIndex, int endIndex, int color) {
		this(text);
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.color = color;
	}
}
