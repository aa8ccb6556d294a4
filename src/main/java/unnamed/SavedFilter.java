/*
 * Record-store filter that checks a one-byte marker at the start of each record. The bytes are
 * wrapped in a data stream, and both streams are closed through RecordStorage.closeStream after
 * every check.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

final class SavedFilter implements RecordFilter
{
	private final RecordStorage storage;

	SavedFilter(RecordStorage rs)
	{
		this.storage = rs;
	}

	// Accepts records whose first byte is 70 ('F')
	public final boolean matches(byte[] candidate)
	{
		ByteArrayInputStream rawData = new ByteArrayInputStream(candidate);
		DataInputStream dataStream = new DataInputStream(rawData);
		try
		{
			// An empty record makes readByte throw. The catch swallows the exception, so the
			// method returns false.
			if (dataStream.readByte() == 70) {
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		finally {
			RecordStorage.closeStream(this.storage, dataStream);
			RecordStorage.closeStream(this.storage, rawData);
		}
		return false;
	}
}
