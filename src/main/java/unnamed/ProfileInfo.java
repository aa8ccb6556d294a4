/*
 * Mutable record of one user's profile values, with no behaviour of its own.
 */
package unnamed;

public final class ProfileInfo {

    public int userId;
    public String email;
    public String displayName;
    public int status;
    public int level;
    public int score;
    public String avatarUrl;
    public int rank;
}
