/*
 * Full-screen canvas that fills itself with a light background and centres the cached welcome
 * image. Full-screen mode is set again on each paint, and an exception while drawing the image is
 * swallowed, leaving only the background.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.MainController;

public final class SplashView extends Canvas {

  public SplashView() { setFullScreenMode(true); }

  /**
   * Paints the splash screen image.
   */
  protected final void paint(Graphics g) {
    setFullScreenMode(true);
    g.setColor(0xEAEDF5);
    g.fillRect(0, 0, getWidth(), getHeight());
    try {
      g.drawImage(MainController.getInstance().getImageCache().getWelcome(), 
    		  (getWidth() - MainController.getInstance().getImageCache().getWelcome().getWidth()) / 2, 
    		  (getHeight() - MainController.getInstance().getImageCache().getWelcome().getHeight()) / 2, 0);
     
    } catch (Exception e) {

    }
  }

}
