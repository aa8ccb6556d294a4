/*
 * Accepts a record only when its first byte equals 79, as a RecordFilter for record store
 * enumeration; an empty record makes readByte throw and is rejected, and both streams go to
 * RecordStorage.closeStream after every check.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

final class RecordTagFilter implements RecordFilter {

    RecordTagFilter(final RecordStorage serial) {
        this.serial = serial;
    }

    public final boolean matches(final byte[] data) {
        ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(data);
        DataInputStream dataInput = new DataInputStream(byteArrayInput);

        try {
            return (dataInput.readByte() == 79);
        } catch (Exception e) {
            return false;
        } finally {
            RecordStorage.closeStream(serial, dataInput);
            RecordStorage.closeStream(serial, byteArrayInput);
        }

    }

    private final RecordStorage serial;
}
