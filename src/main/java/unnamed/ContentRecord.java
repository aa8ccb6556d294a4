/*
 * Plain holder of five public strings, all null until assigned.
 */
package unnamed;

public final class ContentRecord {
	public String id;
	public String name;
	public String logo;
	public String date;
	public String venue;
}
