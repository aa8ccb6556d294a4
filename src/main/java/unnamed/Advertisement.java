/*
 * Holds one advertisement and moves it to and from binary streams in several layouts, each reader
 * pairing with one writer: readFull and readBasic match writeSettings(DataOutputStream),
 * readSummary and readAlt match writeFull, and readLite matches writeCompact. Nothing in a stream
 * marks where a field begins, so a reader and its writer must keep the same field order. Every
 * reader gets length-prefixed blocks through readBytes. readFull, readSummary and readAlt also
 * copy the id into Settings.id, and writeSettings(DataInputStream) hands the finished object to
 * AdManager and RecordStorage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class Advertisement {
	private String id = null;
	private int type = 0;
	private String title = null;
	private String url = null;
	private String action = null;
	/**
	 * getType returns this field; writeSettings(DataInputStream) forces it to 7, the value
	 * SplashScreen.nextFrameData treats as a single-image ad that returns data.
	 */
	private int version = 1;
	private byte[] data = null;
	/**
	 * Last int in both the full and summary layouts.
	 */
	public int flags = 0;
	private int position = 0;
	/**
	 * Read or written only when type is 2; otherwise it keeps its previous value, "" on a new
	 * object.
	 */
	private String extra = "";
	/**
	 * writeSettings(DataOutputStream) loops by this count and not by frames.size(), so the two
	 * must agree.
	 */
	private int frameCount;
	private SplitResult frames;
	private byte[] imageData;
	private int sequence;

	/**
	 * Reads the full layout: four strings, version, type, extra when type is 2, a frame count
	 * followed by that many length-prefixed frames, a marker int, then flags. A marker of 1 means
	 * a length-prefixed image block follows, and any other value means none. A negative frame
	 * count throws IOException before any frame is read.
	 */
	public final void readFull(DataInputStream stream) throws IOException {
		this.id = stream.readUTF();
		// Published as soon as it is read, so Settings.id changes even if a later read fails.
		Settings.id = this.id;
		this.title = stream.readUTF();
		this.url = stream.readUTF();
		this.action = stream.readUTF();
		this.version = stream.readInt();
		this.type = stream.readInt();
		if (this.type == 2) {
			this.extra = stream.readUTF();
		}

		this.frameCount = stream.readInt();
		if (this.frameCount < 0) {
			throw new IOException("Invalid frame count: " + this.frameCount);
		}
		this.frames = new SplitResult();

		int index;
		for (index = 0; index < this.frameCount; ++index) {
			int length = stream.readInt();
			byte[] frame = readBytes(stream, length);
			this.frames.add(frame);
		}

		int marker = stream.readInt();
		if (marker == 1) {
			int length = stream.readInt();
			this.imageData = readBytes(stream, length);
		}

		this.flags = stream.readInt();
	}

	/**
	 * Reads id, title, url, action, type, extra when type is 2 and a length-prefixed data block;
	 * the stream carries no version. Version is then set to 7. The object is registered as the
	 * AdManager fallback ad and saved through RecordStorage only after every read has succeeded.
	 */
	public final void writeSettings(DataInputStream stream) throws IOException {
		this.id = stream.readUTF();
		this.title = stream.readUTF();
		this.url = stream.readUTF();
		this.action = stream.readUTF();
		this.type = stream.readInt();
		if (this.type == 2) {
			this.extra = stream.readUTF();
		}

		int length = stream.readInt();
		byte[] bytes = readBytes(stream, length);
		this.data = bytes;
		this.version = 7;
		AdManager.getInstance();
		AdManager.setFallbackAd(this);
		RecordStorage.getInstance().saveDefaultData(this);
	}

	/**
	 * Reads the summary layout written by writeFull: id, sequence, title, url, length-prefixed
	 * data and flags.
	 */
	public final void readSummary(DataInputStream stream) throws IOException {
		this.id = stream.readUTF();
		Settings.id = this.id;
		this.sequence = stream.readInt();
		this.title = stream.readUTF();
		this.url = stream.readUTF();
		int length = stream.readInt();
		byte[] bytes = readBytes(stream, length);
		this.data = bytes;
		this.flags = stream.readInt();
	}

	public final byte[] getData() {
		return this.data;
	}

	/**
	 * Returns version, not type; getKind returns type.
	 */
	public final int getType() {
		return this.version;
	}

	public final int getSequence() {
		return this.sequence;
	}

	public final int getPosition() {
		return this.position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final int getKind() {
		return this.type;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getUrl() {
		return this.url;
	}

	public final String getAction() {
		return this.action;
	}

	public final String getExtra() {
		return this.extra;
	}

	public final int getCount() {
		return this.frameCount;
	}

	public final SplitResult getFrames() {
		return this.frames;
	}

	public final byte[] getImageData() {
		return this.imageData;
	}

	/**
	 * Parses the string id as a decimal int, so a null or non-numeric id throws
	 * NumberFormatException; SplashScreen.start3 catches this in its fallback branch.
	 */
	public final int getId() {
		return Integer.parseInt(this.id);
	}

	/**
	 * Writes the summary layout read by readSummary and readAlt. Any failure, such as a null data
	 * array, is printed and rethrown as a RuntimeException carrying only the message text.
	 */
	public final void writeFull(DataOutputStream stream) {
		try {
			stream.writeUTF(this.id);
			stream.writeInt(this.sequence);
			stream.writeUTF(this.title);
			stream.writeUTF(this.url);
			stream.writeInt(this.data.length);
			stream.write(this.data, 0, this.data.length);
			stream.writeInt(this.flags);
		} catch (Exception e) {
			Exception cause = e;
			e.printStackTrace();
			throw new RuntimeException(cause.toString());
		}

	}

	/**
	 * Writes the full layout read by readFull and readBasic. Errors are printed and swallowed,
	 * which can leave the stream partly written.
	 */
	public final void writeSettings(DataOutputStream stream) {
		try {
			stream.writeUTF(this.id);
			stream.writeUTF(this.title);
			stream.writeUTF(this.url);
			stream.writeUTF(this.action);
			stream.writeInt(this.version);
			stream.writeInt(this.type);
			if (this.type == 2) {
				stream.writeUTF(this.extra);
			}

			stream.writeInt(this.frameCount);

			int index;
			for (index = 0; index < this.frameCount; ++index) {
				byte[] frame = (byte[]) this.frames.get(index);
				stream.writeInt(frame.length);
				stream.write(frame, 0, frame.length);
			}

			// A null or empty image is written as a lone 0, so an empty array reads back as a null
			// imageData.
			if (this.imageData != null && this.imageData.length > 0) {
				stream.writeInt(1);
				stream.writeInt(this.imageData.length);
				stream.write(this.imageData, 0, this.imageData.length);
			} else {
				stream.writeInt(0);
			}

			stream.writeInt(this.flags);
		} catch (Exception e) {
			Exception cause = e;
			e.printStackTrace();
		}

	}

	/**
	 * Writes the layout readLite reads, with version first. A null data array goes out as a
	 * zero-length block and reads back as an empty array. Errors are printed and swallowed.
	 */
	public final void writeCompact(DataOutputStream stream) {
		try {
			stream.writeInt(this.version);
			stream.writeUTF(this.id);
			stream.writeUTF(this.title);
			stream.writeUTF(this.url);
			stream.writeUTF(this.action);
			stream.writeInt(this.type);
			if (this.type == 2) {
				stream.writeUTF(this.extra);
			}

			byte[] bytes = this.data != null ? this.data : new byte[0];
			stream.writeInt(bytes.length);
			stream.write(bytes, 0, bytes.length);
		} catch (Exception e) {
			Exception cause = e;
			e.printStackTrace();
		}

	}

	/**
	 * Same layout and checks as readFull, but leaves Settings.id untouched.
	 */
	public final void readBasic(DataInputStream stream) throws IOException {
		this.id = stream.readUTF();
		this.title = stream.readUTF();
		this.url = stream.readUTF();
		this.action = stream.readUTF();
		this.version = stream.readInt();
		this.type = stream.readInt();
		if (this.type == 2) {
			this.extra = stream.readUTF();
		}

		this.frameCount = stream.readInt();
		if (this.frameCount < 0) {
			throw new IOException("Invalid frame count: " + this.frameCount);
		}
		this.frames = new SplitResult();

		int index;
		for (index = 0; index < this.frameCount; ++index) {
			int length = stream.readInt();
			byte[] frame = readBytes(stream, length);
			this.frames.add(frame);
		}

		int marker = stream.readInt();
		if (marker == 1) {
			int length = stream.readInt();
			this.imageData = readBytes(stream, length);
		}

		this.flags = stream.readInt();
	}

	/**
	 * Reads the layout writeCompact writes; flags, frames and image data keep their previous
	 * values.
	 */
	public final void readLite(DataInputStream stream) throws IOException {
		this.version = stream.readInt();
		this.id = stream.readUTF();
		this.title = stream.readUTF();
		this.url = stream.readUTF();
		this.action = stream.readUTF();
		this.type = stream.readInt();
		if (this.type == 2) {
			this.extra = stream.readUTF();
		}

		int length = stream.readInt();
		byte[] bytes = readBytes(stream, length);
		this.data = bytes;
	}

	/**
	 * Same layout and Settings.id update as readSummary.
	 */
	public final void readAlt(DataInputStream stream) throws IOException {
		this.id = stream.readUTF();
		Settings.id = this.id;
		this.sequence = stream.readInt();
		this.title = stream.readUTF();
		this.url = stream.readUTF();
		int length = stream.readInt();
		byte[] bytes = readBytes(stream, length);
		this.data = bytes;
		this.flags = stream.readInt();
	}

	/**
	 * Reads exactly length bytes in chunks of at most 1024, looping because read may return fewer
	 * bytes than asked. For length 2500 with full reads the loop asks for 1024, 1024, then 452. A
	 * length of 0 makes a zero-size buffer and returns an empty array without reading.
	 */
	private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		// grow with the data actually received rather than the declared length
		int chunk = Math.min(length, 1024);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buffer = new byte[chunk];
		int remaining = length;
		while (remaining > 0) {
			int count = stream.read(buffer, 0, Math.min(remaining, buffer.length));
			// read returns -1 at end of stream, so a stream shorter than the declared length fails
			// here instead of returning a short array.
			if (count < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}
}
