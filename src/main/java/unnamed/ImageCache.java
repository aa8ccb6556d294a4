/*
 * Loads the application's bitmaps on demand and keeps each one in a field so later calls reuse it.
 * Plain getters build a resource path from MainController's pathSeparator plus a file name and
 * pass it to TextUtil.loadImage the first time their field is null. A few getters compose wider
 * images by tiling a one-pixel column between fixed end pieces, sized from the canvas width or
 * from fixed widths. Two getters read brand images from the "Brand" record store through
 * RecordStorage2 and DataReader. recycle drops a subset of the cached images so the next getter
 * call reloads them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ImageCache
{

    /**
     * Every field starts null, which is what makes each lazy getter below load its image on its
     * first call.
     */
    public ImageCache()
    {
        adImage = null;
        background = null;
        brandBackground = null;
        checkBox = null;
        radioButton = null;
        flags = null;
        batIcon = null;
        ballIcon = null;
        congratsImage = null;
        welcome = null;
        attention = null;
        teamLogo = null;
        sixImage = null;
        unselectedMenu = null;
        fourImage = null;
        buttonSlice = null;
        sliceFiller = null;
        outImage = null;
        selectedMenu = null;
        mainMenu = null;
        scrollIcon = null;
        scrollButton = null;
        scrollTrack = null;
        selectedTabStrip = null;
        textFieldLeft = null;
        arrow = null;
        fieldLeftSelected = null;
        fieldLeft = null;
        selectedBar = null;
        leftArrow = null;
        rightArrow = null;
        ballByBall = null;
        runRate = null;
        listingSeparator = null;
        unusedLogo = null;
        shareIcon = null;
        brandLogo = null;
        tabStrip = null;
    }

    /**
     * Same pattern as the other plain getters: the path is pathSeparator followed by the file
     * name, loaded once and returned from the field afterwards.
     */
    public final Image getArrow()
    {
        if(arrow == null)
            arrow = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("arrow.png").toString());
        return arrow;
    }

    public final Image getBackground()
    {
        if(background == null)
            background = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("bg.jpg").toString());
        return background;
    }

    public final Image getWelcome()
    {
        if(welcome == null)
            welcome = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("welcome.jpg").toString());
        return welcome;
    }

    public final Image getShareIcon()
    {
        if(shareIcon == null)
            shareIcon = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("share_icon.png").toString());
        return shareIcon;
    }

    /**
     * Backed by the selected left piece of the newer text field graphic, not by a tab strip image.
     */
    public final Image getSelectedTab()
    {
        if(fieldLeftSelected == null)
            fieldLeftSelected = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("newtxtfield_left_selected.png").toString());
        return fieldLeftSelected;
    }

    /**
     * Unselected counterpart of getSelectedTab, loaded from the newer text field left piece.
     */
    public final Image getTab()
    {
        if(fieldLeft == null)
            fieldLeft = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("newtxtfield_left.png").toString());
        return fieldLeft;
    }

    public final Image getScrollTrack()
    {
        if(scrollTrack == null)
            scrollTrack = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("scroll_Track.png").toString());
        return scrollTrack;
    }

    public final Image getScrollButton()
    {
        if(scrollButton == null)
            scrollButton = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("scroll_button.png").toString());
        return scrollButton;
    }

    public final Image getSelectedMenu()
    {
        if(selectedMenu == null)
            selectedMenu = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("selected_m.png").toString());
        return selectedMenu;
    }

    /**
     * Builds a menu bar exactly as wide as the canvas and as tall as the left piece, then caches
     * it, so the canvas width is read only on the first call.
     */
    public final Image getMainMenu()
    {
        if(mainMenu == null)
        {
            Image left = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("main_menu_nor.png").toString());
            Image right = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("main_menu_nor_inv.png").toString());
            // Worked example: with a canvas 240 wide and left and right pieces 60 wide each, the
            // stretch loop fills columns 60 to 179 and the right piece starts at x 180.
            mainMenu = Image.createImage(MainController.getInstance().canvas.getWidth(), left.getHeight());
            Graphics graphics = mainMenu.getGraphics();
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, mainMenu.getWidth(), mainMenu.getHeight());
            graphics.drawImage(left, 0, 0, 0);
            // stretch the last column of the left part up to the right part
            for(int i = left.getWidth(); i < mainMenu.getWidth() - right.getWidth(); i++)
                graphics.drawRegion(left, left.getWidth() - 1, 0, 1, left.getHeight(), 0, i, 0, 0);

            // Anchored at the bar width minus its own width, so it ends exactly at the right edge.
            graphics.drawImage(right, mainMenu.getWidth() - right.getWidth(), 0, 0);
        }
        return mainMenu;
    }

    /**
     * Builds a bar of width i from tab_blue.jpg: the left half, a repeated one-pixel middle
     * column, then the right part. Only the width passed on the first call is used, and later
     * calls return the cached tabBlue whatever i is.
     */
    public final Image getTabBar(int i)
    {
        if(tabBlue == null)
        {
            Image source = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("tab_blue.jpg").toString());
            // Worked split for a source 21 wide: the left part covers x 0 to 9, the middle column
            // is x 10, and the right part starts at x 11 with width 10, ending exactly at the
            // source edge.
            Image leftPart = Image.createImage(source, 0, 0, source.getWidth() / 2, source.getHeight(), 0);
            Image middle = Image.createImage(source, source.getWidth() / 2, 0, 1, source.getHeight(), 0);
            Image rightPart = Image.createImage(source, source.getWidth() / 2 + 1, 0, source.getWidth() / 2, source.getHeight(), 0);
            Image result = Image.createImage(i, source.getHeight());
            Graphics graphics = result.getGraphics();
            graphics.drawImage(leftPart, 0, 0, 0);
            // For i = 100 and that source, the middle column is copied at x 10 through 89, and the
            // right part is drawn at 100 - 10 = 90.
            for(int j = leftPart.getWidth(); j < result.getWidth() - source.getWidth() / 2; j++)
                graphics.drawImage(middle, j, 0, 0);

            graphics.drawImage(rightPart, result.getWidth() - source.getWidth() / 2, 0, 0);
            tabBlue = result;
        }
        return tabBlue;
    }

    public final Image getAttention()
    {
        if(attention == null)
            attention = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("attention.jpg").toString());
        return attention;
    }

    public final Image getBallIcon()
    {
        if(ballIcon == null)
            ballIcon = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("ball_icon.png").toString());
        return ballIcon;
    }

    public final Image getBatIcon()
    {
        if(batIcon == null)
            batIcon = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("bat_icon.png").toString());
        return batIcon;
    }

    public final Image getFlags()
    {
        if(flags == null)
            flags = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("Flags.png").toString());
        return flags;
    }

    public final Image getRadioButton()
    {
        if(radioButton == null)
            radioButton = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("radio_btn1.png").toString());
        return radioButton;
    }

    public final Image getCheckBox()
    {
        if(checkBox == null)
            checkBox = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("checkBox.png").toString());
        return checkBox;
    }

    /**
     * Unlike the other getters, this one does not check its field first. It reads the record store
     * on every call and overwrites brandBackground each time.
     */
    public final Image getBrandBackground()
    {
        RecordStorage2 recordstorage = new RecordStorage2();
        if(!recordstorage.isEmpty("Brand"))
        {
            // The background is the record at the third id returned for "Brand", and getBrandLogo
            // reads the second, so the store needs at least three records here.
            int ids[] = recordstorage.getRecordIds("Brand");
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordstorage.readRecord("Brand", ids[2]));
            DataReader datareader = new DataReader();
            try
            {
                // If decoding throws IOException, the exception is dropped and brandBackground
                // keeps whatever it held before, which may be null.
                brandBackground = datareader.readImage(bytearrayinputstream);
            }
            catch(IOException ignored) { }
        } else
        {
            // Bundled image used whenever the Brand store is reported empty.
            brandBackground = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("background2.jpg").toString());
        }
        return brandBackground;
    }

    /**
     * On the first call, builds two button images and caches them in sliceCache. Index 0 is the
     * slice width plus 70 pixels wide, and index 1 is the slice width plus 95; flag true picks the
     * wider one.
     */
    public final Image getArrowSlice(boolean flag)
    {
        if(sliceCache == null)
        {
            sliceCache = new Image[2];
            // getButtonSlice() is evaluated before buttonSlice.getWidth() in the argument list, so
            // the field is already loaded when it is read directly. The slice's last column
            // becomes the tile for the filler.
            Image column = Image.createImage(getButtonSlice(), buttonSlice.getWidth() - 1, 0, 1, buttonSlice.getHeight(), 0);
            // The slice must be narrower than 70 pixels; otherwise the filler width is not
            // positive and createImage fails.
            sliceFiller = Image.createImage(70 - getButtonSlice().getWidth(), column.getHeight());
            Graphics graphics = sliceFiller.getGraphics();
            for(int i = 0; i < sliceFiller.getWidth(); i++)
                graphics.drawImage(column, i, 0, 0);

            // Worked layout for a 20-pixel slice: the slice sits at x 0 to 19, the filler at 20 to
            // 69, and the mirrored slice at 70 to 89, filling the 90-pixel image.
            sliceCache[0] = Image.createImage(getButtonSlice().getWidth() + 70, getButtonSlice().getHeight());
            Graphics target = sliceCache[0].getGraphics();
            target.drawImage(getButtonSlice(), 0, 0, 0);
            target.drawImage(sliceFiller, getButtonSlice().getWidth(), 0, 0);
            // Transform 2 is Sprite.TRANS_MIRROR, so the right end is the slice flipped
            // horizontally.
            target.drawRegion(getButtonSlice(), 0, 0, getButtonSlice().getWidth(), getButtonSlice().getHeight(), 2, 70, 0, 0);
            column = Image.createImage(getButtonSlice(), buttonSlice.getWidth() - 1, 0, 1, buttonSlice.getHeight(), 0);
            // Same construction for the wider image. sliceFiller is reused as scratch, and the
            // slice must be narrower than 95 pixels.
            sliceFiller = Image.createImage(95 - getButtonSlice().getWidth(), column.getHeight());
            graphics = sliceFiller.getGraphics();
            for(int j = 0; j < sliceFiller.getWidth(); j++)
                graphics.drawImage(column, j, 0, 0);

            sliceCache[1] = Image.createImage(getButtonSlice().getWidth() + 95, getButtonSlice().getHeight());
            target = sliceCache[1].getGraphics();
            target.drawImage(getButtonSlice(), 0, 0, 0);
            target.drawImage(sliceFiller, getButtonSlice().getWidth(), 0, 0);
            target.drawRegion(getButtonSlice(), 0, 0, getButtonSlice().getWidth(), getButtonSlice().getHeight(), 2, 95, 0, 0);
        }
        if(flag)
            return sliceCache[1];
        else
            return sliceCache[0];
    }

    /**
     * recycle clears this field, but images already built from it in sliceCache are kept.
     */
    public final Image getButtonSlice()
    {
        if(buttonSlice == null)
            buttonSlice = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("button_slice.png").toString());
        return buttonSlice;
    }

    public final Image getTextFieldLeft()
    {
        if(textFieldLeft == null)
            textFieldLeft = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("txtfield_left.png").toString());
        return textFieldLeft;
    }

    public final Image getRightArrow()
    {
        if(rightArrow == null)
            rightArrow = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("rightarrow.gif").toString());
        return rightArrow;
    }

    public final Image getLeftArrow()
    {
        if(leftArrow == null)
            leftArrow = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("leftarrow.gif").toString());
        return leftArrow;
    }

    public final Image getBallByBall()
    {
        if(ballByBall == null)
            ballByBall = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("ball_by_ball.jpg").toString());
        return ballByBall;
    }

    public final Image getRunRate()
    {
        if(runRate == null)
            runRate = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("runrate.jpg").toString());
        return runRate;
    }

    public final Image getAdImage()
    {
        if(adImage == null)
            adImage = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("ad_1.jpg").toString());
        return adImage;
    }

    /**
     * On canvases wider than 300 pixels, the separator is widened to the canvas width minus 20 by
     * repeating its first column on the left; otherwise the file is used as is. The canvas width
     * is checked only while the field is empty.
     */
    public final Image getListingSeparator()
    {
        if(listingSeparator == null)
            if(MainController.getInstance().canvas.getWidth() > 300)
            {
                Image source = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("listing_sep.jpg").toString());
                Image result = Image.createImage(MainController.getInstance().canvas.getWidth() - 20, source.getHeight());
                // Worked example: a canvas of 360 and a source of 200 give a 340-pixel result,
                // with columns 0 to 139 copied and the source drawn at x 140. If the source is
                // wider than the result, i is negative, no column is copied and the source is
                // drawn starting left of the image edge.
                int i = result.getWidth() - source.getWidth();
                Image column = Image.createImage(source, 0, 0, 1, source.getHeight(), 0);
                Graphics graphics = result.getGraphics();
                // widen the separator by repeating its first column
                for(int j = 0; j < i; j++)
                    graphics.drawImage(column, j, 0, 0);

                graphics.drawImage(source, i, 0, 0);
                listingSeparator = result;
            } else
            {
                listingSeparator = TextUtil.loadImage(new StringBuffer().append(MainController.getInstance().pathSeparator).append("listing_sep.jpg").toString());
            }
        return listingSeparator;
    }

    /**
     * Cached once loaded. Returns null while the Brand store is reported empty or when decoding
     * the second record fails, and tries again on the next call in those cases.
     */
    public final Image getBrandLogo()
    {
        RecordStorage2 recordstorage;
        // The store object is created only when brandLogo is still null, because && skips its
        // right side otherwise.
        if(brandLogo == null && !(recordstorage = new RecordStorage2()).isEmpty("Brand"))
        {
            int ids[] = recordstorage.getRecordIds("Brand");
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordstorage.readRecord("Brand", ids[1]));
            DataReader datareader = new DataReader();
            try
            {
                brandLogo = datareader.readImage(bytearrayinputstream);
            }
            catch(IOException ignored) { }
        }
        return brandLogo;
    }

    /**
     * Clears only some of the cached images; among others, background, welcome, the menu bar, the
     * arrows, the separator, sliceCache, tabBlue and brandLogo stay loaded. Getters for the
     * cleared fields reload from resources on their next call.
     */
    public final void recycle()
    {
        brandBackground = null;
        checkBox = null;
        flags = null;
        batIcon = null;
        ballIcon = null;
        congratsImage = null;
        attention = null;
        teamLogo = null;
        sixImage = null;
        unselectedMenu = null;
        fourImage = null;
        buttonSlice = null;
        sliceFiller = null;
        outImage = null;
        selectedMenu = null;
        scrollButton = null;
        scrollTrack = null;
        // Both calls only request a collection; dropping the references above is what lets the
        // images be reclaimed.
        System.gc();
        Runtime.getRuntime().gc();
    }

    private Image adImage;
    private Image background;
    public Image brandBackground;
    private Image checkBox;
    private Image radioButton;
    private Image flags;
    private Image batIcon;
    private Image ballIcon;
    public Image congratsImage;
    private Image welcome;
    private Image attention;
    public Image teamLogo;
    public Image sixImage;
    public Image unselectedMenu;
    public Image fourImage;
    private Image buttonSlice;
    private Image sliceFiller;
    public Image outImage;
    private Image selectedMenu;
    private Image mainMenu;
    public Image scrollIcon;
    private Image scrollButton;
    private Image scrollTrack;
    public Image selectedTabStrip;
    private Image textFieldLeft;
    private Image arrow;
    private Image fieldLeftSelected;
    private Image fieldLeft;
    public Image selectedBar;
    private Image leftArrow;
    private Image rightArrow;
    private Image ballByBall;
    private Image runRate;
    private Image listingSeparator;
    private Image unusedLogo;
    private Image shareIcon;
    private Image brandLogo;
    public Image tabStrip;
    /**
     * Index 0 holds the 70-pixel-extended button and index 1 the 95-pixel one. getArrowSlice
     * builds both together, and recycle does not clear them.
     */
    private Image sliceCache[];
    public Image tabLeft;
    /**
     * Bar built by getTabBar at the width given on its first call.
     */
    public Image tabBlue;

    /**
     * Alternate names that delegate to the lazy getters and share their cached images.
     */
    public final Image getBarImage() { return getButtonSlice(); }
    public final Image getFlagStrip() { return getFlags(); }
    public final Image getDividerImage() { return getListingSeparator(); }
    public final Image getCheckImage() { return getCheckBox(); }
}
