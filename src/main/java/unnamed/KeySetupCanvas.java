/*
 * A full-screen wizard learns the codes of the two soft keys and stores them in slots 4 (left) and
 * 5 (right) of the controller's string table. The constructor checks whether the wizard is needed.
 * If either slot is empty and the device model name contains neither of two substrings,
 * needsKeySetup is set; for matching models the codes -6 and -7 are stored directly. paint draws
 * one of four things: the brand background, step one while slot 4 is empty, step two while slot 5
 * is empty, or a closing hint once both are set. keyPressed fills the slots in turn, and after
 * both are set only the stored right-key code calls showStartup.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class KeySetupCanvas extends Canvas
{
  private Image brandImage = null;

  private String stepOneText = "Step 1 of 2 \n" +
		  "Press Menu option (Left Key).";

  private String stepTwoText = "Step 2 of 2 \n" +
		  "Now Press Back option (Right Key).";

  private String detectKeysText ="Score Buddy needs to detect the keys on your mobile.";
  private String mappingHintText = "If you want to change key mapping, you may do that any time by running the wizard again from Menu>Key Setup.";

  /**
   * Chooses between the brand background and the wizard in paint; cleared once the closing hint
   * has been painted.
   */
  public boolean needsKeySetup = false;

  /**
   * Optional extra line drawn under the step text; every accepted key press clears it.
   */
  private String feedbackMessage = null;

  /**
   * Top of the soft-key label row, set by paint to 27 pixels above the bottom edge.
   */
  private int softKeyY = 0;
  /**
   * Holds the left soft key code once it is learned, so pressing that key again is ignored.
   */
  private int lastKeyCode = -65437;

  public KeySetupCanvas() { setFullScreenMode(true);
    String str = MainController.getInstance().getDeviceModel();

    // The wizard or the fixed codes apply only when one of the two slots is still empty; otherwise
    // the stored codes are kept.
    if ((MainController.getInstance().stringTable.get(4).equals("")) || (MainController.getInstance().stringTable.get(5).equals("")))
    {
      // only Sony Ericsson and Nokia devices get the -6/-7 soft key codes without the wizard
      if ((str.toLowerCase().indexOf("son") <0 ) && (str.toLowerCase().indexOf("nok") < 0)) {
        // Any other model has to run the wizard.
        this.needsKeySetup = true;
      }
      else
      {
        MainController.getInstance().stringTable.set("-6",4);
        MainController.getInstance().stringTable.set("-7",5);
        this.needsKeySetup = false;
      }
    }
    else
      this.needsKeySetup = false; }

  /**
   * Full-screen mode is set again on every paint.
   */
  protected final void paint(Graphics paramGraphics) {
    setFullScreenMode(true);
    if (!this.needsKeySetup) {
      MainController.drawBackground(paramGraphics);
      this.brandImage = MainController.getInstance().getImageCache().getBrandBackground();
      paramGraphics.drawImage(this.brandImage, (getWidth() - this.brandImage.getWidth()) / 2, (getHeight() - this.brandImage.getHeight()) / 2, 0);
      // The waiting text appears only while the controller's isRepainting flag is set, centred
      // horizontally at y = 100.
      if (MainController.isRepainting) {
        Fonts.current = Fonts.getTahomaBoldFont();
        Fonts.current.setLine(Graphics.TOP);
        TextUtil.drawText("Welcome back, Please wait...", (getWidth() - Fonts.current.measureText("Welcome back, Please wait...")) / 2, 100, paramGraphics);

      }
    }
    else
    {
      MainController.drawBackground(paramGraphics);
      // Wizard text starts at y = 40; each wrapped line advances by the font height plus 5.
      this.softKeyY = (getHeight() - 27);
      int i = 40;
      // The intro text is wrapped once and reused by both steps.
      String[] arrayOfString = TextUtil.wrapText(this.detectKeysText, Fonts.getTahomaFont(), getWidth() - 10);
      // Step one: the arrow is drawn above the left soft key label.
      if (MainController.getInstance().stringTable.get(4).equals("")) {
        Fonts.current = Fonts.getTahomaBoldFont();
        Fonts.current.setLine(Graphics.TOP);
        TextUtil.drawText("Key Wizard", 5, i, paramGraphics);
        i = i + Fonts.current.getHeight2() + 15;
        Fonts.current = Fonts.getTahomaFont();
        Fonts.current.setLine(Graphics.TOP);
        for (int j = 0; j < arrayOfString.length; j++) {
          TextUtil.drawText(arrayOfString[j], 3, i, paramGraphics);
          i = i + Fonts.current.getHeight2() + 5;
        }
        i += 10;
        	Fonts.current = Fonts.getTahomaBoldFont();
	        Fonts.current.setLine(Graphics.TOP);
	        String[] k = TextUtil.wrapText(this.stepOneText, Fonts.getTahomaBoldFont(), getWidth() - 10);
	        for (int m = 0; m < k.length; m++) {
	          TextUtil.drawText(k[m], 3, i, paramGraphics);
	          i = i + Fonts.current.getHeight2() + 5;
	        }
	        if (this.feedbackMessage != null) {
	          TextUtil.drawText(this.feedbackMessage, 3, i + 10, paramGraphics);
	        }
	        paramGraphics.drawImage(MainController.getInstance().getImageCache().getArrow(), 10, this.softKeyY - MainController.getInstance().getImageCache().getArrow().getHeight() - 3, 0);
	        drawSoftKeys("Menu", "Back", paramGraphics);
        // Returning here keeps step two and the hint from being drawn in the same frame.
        return;
      }if (MainController.getInstance().stringTable.get(5).equals("")) {
        Fonts.current = Fonts.getTahomaBoldFont();
        Fonts.current.setLine(Graphics.TOP);
        TextUtil.drawText("Key Wizard", 5, i, paramGraphics);
        i = i + Fonts.current.getHeight2() + 15;
        Fonts.current = Fonts.getTahomaFont();
        Fonts.current.setLine(Graphics.TOP);
        for (int j = 0; j < arrayOfString.length; j++) {
          TextUtil.drawText(arrayOfString[j], 3, i, paramGraphics);
          i = i + Fonts.current.getHeight2() + 5;
        }
        i += 10;
        String[] j = TextUtil.wrapText(this.stepTwoText, Fonts.getTahomaBoldFont(), getWidth() - 10);
        Fonts.current = Fonts.getTahomaBoldFont();
        Fonts.current.setLine(Graphics.TOP);
        for (int m = 0; m < j.length; m++) {
          TextUtil.drawText(j[m], 3, i, paramGraphics);
          i = i + Fonts.current.getHeight2() + 5;
        }
        if (this.feedbackMessage != null) {
          TextUtil.drawText(this.feedbackMessage, 3, i + 10, paramGraphics);
        }										
        paramGraphics.drawImage(MainController.getInstance().getImageCache().getArrow(), getWidth() - 20, this.softKeyY - MainController.getInstance().getImageCache().getArrow().getHeight() - 3, 0);
        drawSoftKeys("Menu", "Back", paramGraphics);
        return;
      }   i = 40;

      // Both codes are known: only the mapping hint and an Ok label are shown, and needsKeySetup
      // is cleared so the next paint shows the brand background.
      String[] j = TextUtil.wrapText(this.mappingHintText, Fonts.getTahomaFont(), getWidth() - 10);
      Fonts.current = Fonts.getTahomaFont();
      Fonts.current.setLine(Graphics.TOP);
      for (int j1 = 0; j1 < j.length; j1++) {
        TextUtil.drawText(j[j1], 3, i, paramGraphics);
        i = i + Fonts.current.getHeight2() + 5;
      }

      drawSoftKeys(null, "Ok", paramGraphics);
      this.needsKeySetup = false;
    }
  }

  /**
   * Repeats of the learned left key code are dropped before anything else happens.
   */
  protected final void keyPressed(int paramInt) {
    if (this.lastKeyCode == paramInt) {
      return;
    }
    this.feedbackMessage = null;
    if (this.lastKeyCode != paramInt)
    {
      String str = Integer.toString(paramInt);
      String k = MainController.getInstance().stringTable.get(5);
      String localObject = MainController.getInstance().stringTable.get(4);
      // first key pressed becomes the left soft key, the next one the right soft key
      if (localObject.equals("")) {
        // Recording the code makes a second press of the same key a no-op, so it cannot also
        // become the right soft key.
        this.lastKeyCode = paramInt;
        MainController.getInstance().stringTable.set(str,4);
        // repaint followed by serviceRepaints draws the next step before this handler returns.
        repaint();
        serviceRepaints();
      }
      else {
        // Once both slots are set, only the stored right-key code continues to startup; any other
        // key is ignored.
        if (!k.equals("")) {
          if (!str.equals(k)) {
            return;
          }
            MainController.getInstance().showStartup();
          return;
        }
        // The second distinct key becomes the right soft key, and the repaint then shows the
        // closing hint.
        MainController.getInstance().stringTable.set(str,5);
        repaint();
        serviceRepaints();
      }

    }
  else
  {
      this.feedbackMessage = "Wrong kp .";
      repaint();
      serviceRepaints();
    }
  }

  protected final void pointerPressed(int paramInt1, int paramInt2)
  {
  }

  /**
   * Draws a label image 2 pixels in from each bottom corner, with its text centred inside; a null
   * label skips that side.
   */
  private void drawSoftKeys(String paramString1, String paramString2, Graphics paramGraphics) {
    Fonts.current = Fonts.getTahomaBoldFont();
    Fonts.current.setLine(1);

    if (paramString1 != null)
    {
      paramGraphics.drawImage(MainController.getInstance().getImageCache().getArrowSlice(false), 2, this.softKeyY, 0);
      Fonts.current = Fonts.getTahomaBoldFont();
      Fonts.current.setLine(1);
      // Centres the text in the left image. For example, with an image 60 wide and text 30 wide,
      // the text starts at x = 15.
      TextUtil.drawText(paramString1, (MainController.getInstance().getImageCache().getArrowSlice(false).getWidth() - Fonts.current.measureText(paramString1)) / 2, this.softKeyY + (MainController.getInstance().getImageCache().getArrowSlice(false).getHeight() - Fonts.current.getHeight2()) / 2, paramGraphics);
    }

    if (paramString2 != null)
    {
      paramGraphics.drawImage(MainController.getInstance().getImageCache().getArrowSlice(false), getWidth() - MainController.getInstance().getImageCache().getArrowSlice(false).getWidth() - 2, this.softKeyY, 0);
      Fonts.current = Fonts.getTahomaBoldFont();
      Fonts.current.setLine(1);
      // Right text x is getWidth() - image width + (image width - text width) / 2. For example,
      // 240 - 60 + (60 - 20) / 2 = 200.
      TextUtil.drawText(paramString2, getWidth() - MainController.getInstance().getImageCache().getArrowSlice(false).getWidth() + (MainController.getInstance().getImageCache().getArrowSlice(false).getWidth() - Fonts.current.measureText(paramString2)) / 2, this.softKeyY + (MainController.getInstance().getImageCache().getArrowSlice(false).getHeight() - Fonts.current.getHeight2()) / 2, paramGraphics);
    } }

  /**
   * Drops the brand image held here and in the image cache, and clears the controller's reference
   * to this canvas.
   */
  public final void reset() {
    this.brandImage = null;
    MainController.getInstance().getImageCache().brandBackground = null;
    MainController.getInstance().keySetupCanvas = null;
  }
}
