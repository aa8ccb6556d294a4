/*
 * Plain holder for a code, text and type, which start as -1, null and -1.
 */
package unnamed;

final class MessageEntry
{
	public int code;
	public String text;
	public int type;

	MessageEntry(CommentListScreen commentListScreen)
	{
		this.code = -1;
		this.text = null;
		this.type = -1;
	}
}
