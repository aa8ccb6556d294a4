/*
 * Horizontal row of tabs, each an ImageCaption holding a picture or a caption, with one selected
 * index and a first visible index. On the first paint it sizes tabs to the canvas width and builds
 * the selected background by stretching tab_gray.jpg, taking the unselected background from the
 * image cache; later paints reuse both images. selectNext and selectPrevious move the selection
 * and the visible window, and the host reads the result through getSelectedIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.rennevan.autumn.main.MainController;

public final class TabMenu {

    private Image selectedTabImage = null;
    private Image unselectedTabImage = null;
    private int tabWidth = 0;
    private int tabY;
    /**
     * Shared tab height used by paint to centre pictures and captions.
     */
    public static int tabHeight = 24;
    /**
     * Static, so the font given to the most recently constructed menu is the one every instance
     * draws with.
     */
    private static Fonts owner = null;
    private int visibleCount;
    private int selectedIndex = 0;
    private int firstIndex;
    public int width;
    private SplitResult tabItems = null;

    /**
     * Before the first paint tabWidth is 0, so visibleCount starts as (w - 10) / 9, e.g. 30 for w
     * = 280; paint later replaces it with the number of tabs.
     */
    public TabMenu(int x, int y, int w, int h, Fonts font) {
        tabY = y;
        owner = font;
        width = w;
        visibleCount = (width - 10) / (tabWidth + 9);
        tabItems = new SplitResult();
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Clips to one tab's width so only that slice of the background image is drawn, then restores
     * a full-canvas clip before drawing the centred picture or, without one, the caption.
     */
    private void drawTab(Graphics g, int x, int y, int width, int height, Image picture, String caption, boolean selected, boolean needs3DEffect) {
        g.setColor(0xffffff);

        Fonts.current = owner;
        Fonts.current.setLine(1);

        g.setClip(x, y, tabWidth,
                selectedTabImage.getHeight());

        if (selected) {
            Fonts.current.setLine(1);
            g.drawImage(selectedTabImage, x, y, 0);
        } else {
            g.drawImage(unselectedTabImage, x, y, 0);
        }

        g.setClip(0, 0, MainController.getInstance().canvas.getWidth(),
                MainController.getInstance().canvas.getHeight());

        if (picture != null) {
            g.drawImage(picture,
                    x + (width - picture.getWidth()) / 2,
                    y + (height - picture.getHeight()) / 2,
                    0);
        } else {
            g.setColor(0xffffff);
            if (needs3DEffect) {
                Fonts.current.setLine(1);
            } else {
                Fonts.current.setLine(0);
            }

            // Caption x centres its measured width in the tab, plus 2; y centres the font's
            // height2 within the background image height. Selected tabs arrive with needs3DEffect
            // false and get line style 0, others get 1.
            TextUtil.drawText(caption, x + 2 + (width - Fonts.current.measureText(caption)) / 2, y
                    + (selectedTabImage.getHeight() - owner.getHeight2()) / 2, g);

        }
    }

    public final int getTabWidth() {
        return tabWidth;
    }

    /**
     * Appends a tab; i is stored in the item, and the order of calls fixes the tab order.
     */
    public final void addTab(int i, Image picture, String caption) {
        tabItems.add(new ImageCaption(picture, i, caption));
    }

    private void applySelection() {
        tabItems.get(selectedIndex);
    }

    /**
     * Advances unless already on the last tab; the window moves right when the selection passes
     * its last visible slot, e.g. with 5 tabs and 3 visible, moving from index 2 to 3 sets
     * firstIndex to 1. Once paint has run, visibleCount equals the tab count, so only the first
     * branch applies.
     */
    public final void selectNext() {
        if (selectedIndex < tabItems.size() - 1) {
            if (selectedIndex < visibleCount - 1) {
                selectedIndex++;
            } else if (selectedIndex < tabItems.size() - 1) {
                selectedIndex++;
                if (selectedIndex - firstIndex > visibleCount - 1) {
                    firstIndex++;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        applySelection();
    }

    /**
     * Moves back one tab; when the selection sits at the window's left edge, the window shifts
     * left with it.
     */
    public final void selectPrevious() {
        if (firstIndex > 0) {
            if (firstIndex == selectedIndex) {
                firstIndex--;
            }
            selectedIndex--;
            applySelection();
        } else if (selectedIndex > 0) {
            selectedIndex--;
            applySelection();
        }
    }

    public final void paint(Graphics g) {

        g.setColor(0xffffff);
        final int sel = selectedIndex;
        final TabMenu td = this;
        final Graphics g2 = g;
        // Sizing and background images are built once, on the first paint; tabs added later do not
        // resize them.
        if (td.selectedTabImage == null) {
            // Width = (canvas width - 6) / tab count, with fewer than three tabs using the two-tab
            // width, minus 2; e.g. 240 wide with 4 tabs gives 234 / 4 - 2 = 56, while 1 or 2 tabs
            // give 115.
            td.tabWidth = (MainController.getInstance().canvas.getWidth() - 6) / td.tabItems.size();
            if (td.tabItems.size() < 3) {
                td.tabWidth = (MainController.getInstance().canvas.getWidth() - 6) / 2;
            }
            td.tabWidth -= 2;

            // Clearing these cached images forces the gray tab to be rebuilt at this tab width.
            MainController.getInstance().getImageCache().tabLeft = null;
            MainController.getInstance().getImageCache().tabBlue = null;

            ImageCache c = MainController.getInstance().getImageCache();
            Image tabImage = null;
            int tabWidth = td.tabWidth;
            if (c.tabLeft == null) {
                // stretch the gray tab: left half, repeated middle column, right half
                Image t = TextUtil.loadImage(MainController.getInstance().pathSeparator + "tab_gray.jpg");
                // A source w pixels wide is cut into a left part of w/2, one middle column at w/2
                // and a right part from w/2 + 1; e.g. w = 21 gives 10 + 1 + 10.
                Image lImage = Image.createImage(t, 0, 0, (t.getWidth() / 2), t.getHeight(), Sprite.TRANS_NONE);
                Image mImage = Image.createImage(t, (t.getWidth() / 2), 0, 1, t.getHeight(), Sprite.TRANS_NONE);
                Image rImage = Image.createImage(t, (t.getWidth() / 2) + 1, 0, (t.getWidth() / 2), t.getHeight(), Sprite.TRANS_NONE);
                tabImage = Image.createImage(tabWidth, t.getHeight());
                Graphics g3 = tabImage.getGraphics();
                g3.drawImage(lImage, 0, 0, 0);
                // The middle column is repeated from the end of the left part up to where the
                // right part begins, at tabWidth - w/2.
                for (int i = lImage.getWidth(); i < tabImage.getWidth() - (t.getWidth() / 2); i++) {
                    g3.drawImage(mImage, i, 0, 0);
                }
                g3.drawImage(rImage, tabImage.getWidth() - (t.getWidth() / 2), 0, 0);
                c.tabLeft = tabImage;
            }
            td.selectedTabImage = c.tabLeft;
            td.unselectedTabImage =
                    MainController.getInstance().getImageCache().getTabBar(td.tabWidth);
        }
        // Each tab after the first gets one more pixel of gap, so tab i starts at 5 + i + i *
        // tabWidth; with width 56 that is 5, 62, 119.
        int delta = 0;
        td.visibleCount = td.tabItems.size();
        for (int i = 0; i < td.visibleCount && i < td.tabItems.size(); i++) {
            if (i == 0) {
                delta = 0;
            } else {
                delta += 1;
            }

            // Items are read from firstIndex on, and the selected one is matched relative to it.
            final ImageCaption item = (ImageCaption) td.tabItems.get(td.firstIndex + i);
            if (i == sel - td.firstIndex) {
                td.drawTab(g2, 5 + delta + i * td.tabWidth, td.tabY, td.tabWidth, tabHeight,
                        item.picture, item.caption, true, false);
            } else {
                td.drawTab(g2, 5 + delta + i * td.tabWidth, td.tabY, td.tabWidth, tabHeight,
                        item.picture, item.caption, false, true);
            }
        }
    }
}
