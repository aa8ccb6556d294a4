package unnamed;

/**
 * Plain holder. Its defaults are priority 0, no title and disabled.
 */
public final class InfoHolder {
    public int priority;
    public String title;
    public boolean enabled;
    
    public InfoHolder() {
        this.priority = 0;
        this.title = null;
        this.enabled = false;
    }
}
