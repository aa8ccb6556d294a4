package unnamed;

/**
 * A player's career record as the player profile reply gives it, one string per figure.
 */
final class ProfileData {
	public String name;
	public String role;
	public String battingStyle;
	public String bowlingStyle;
	/**
	 * Each figure stays a string, so the reply's text is kept as sent and is never parsed in this
	 * class.
	 */
	public String innings;
	public String notOut;
	public String runs;
	public String hundreds;
	public String fifties;
	public String average;
	public String highestScore;
	public String strikeRate;
	public String best;
	public String wickets;
	public String bowlingAverage;

	/**
	 * The owning screen is passed in but nothing is kept from it, so every field starts null.
	 */
	ProfileData(PlayerProfileScreen owner) {
	}
}
