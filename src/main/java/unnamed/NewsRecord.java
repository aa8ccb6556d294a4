package unnamed;

/**
 * Plain record holder. visible starts true; other fields keep their defaults.
 */
final class NewsRecord {
    public int recordId;
    public String caption;
    public int flags;
    public int sortOrder;
    public String note;
    public String link;
    public String recordTitle;
    public boolean visible = true;
}
