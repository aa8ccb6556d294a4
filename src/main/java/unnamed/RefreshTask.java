/*
 * Timer tick for the splash screen. It cycles a three-frame animation counter, scrolls a title
 * that is too wide for the space left of the image and wraps it back, and moves multi-line text up
 * one step per tick, wrapping when the end is reached. While the owner is busy, it also loads the
 * next ad image frame and refreshes the canvas.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

final class RefreshTask extends TimerTask {
	private final SplashScreen owner;

	RefreshTask(SplashScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		// phase++ % 3 yields 0, 1, 2, 0 and so on.
		SplashScreen.setFrame(owner, owner.phase++ % 3);
		
		if (SplashScreen.getTitleWidth(owner) > SplashScreen.getImageX(owner) - 10) {
			// The title position moves left 1 pixel per tick until it reaches 5 minus the title
			// width, then resets to imageX - 10. A title that fits stays at 5.
			if (SplashScreen.getScrollLimit(owner) > 5 - SplashScreen.getTitleWidth(owner)) {
				SplashScreen.setScrollLimit(owner, SplashScreen.getScrollLimit(owner) - 1);
			} else {
				SplashScreen.setScrollLimit(owner, SplashScreen.getImageX(owner) - 10); 
			}
						
		} else {
			SplashScreen.setScrollLimit(owner, 5 );
		}
		
		if (SplashScreen.hasMore(owner)) {
			if (SplashScreen.getScrollOffset(owner) > -(SplashScreen.getLineHeight(owner) * (SplashScreen.getLines(owner).length - 1))) {
				SplashScreen.scrollUp(owner, 1);
			} else {
				// Once the text has scrolled past all lines but the last, the offset resets to
				// lineHeight × visibleLines so the text enters again from below.
				SplashScreen.setScrollOffset(owner, SplashScreen.getLineHeight(owner) * SplashScreen.getVisibleLines(owner));
			}

		}
		
		if (owner.busy) {
			if (SplashScreen.getCurrentAd(owner) != null) {
				try {
					owner.imageData = SplashScreen.nextFrame(owner);
						
					// If there is no frame data, or decoding throws, the default ad image from the
					// cache is shown instead.
					if (owner.imageData != null) {		
						SplashScreen.setImage(owner, Image.createImage(owner.imageData, 0, owner.imageData.length));
					} else {
						SplashScreen.setImage(owner, MainController.getInstance().getImageCache().getAdImage());
					}					
				} catch (Exception e) {
					SplashScreen.setImage(owner, MainController.getInstance().getImageCache().getAdImage());
				}
			}
			
			MainController.getInstance().canvas.refresh();
		}
		
	}
}
