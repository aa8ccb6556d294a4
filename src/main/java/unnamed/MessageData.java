/*
 * Plain holder of four public string fields: label, detail, key and value.
 */
package unnamed;

final class MessageData {
    public String label;
    public String detail;
    public String key;
    public String value;
}
