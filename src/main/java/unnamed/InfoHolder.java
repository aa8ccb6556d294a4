/*
 * Mutable record of an int key, a label and a selection flag.
 */
package unnamed;

public final class InfoHolder {
    public int key;
    public String label;
    public boolean selected;
    
    public InfoHolder() {
        this.key = 0;
        this.label = null;
        this.selected = false;
    }
}
