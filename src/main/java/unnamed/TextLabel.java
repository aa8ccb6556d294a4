/*
 * Holds one line of text with its placement, size limits, font, alignment and style for the ticker
 * to draw. The constructor measures the text once with the given font, so textWidth and the
 * truncated flag keep their first values even if text, font or maxWidth are changed later. target
 * and position both start at the given x.
 */
package unnamed;

public final class TextLabel {

    public int position = 0;
    public int target = 0;
    public int y = 0;
    public int maxWidth = 0;
    public int height = 0;
    public String text = null;
    public Fonts font = null;
    public int align;
    public int textWidth = 0;
    private boolean truncated = false;
    public byte style = 0;

    public TextLabel(String text, int x, int y, int width, int height, Fonts font, int align, byte style) {
        this.text = text;
        this.target = x;
        this.y = y;
        this.maxWidth = width;
        this.height = height;
        this.font = font;
        this.align = align;
        this.style = style;

        this.textWidth = font.measureText(text);
        // Marks text wider than maxWidth, which the ticker can scroll. position starts at x.
        this.truncated = textWidth > width;
        this.position = x;
    }

    public final boolean isTruncated() {
        return truncated;
    }
}
