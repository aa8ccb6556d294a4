package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.rennevan.autumn.main.AppController;

public final class SplashView extends Canvas {

  /**
   * Paints the splash screen image.
   */
  protected final void paint(Graphics g) {
    setFullScreenMode(true);
    AppController.getInstance();
    g.setColor(0xEAEDF5);
    g.fillRect(0, 0, getWidth(), getHeight());
    // The welcome image is centred. If getting or drawing it throws, only the 0xEAEDF5 background
    // remains.
    try {
      g.drawImage(AppController.getInstance().getImageCache().getWelcome(), 
    		  (getWidth() - AppController.getInstance().getImageCache().getWelcome().getWidth()) / 2, 
    		  (getHeight() - AppController.getInstance().getImageCache().getWelcome().getHeight()) / 2, 0);
     
    } catch (Exception e) {

    }
  }

}
