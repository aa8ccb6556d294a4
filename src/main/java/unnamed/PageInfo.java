/*
 * Holds a public page index and title; the constructor ignores its loader.
 */
package unnamed;

public final class PageInfo {
    public int index = 0;
    public String title = null;

    public PageInfo(ResourceLoader rl) {
    }
}
