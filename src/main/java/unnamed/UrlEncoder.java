/*
 * Percent-encodes a string: characters in SAFE_CHARS are copied, spaces become '+', and every
 * other character is turned into bytes of the chosen charset by an OutputStreamWriter over a
 * reusable byte buffer, each byte written as % and two hex digits.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {

    private static String SAFE_CHARS;

    /**
     * A linear scan of SAFE_CHARS, where letters, digits, space and - _ . * count as safe.
     */
    private static boolean isSafeChar(int aChar) {
        int length = SAFE_CHARS.length();
        for (int i = 0; i < length; i++) {
            if (SAFE_CHARS.charAt(i) == aChar) {
                return true;
            }
        }
        return false;
    }

    public static String encode(String src, String encoding) throws UnsupportedEncodingException
    {
        // an encoding is required
        if (encoding == null || encoding.trim().equals("")) {
            throw new UnsupportedEncodingException("Encoding is not provided.");
        }

        boolean needToChange = false;
        boolean isSkip = false;
        StringBuffer out = new StringBuffer(src.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(10);

        // Creating the writer up front makes an unknown charset name fail with
        // UnsupportedEncodingException before any output is built.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(buf, encoding);

        for (int i = 0; i < src.length(); i++) {
            int c = (int) src.charAt(i);
            if (isSafeChar(c)) {
                if (c == ' ') {
                    c = '+';
                    needToChange = true;
                }
                out.append((char) c);
                isSkip = true;
            }
            else {
                try {
                    // After any run of safe characters, a new writer over the same buffer is made
                    // for the next unsafe one.
                    if (isSkip) {
                        outputStreamWriter = new OutputStreamWriter(buf, encoding);
                        isSkip = false;
                    }
                    // writing the character through the writer to get its bytes in the given encoding
                    outputStreamWriter.write(c);

                    // taking care for the surrogate pairs, if any
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if ((i + 1) < src.length()) {
                            int d = (int) src.charAt(i + 1);
                            // A high surrogate followed by a low one is written as one pair and
                            // the loop skips the second char; a lone high surrogate is written by
                            // itself.
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                outputStreamWriter.write(d);
                                i++;
                            }
                        }
                    }
                    // Flushing pushes the encoded bytes into buf before they are read.
                    outputStreamWriter.flush();
                    // fetching byte value of the encoding
                    byte[] bytes = buf.toByteArray();

                    // converting byte arrays to hex values with % prefix
                    for (int j = 0; j < bytes.length; j++) {
                        out.append('%');
                        // Masking after the shift undoes sign extension: byte 0xC3 is -61, -61 >>
                        // 4 is -4, and -4 & 0xf is 12, the high hex digit.
                        out.append(ImageCaption.toHexDigit(bytes[j] >> 4 & 0xf, 16));
                        out.append(ImageCaption.toHexDigit(bytes[j] & 0xf, 16));
                    }

                    buf.reset();

                    needToChange = true;
                } catch (IOException e) {
                    // On a write error the character's bytes are discarded and it is left out of
                    // the output.
                    buf.reset();
                    continue;
                }

            }
        }
        // Returns src itself unless a space or unsafe character was seen.
        return (needToChange ? out.toString() : src);
    }

    static {
        SAFE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ -_.*";
    }
}
