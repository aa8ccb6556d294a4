/*
 * Holds a menu entry's label and id. The five-argument constructor also stores a TextUtil and
 * marks the item flagged, which hasSubmenu reports.
 */
package unnamed;

public final class MenuItem2
{
    private String label;
    private int id;
    private boolean flagged;
    private TextUtil extra;

    public MenuItem2(String label, int id, int index, boolean enabled)
    {
	flagged = false;
	this.label = label;
	this.id = id;
    }

    public MenuItem2(String label, int id, int index, boolean enabled, TextUtil extra)
    {
	flagged = false;
	this.label = label;
	this.id = id;
	// flagged ends up true exactly when this constructor is used.
	flagged = true;
	this.extra = extra;
    }

    public final String getLabel()
    {
	return label;
    }

    public final int getId()
    {
	return id;
    }

    public final boolean isFlagged()
    {
	return flagged;
    }

    public final TextUtil getExtra()
    {
	return extra;
    }

    public final boolean hasSubmenu() { return isFlagged(); }
    public final TextUtil getSubmenu() { return getExtra(); }
}
