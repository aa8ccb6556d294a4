package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds a reply body in the layout the app reads: int = 4 bytes big-endian, str = int length and
 * UTF-8 bytes, img = int length and PNG bytes (the app's DataReader); utf = 2-byte length and
 * modified UTF-8 (DataInputStream.readUTF, used by the ad code).
 */
final class Wire {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    Wire i(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Wire s(String value) {
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        return i(text.length).raw(text);
    }

    Wire img(byte[] png) {
        return i(png.length).raw(png);
    }

    Wire utf(String value) {
        try {
            out.writeUTF(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Wire raw(byte[] data) {
        bytes.write(data, 0, data.length);
        return this;
    }

    /** The error record most screens read: code, title, text. Code 5 is a plain Info dialog. */
    Wire err(int code, String title, String text) {
        return i(code).s(title).s(text);
    }

    byte[] bytes() {
        return bytes.toByteArray();
    }
}
