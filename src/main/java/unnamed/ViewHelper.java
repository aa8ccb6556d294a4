/*
 * Record filter that tests the first byte of each record and closes both of its streams through
 * the record storage's helper on every path, including failures.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

final class ViewHelper implements RecordFilter {
    /**
     * The storage is used here only to close streams.
     */
    private final RecordStorage recordStorage;

    ViewHelper(RecordStorage recordStorage) {
        this.recordStorage = recordStorage;
    }

    // Accepts records whose first byte is the marker 102.
    public final boolean matches(byte[] candidate) {
        ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // An empty record makes readByte throw, which the catch turns into a rejection.
            if (dis.readByte() == (byte) 102) {
                RecordStorage.closeStream(this.recordStorage, dis);
                RecordStorage.closeStream(this.recordStorage, bais);
                return true;
            }
            RecordStorage.closeStream(this.recordStorage, dis);
            RecordStorage.closeStream(this.recordStorage, bais);
            return false;
        } catch (Exception e) {
            RecordStorage.closeStream(this.recordStorage, dis);
            RecordStorage.closeStream(this.recordStorage, bais);
            return false;
        } catch (Throwable th) {
            RecordStorage.closeStream(this.recordStorage, dis);
            RecordStorage.closeStream(this.recordStorage, bais);
            throw th;
        }
    }
}
