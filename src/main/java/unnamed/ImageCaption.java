/*
 * Pairs an image with a caption string, and offers a helper that turns a number from 0 to 15 into
 * a lowercase hex digit.
 */
package unnamed;

import javax.microedition.lcdui.Image;

class ImageCaption {
	public String caption;
    public Image picture;

    ImageCaption() {
    }

    public static char toHexDigit(int n, int dummy) {
        if (n < 0 || n >= 16) {
            return '\0';
        }
        if (n < 10) {
            return (char) ('0' + n);
        }
        // Values from 10 to 15 map onto 'a' to 'f'; for example, 11 gives 'a' + 1, which is 'b'.
        return (char) ('a' + n - 10);
    }


	ImageCaption(Image fig, int width, String text) {
		picture = fig;
        caption = text;
	}

}
