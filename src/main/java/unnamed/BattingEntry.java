package unnamed;

/**
 * One batter's row of a scorecard; a squad list keeps only the player's id and name in it.
 */
final class BattingEntry {
	/**
	 * Counts are kept as text ready for drawing; the live parser builds runs, balls, fours and
	 * sixes with Integer.toString.
	 */
	public String id;
	public String name;
	public String dismissal;
	public String runs;
	public String balls;
	public String fours;
	public String sixes;
	public String strikeRate;
}
