/*
 * Holds one innings of a scorecard: batter, bowler and a third list, plus totals, extras and fall
 * of wickets kept as strings.
 */
package unnamed;

import java.util.Vector;

public final class Innings {
    public Vector batters = null;
    public Vector bowlers = null;
    public Vector tertiaryList = null;
    public String title = null;
    public String overs;
    public String runs;
    public String wickets;
    public String label;
    public String extrasWides;
    public String extrasNoBalls;
    public String extrasLegByes;
    public String extrasByes;
    public String fallOfWickets;
    public String extra = null;
    
    /**
     * Lists start empty, not null, so rows can be added without checks.
     */
    public Innings() {
        batters = new Vector();
        bowlers = new Vector();
        tertiaryList = new Vector();
    }
}
