/*
 * Reads and writes a big-endian, length-prefixed format: 4-byte ints, strings as an int length
 * plus UTF-8 bytes, and images as an int length plus raw bytes. Reads go through a 4096-byte
 * internal buffer, so one DataReader must serve every read of a stream, because bytes already
 * buffered are invisible to any other reader. readImage keeps the raw image bytes in pending so
 * that writePending can copy them into another stream afterwards.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class DataReader {
    private byte[] pending = null;
    private int length = 0;
    private int position = 0;
    private int available = 0;
    private byte[] buffer = new byte[4096];

    public final void writeString(ByteArrayOutputStream output, String value) throws IOException {
        // A null or empty value is written as length 0, and readString turns that back into "", so
        // null does not survive a round trip.
        if (value != null && value.length() != 0) {
            byte[] bytes;
            bytes = value.getBytes("UTF-8");
            this.writeInt(output, bytes.length);
            output.write(bytes);
            output.flush();
        } else {
            this.writeInt(output, 0);
        }

    }

    public final void writeInt(ByteArrayOutputStream output, int value) throws IOException {
        int remaining = value;
        byte[] bytes = new byte[4];

        for (int i = 0; i < bytes.length; ++i) {
            // Shifts by (3 - i) * 8, most significant byte first; 258 becomes 00 00 01 02.
            bytes[i] = (byte) (remaining >>> (bytes.length - 1 - i << 3));
        }

        output.write(bytes);
        output.flush();
    }

    /**
     * pending is set only by readImage and cleared here, so this must be called exactly once after
     * each readImage.
     */
    public final void writePending(ByteArrayOutputStream output) throws IOException {
        this.writeInt(output, this.pending.length);
        output.write(this.pending);
        this.pending = null;
        output.flush();
    }

    public final int readInt(InputStream input) throws IOException {
        byte[] bytes = new byte[4];
        this.fill(input, bytes);
        int value = 0;

        for (int i = 0; i < 4; ++i) {
            // Masking with 255 stops negative bytes from sign-extending; 00 00 01 02 reads back as
            // 258.
            value += (bytes[i] & 255) << (3 - i << 3);
        }

        return value;
    }

    public final String readString(InputStream input) throws IOException {
        int size;
        byte[] bytes = this.readBytes(input, size = this.readInt(input));

        String value;
        try {
            if (size == 0) {
                value = "";
            } else {
                value = new String(bytes, "UTF-8");
            }
        } catch (Exception e) {
            // If UTF-8 decoding fails, the bytes are decoded with the platform's default charset.
            if (size == 0) {
                value = "";
            } else {
                value = new String(bytes);
            }
        }

        return value;
    }

    // Copies bytes from the internal read buffer, refilling it from the stream when it runs empty.
    private void fill(InputStream input, byte[] target) {
        this.fillRange(input, target, 0, target.length);
    }

    /**
     * Returns how many bytes were copied, fewer than count when the stream ends or a read throws;
     * fill ignores the shortfall, leaving the rest of the target zero.
     */
    private int fillRange(InputStream input, byte[] target, int offset, int count) {
        int filled = 0;

        while (true) {
            if (filled == count) {
                return filled;
            }

            if (this.position < this.available) {
                target[offset + filled] = this.buffer[this.position];
                ++filled;
                ++this.position;
                continue;
            }

            try {
                this.available = input.read(this.buffer, 0, this.buffer.length);
                // Each refill's return value is added to MainController's errorCount.
                MainController.getInstance().errorCount += this.available;
                if (this.available == -1) {
                    return filled;
                }
            } catch (Exception e) {
                return filled;
            }

            // The position resets only after a successful refill, which makes every buffered byte
            // available again from index 0.
            this.position = 0;
        }
    }

    // Reads a length-prefixed block; large blocks grow only as far as the stream actually delivers.
    private byte[] readBytes(InputStream input, int size) {
        if (size <= this.buffer.length) {
            byte[] bytes = new byte[size];
            if (size != 0) {
                this.fill(input, bytes);
            }

            return bytes;
        }

        // Example: a size of 10000 is read as chunks of 4096, 4096 and 1808; if the stream stops
        // during the second chunk, the returned array is shorter than 10000.
        ByteArrayOutputStream output = new ByteArrayOutputStream(this.buffer.length);
        byte[] chunk = new byte[this.buffer.length];
        int remaining = size;

        while (remaining > 0) {
            int wanted = Math.min(remaining, chunk.length);
            int read = this.fillRange(input, chunk, 0, wanted);
            output.write(chunk, 0, read);
            if (read < wanted) {
                break;
            }

            remaining -= read;
        }

        return output.toByteArray();
    }

    public final Image readImage(InputStream input) throws IOException {
        Image image = null;
        this.length = this.readInt(input);
        // The raw bytes stay in pending after decoding so that a following writePending can store
        // them unchanged.
        this.pending = this.readBytes(input, this.length);

        image = Image.createImage(this.pending, 0, this.pending.length);
        return image;
    }
}
