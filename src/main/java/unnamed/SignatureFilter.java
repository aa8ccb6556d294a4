/*
 * RecordFilter that keeps record store entries whose first byte is the 'S' marker.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

final class SignatureFilter implements RecordFilter {
	private final RecordStorage owner;

	SignatureFilter(RecordStorage owner) {
		this.owner = owner;
	}

	/**
	 * An empty record makes readByte throw, so the result is false. Both streams are closed
	 * through RecordStorage.closeStream on every path.
	 */
	public final boolean matches(byte[] record) {
		ByteArrayInputStream input = new ByteArrayInputStream(record);
		DataInputStream data = new DataInputStream(input);

		try {
			// only records starting with the 'S' marker byte match
			if (data.readByte() == 83) {
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			RecordStorage.closeStream(this.owner, data);
			RecordStorage.closeStream(this.owner, input);
		}

		return false;
	}
}
