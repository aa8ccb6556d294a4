/*
 * Record store filter that accepts a record only when its first byte reads as 66. Empty or
 * unreadable records raise inside readByte and are rejected. Both streams are closed through
 * RecordStorage in every case.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

final class RecordTypeFilter implements RecordFilter {

    private final RecordStorage store;

    RecordTypeFilter(RecordStorage store) {
        this.store = store;
    }

    public final boolean matches(byte[] b) {

        ByteArrayInputStream baos = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(baos);
        try {
            return dis.readByte() == 66;
        } catch (Exception ex) {
            // unreadable records never match
        } finally {
            RecordStorage.closeStream(store, dis);
            RecordStorage.closeStream(store, baos);
        }
        return false;
    }
}
