/*
 * Plain team record: strings plus one int count, no behaviour.
 */
package unnamed;

public final class TeamInfo {
	public String name;
	public String code;
	public String country;
	public String captain;
	public String coach;
	public int count;
}
