/*
 * Holds start, end and label; the constructor ignores its cache argument.
 */
package unnamed;

final class Token {
	public int start;
	public int end;
	public String label;

	Token(ItemCache cache) {
	}
}
