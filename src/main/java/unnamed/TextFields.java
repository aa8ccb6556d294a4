/*
 * Mutable holder for four string values, all starting as null.
 */
package unnamed;

public final class TextFields
{

	public String first;

	public String second;

	public String third;

	public String fourth;

	public TextFields()
	{
		this.first = null;
		this.second = null;
		this.third = null;
		this.fourth = null;
	}
}
