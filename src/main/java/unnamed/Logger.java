/*
 * Lazily created singleton that opens, or creates, the record store named "log" into a shared
 * static field; open failures are swallowed and leave it null.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class Logger {
    private static Logger instance = null;
    private static RecordStore recordStore = null;

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public Logger() {
        try {
            recordStore = RecordStore.openRecordStore("log", true);

        } catch (Exception e) {
        }
    }
}
