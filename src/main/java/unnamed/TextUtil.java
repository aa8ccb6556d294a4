/*
 * Combines two roles. An instance is a selectable list of MenuItem2 entries whose flagged items
 * may carry nested TextUtil sub-lists. The static methods are string helpers used by screens such
 * as ImageHolder: they split text on a token, wrap words to a pixel width with either a Fonts or a
 * platform Font, test for blank text, and draw through the shared Fonts.current, which callers
 * must set first. The list methods work on selectedIndex, which callers set directly.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextUtil {

	private int maxItems;

	private Hashtable subListsById;
	private Vector items;
	private boolean active;
	private int itemCount;
	public int selectedIndex;

	public TextUtil(int maxItems) {
		subListsById = new Hashtable();
		items = new Vector();
		active = false;
		itemCount = 0;
		selectedIndex = 0;
		this.maxItems = maxItems;
		// As a side effect, constructing a list makes Tahoma bold the current drawing font.
		Fonts.current = Fonts.getTahomaBoldFont();
	}

	/**
	 * Each element must be a MenuItem2. Flagged items that have a sub-list are also indexed by id,
	 * and a repeated id replaces the earlier entry.
	 */
	public final void addItems(SplitResult items) {
		for (int i = 0; i < items.size(); i++) {
			MenuItem2 item = (MenuItem2) items.get(i);
			TextUtil extra = item.getExtra();
			if (item.isFlagged() && extra != null) {
				subListsById.put(new Integer(item.getId()), extra);
			}
			this.items.addElement(item);
			itemCount++;
		}
	}

	public final MenuItem2[] getItems() {
		MenuItem2[] menuItems = new MenuItem2[items.size()];
		for (int i = 0; i < items.size(); i++) {
			menuItems[i] = (MenuItem2) this.items.elementAt(i);
		}
		return menuItems;
	}

	public final void setOpen(boolean active) {
		this.active = active;
	}

	public final void clearSelection() {
		// Throws if the list is empty or selectedIndex is out of range, since getSelected uses
		// Vector.elementAt.
		if (this.getSelected().getExtra() != null) {
			this.getSelected().getExtra().selectedIndex = 0;
			this.getSelected().getExtra().setOpen(false);
		}
	}

	public final boolean isOpen() {
		return active;
	}

	public final MenuItem2 getSelected() {
		return (MenuItem2) items.elementAt(selectedIndex);
	}

	public final int getItemCount() {
		return items.size();
	}

	public TextUtil() {
	}

	/**
	 * Only the text before each token is kept, so the tail after the last token is dropped:
	 * "a,b,c" with "," gives [a, b]. A null string yields an empty list because the exception is
	 * swallowed.
	 */
	public static SplitResult parseFields(String s1, String token,
			boolean isUniqueToken) {
		SplitResult list = new SplitResult();

		int start = 0;
		try {
			while (s1.indexOf(token, start) != -1) {
				int code = s1.indexOf(token, start);
				list.add(s1.substring(start,
						((code + token.length()) - token.length())).trim());
				start = code + token.length();
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Returns null when the resource cannot be loaded.
	 */
	public static Image loadImage(String fileName) {
		Image image = null;

		try {
			image = Image.createImage(fileName);
		} catch (Exception e) {
		}

		return image;
	}

	/**
	 * Pieces before each token are trimmed but the last piece is not, so "a " then a newline then
	 * " b" gives "a" and " b". A trailing token adds an empty last piece, and text without the
	 * token comes back as a one-element array.
	 */
	public static String[] splitStrings(String txt, String token) {
		Vector v = new Vector();
		String[] result = null;
		int index = 0;
		int next = 0;
		int count = 0;
		while ((next = txt.indexOf(token, index)) >= 0) {
			v.addElement(txt.substring(index, next).trim());
			index = next + 1;
			count++;
		}

		if (count > 0) {
			v.addElement(txt.substring(index));
			result = new String[v.size()];
			v.copyInto(result);
		} else {
			result = new String[1];
			result[0] = txt;
		}

		return result;
	}

	/**
	 * Greedy wrap per newline-separated paragraph. Words are added while the line measures within
	 * width; on overflow the last fitting line is emitted and the same word starts the next line,
	 * and a word too wide on its own is cut to its longest fitting head. With width 50, 20-pixel
	 * words and 5-pixel spaces, "ab cd ef" gives "ab cd" and "ef". Blank paragraphs add no line,
	 * and the result is null rather than empty when there are no lines.
	 */
	public static String[] wrapText(String txt, Fonts font, int width) {
		Vector lines = new Vector();

		String[] lns = splitStrings(txt, "\n");

		for (int i = 0; i < lns.length; i++) {
			WordTokenizer st = new WordTokenizer(lns[i]);
			String s = st.nextToken();
			String nextLine = null;

			String pvsLine = null;
			StringBuffer toBeAddedLine = new StringBuffer();

			while (s != null) {
				if (toBeAddedLine.length() > 0) {
					toBeAddedLine.append(' ');
				}
				toBeAddedLine.append(s);
				nextLine = toBeAddedLine.toString();

				int pixelWidth = font.measureText(nextLine);
				if (pixelWidth <= width) {
					pvsLine = nextLine;
					s = st.nextToken();
				} else {
					if ((pvsLine != null) && (pvsLine.length() > 0)) {
						lines.addElement(pvsLine.trim());
						pvsLine = null;
						toBeAddedLine.delete(0, toBeAddedLine.length());
					} else {
						// a single word is too wide: cut it character by
						// character until the head fits, then go on with the rest.
						boolean doNotGoFurther = true;
						int cutLength = s.length();
						String tmpStr = null;
						while (doNotGoFurther) {
							cutLength--;
							tmpStr = s.substring(0, cutLength);
							if (font.measureText(tmpStr) <= width) {
								doNotGoFurther = false;
							}
						}// end while
						lines.addElement(tmpStr);
						toBeAddedLine.delete(0, toBeAddedLine.length());
						s = s.substring(cutLength);
					}// end else.
				}

			}// end while s != null.

			// After the last word, nextLine holds the final fitting text, which becomes the
			// paragraph's last line.
			if (nextLine != null && nextLine.length() > 0) {
				lines.addElement(nextLine);
			}
		}// end for lns.

		String[] strs = null;

		if (lines.size() > 0) {
			strs = new String[lines.size()];

			lines.copyInto(strs);
		}

		return strs;
	}

	/**
	 * Same algorithm as wrapText, but measured with a platform Font.
	 */
	public static String[] wrapTextWithFont(String txt, Font font, int width) {
		Vector lines = new Vector();

		String[] lns = splitStrings(txt, "\n");

		for (int i = 0; i < lns.length; i++) {
			WordTokenizer st = new WordTokenizer(lns[i]);
			String s = st.nextToken();
			String nextLine = null;

			String pvsLine = null;
			StringBuffer toBeAddedLine = new StringBuffer();

			while (s != null) {
				if (toBeAddedLine.length() > 0) {
					toBeAddedLine.append(' ');
				}
				toBeAddedLine.append(s);
				nextLine = toBeAddedLine.toString();

				int pixelWidth = font.stringWidth(nextLine);
				if (pixelWidth <= width) {
					pvsLine = nextLine;
					s = st.nextToken();
				} else {
					if ((pvsLine != null) && (pvsLine.length() > 0)) {
						lines.addElement(pvsLine.trim());
						pvsLine = null;
						toBeAddedLine.delete(0, toBeAddedLine.length());
					} else {
						// a single word is too wide: cut it character by
						// character until the head fits, then go on with the rest.
						boolean doNotGoFurther = true;
						int cutLength = s.length();
						String tmpStr = null;
						while (doNotGoFurther) {
							cutLength--;
							tmpStr = s.substring(0, cutLength);
							if (font.stringWidth(tmpStr) <= width) {
								doNotGoFurther = false;
							}
						}// end while
						lines.addElement(tmpStr);
						toBeAddedLine.delete(0, toBeAddedLine.length());
						s = s.substring(cutLength);
					}// end else.
				}

			}// end while s != null.

			if (nextLine != null && nextLine.length() > 0) {
				lines.addElement(nextLine);
			}
		}// end for lns.

		String[] strs = null;

		if (lines.size() > 0) {
			strs = new String[lines.size()];

			lines.copyInto(strs);
		}

		return strs;
	}

	/**
	 * Draws with whatever Fonts.current holds at the time of the call.
	 */
	public static void drawText(String s, int x1, int y1, Graphics g) {
		Fonts.current.drawText(s, x1, y1, g);
	}

	/**
	 * Null, whitespace-only text or the literal text null become null; anything else is returned
	 * untrimmed.
	 */
	public static String nullIfBlank(String text) {
		if (text == null) {
			return null;
		}

		if (text.trim().equals("")) {
			return null;
		}

		if (text.trim().equals("null")) {
			return null;
		}

		return text;
	}

	/**
	 * Returns false if either side is blank, even when both are; otherwise it compares the
	 * lowercased strings.
	 */
	public static boolean equalsIgnoreCaseSafe(String s1, String s2) {
		if (isBlank(s1)) {
			return false;
		} else if (isBlank(s2)) {
			return false;
		}

		return s1.toLowerCase().equals(s2.toLowerCase());
	}

	public static boolean isBlank(String text) {
		if (text == null) {
			return true;
		}

		if (text.trim().equals("")) {
			return true;
		}

		return false;
	}


	/**
	 * These aliases delegate to the methods above.
	 */
	public static boolean isEmpty(String text) { return isBlank(text); }
	public static void drawString(String s, int x1, int y1, Graphics g) { drawText(s, x1, y1, g); }
	public static boolean matches(String s1, String s2) { return equalsIgnoreCaseSafe(s1, s2); }
	public static boolean equalsText(String s1, String s2) { return equalsIgnoreCaseSafe(s1, s2); }
	public final MenuItem2 getCurrentItem() { return getSelected(); }
	public final void close() { clearSelection(); }
}
