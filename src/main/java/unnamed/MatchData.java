/*
 * Mutable holder for one match's teams, scores, commentary, frames and thumbnail, exposed as
 * public fields with no behaviour beyond the constructor's defaults.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MatchData {
	public int matchId;
	public int series;
	public String team1;
	public String team2;
	public String venue;
	public String date;
	public String runRate;
	public String status;
	public String result;
	public String score;
	public String wickets;
	public String overs;
	public String target;
	public String toss;
	public String batsman;
	public String bowler;
	public String umpires;
	public String summary;
	public long timestamp;
	public boolean live;
	public SplitResult frames;
	public Image thumbnail;
	public int width;
	public int height;
	public String commentary;
	public String description;
	public String matchCode;
	public String matchName;
	public String bowlerName;
	public String bowlerStats;
	public String battingTeam;
	public String bowlingTeam;
	public String battingScore;
	public String bowlingScore;
	public String requiredRunRate;
	public String battingSummary;
	public String bowlingSummary;
	public String[] recentBalls;
	public BattingEntry[] batters;
	public BowlingEntry[] bowlers;

	/**
	 * Sets overs to the string "-1". Timestamp, live and the size fields get their zero values,
	 * and the explicit nulls match Java defaults. Fields not assigned here, such as team1 or
	 * score, also start null.
	 */
	public MatchData() {
		this.overs = "-1";
		this.timestamp = 0L;
		this.live = false;
		this.frames = null;
		this.wickets = null;
		this.runRate = null;
		this.target = null;
		this.toss = null;
		this.batsman = null;
		this.bowler = null;
		this.umpires = null;
		this.thumbnail = null;
		this.width = 0;
		this.height = 0;
		this.description = null;
	}
}
