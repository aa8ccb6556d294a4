/*
 * Holds a page's index, title and url, which start as zero and null until assigned.
 */
package unnamed;

public final class PageRecord {

	public int index = 0;
    public String title = null;
    public String url = null;

    public PageRecord() {
    }
    
}
