package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decodes a reply body that the server sends encoded (no issimpledata header, or "N"): the body
 * is gzip data.
 */
final class DataDecoderStream extends GZIPInputStream {
	/**
	 * The GZIPInputStream constructor reads the gzip header at once, so a bad or empty body fails
	 * here with an IOException.
	 */
	DataDecoderStream(InputStream in) throws IOException {
		super(in);
	}
}
