/*
 * Record filter that accepts a record only when its first byte equals a fixed marker value. Empty
 * or unreadable records are rejected, and both streams are closed through
 * RecordStorage.closeStream in every case.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

final class DefaultFilter implements RecordFilter
{

	private final RecordStorage store;

	DefaultFilter(RecordStorage store)
	{
		this.store = store;
	}

	public final boolean matches(byte[] data)
	{
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream dataStream = new DataInputStream(byteStream);
		try
		{
			byte marker = dataStream.readByte();
			if (marker != (byte) 68)
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			RecordStorage.closeStream(this.store, dataStream);
			RecordStorage.closeStream(this.store, byteStream);
		}
		// Reached only when readByte throws, for example on a zero-length record.
		return false;
	}
}
