package unnamed;

/**
 * One bowler's row of a scorecard.
 */
final class BowlingEntry {
	/**
	 * Every field holds the string read from the stream and is drawn as it is, with no number
	 * parsing.
	 */
	public String name;
	public String overs;
	public String maidens;
	public String runs;
	public String wickets;
	public String noBalls;
	public String wides;
	public String economy;
	public String overDetails;
	public String strikeRate;
}
