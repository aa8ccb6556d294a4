package unnamed;

/**
 * One notification of a reply to the user's comment. read starts false and is set once the
 * notification has been opened.
 */
final class Notification {
    /**
     * matchId, inningsId and count are plain ints, so an unset value reads as 0.
     */
    public int matchId;
    public String code;
    public int inningsId;
    public int count;
    public String name;
    public String message;
    public String postedOn;
    public boolean read;
}
