package stubs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/** PNG pictures the replies carry, drawn from the data with java.awt. */
final class Pictures {
    private Pictures() {
    }

    private static Graphics2D canvas(BufferedImage image, Color background) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A bar per over, the height its runs; a line instead when runRate is set. */
    static byte[] oversGraph(String title, int[] runsPerOver, boolean runRate, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(image, Color.WHITE);
        int left = 24, bottom = height - 20, top = 24;
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
        g.drawString(title, left, 14);
        g.drawLine(left, top, left, bottom);
        g.drawLine(left, bottom, width - 6, bottom);
        int max = 1;
        int total = 0;
        double[] rates = new double[runsPerOver.length];
        for (int i = 0; i < runsPerOver.length; i++) {
            total += runsPerOver[i];
            rates[i] = total / (double) (i + 1);
            max = Math.max(max, runRate ? (int) Math.ceil(rates[i]) : runsPerOver[i]);
        }
        double step = (width - left - 10) / (double) Math.max(1, runsPerOver.length);
        g.setColor(new Color(0x3B5998));
        int lastX = -1, lastY = -1;
        for (int i = 0; i < runsPerOver.length; i++) {
            int x = left + 1 + (int) (i * step);
            if (runRate) {
                int y = bottom - (int) (rates[i] * (bottom - top) / max);
                if (lastX >= 0) {
                    g.drawLine(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
            } else {
                int h = runsPerOver[i] * (bottom - top) / max;
                g.fillRect(x, bottom - h, Math.max(1, (int) step - 1), h);
            }
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        g.drawString("overs", width - 40, height - 6);
        g.drawString(String.valueOf(max), 2, top + 8);
        g.dispose();
        return png(image);
    }

    /** The field with a line from the pitch for each boundary and each other scoring shot. */
    static byte[] wagonWheel(String title, int runs, int fours, int sixes, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(image, new Color(0x5DA130));
        int cx = width / 2, cy = height / 2 + 6, r = Math.min(width, height) / 2 - 16;
        g.setColor(Color.WHITE);
        g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
        g.drawString(title, 6, 14);
        g.setColor(new Color(0xD2B48C));
        g.fillRect(cx - 3, cy - 10, 6, 20);
        int others = Math.max(0, Math.min(30, (runs - 4 * fours - 6 * sixes) / 2));
        drawShots(g, cx, cy, r, fours, Color.BLUE, 1.0, 7);
        drawShots(g, cx, cy, r, sixes, Color.RED, 1.1, 13);
        drawShots(g, cx, cy, r, others, Color.YELLOW, 0.55, 29);
        g.dispose();
        return png(image);
    }

    private static void drawShots(Graphics2D g, int cx, int cy, int r, int count, Color color, double reach, int seed) {
        g.setColor(color);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < count; i++) {
            double angle = (i * 2.399963 + seed) % (2 * Math.PI);
            int x = cx + (int) (Math.cos(angle) * r * reach);
            int y = cy + (int) (Math.sin(angle) * r * reach);
            g.drawLine(cx, cy, x, y);
        }
    }

    /** A flat tile with a label, for flags, thumbnails, icons and ad pictures. */
    static byte[] tile(String label, int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas(image, new Color(rgb));
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(14, height - 4))));
        int w = g.getFontMetrics().stringWidth(label);
        g.drawString(label, Math.max(1, (width - w) / 2), height / 2 + g.getFontMetrics().getAscent() / 2 - 1);
        g.dispose();
        return png(image);
    }

    /** A colour for a name, so each team or item keeps its own tile colour. */
    static int colour(String name) {
        int[] palette = {0x1E88E5, 0xD32F2F, 0x388E3C, 0x7B1FA2, 0xF57C00, 0x00796B, 0x5D4037, 0x3B5998};
        return palette[Math.abs(name.hashCode()) % palette.length];
    }
}
