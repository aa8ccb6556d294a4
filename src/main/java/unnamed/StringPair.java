/*
 * Holds a key string and a value string; both start as new empty strings.
 */
package unnamed;

final class StringPair {
    public String key;
    public String value;
    StringPair(final MatchPulseScreen matchPulseScreen) {
        super();
        this.key = new String();
        this.value = new String();
    }
}
