package unnamed;

import java.util.Vector;

/**
 * Plain data holder whose three lists start empty, never null. Its strings stay null until
 * assigned.
 */
public final class Innings {
    public Vector primaryList = null;
    public Vector secondaryList = null;
    public Vector tertiaryList = null;
    public String title = null;
    public String url;
    public String text;
    public String caption;
    public String label;
    public String description;
    public String iconName;
    public String hint;
    public String subtitle;
    public String footer;
    public String extra = null;
    
    public Innings() {
        primaryList = new Vector();
        secondaryList = new Vector();
        tertiaryList = new Vector();
    }
}
