/*
 * Splits a trimmed string into words separated by one or more spaces, returning one word per
 * nextToken call and then null; an empty or all-space input yields one empty string first.
 */
package unnamed;

public final class WordTokenizer {
    private String text;
    private int offset;
    private boolean done = false;

    public WordTokenizer(String input) {
        this.text = input.trim();
    }

    public final String nextToken() {
        if (done) return null;

        int spaceIndex;
        while ((spaceIndex = text.indexOf(' ', offset)) == offset) {
            offset++;
        }

        if (spaceIndex >= 0) {
            String token = text.substring(offset, spaceIndex);
            offset = spaceIndex + 1;
            return token;
        } else {
            done = true;
            return text.substring(offset);
        }
    }
}
