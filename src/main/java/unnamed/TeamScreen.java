/*
 * Shows one article: a title on a scrolling ticker, an optional image and wrapped body text that
 * can be paged. loadData reads the title, summary and image into a NewsImage and wraps the summary
 * into lines. render draws the title, then the image while showImage is set, then the visible
 * slice of lines chosen by a Pager, then a scroll bar. Pressing down first hides the image to give
 * the text more room, and pressing up at the top brings it back. Both key paths drop the Pager so
 * it is rebuilt for the new text area height.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamScreen extends BaseScreen implements DataListener{

	private RequestTask loader = null;
	private Pager scroller = null;
	/**
	 * Summary text pre-wrapped to the screen width minus 10 pixels of margin.
	 */
	private String[] lines = null;
	/**
	 * Running y position while drawing, reset to 0 at the start of every repaint.
	 */
	private int scrollOffset = 0;
	private TextLabel button = null;
	/**
	 * True means the image is drawn above the text. It is reset to true on each load and on back.
	 */
	private boolean showImage = true;
	
	private NewsImage dialog = null;
	
	public final void refreshCommands() {
		MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
	}
	
	protected final void onKeyPressed(int keyCode) {
		if (!MainController.getInstance().canvas.inMenu && !MainController.getInstance().getNetworkTask().busy) {
			switch (MainController.getInstance().canvas
					.getGameAction(keyCode)) {

			case Canvas.UP:
				// Up scrolls the text while it can. Only at the first line does it bring back a
				// hidden image.
				if(scroller != null) {
					if (scroller.firstIndex > 0) {
						scroller.scrollUp();					
						needsRedraw = true;
						MainController.getInstance().canvas.refresh();
						return;
					}
				}
				if(dialog.thumbnail != null) {
					showImage = true;
					// Dropping the Pager forces render to rebuild it for the smaller text area
					// left below the image.
					scroller = null;
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
					return;
				}
				break;
			case Canvas.DOWN:
				// The first down press only hides the image. Later presses scroll the text.
				if(showImage) {
					showImage = false;
					scroller = null;
					needsRedraw = true;
					MainController.getInstance().canvas.refresh();
					return;
				}
				if (scroller != null) {
					if (scroller.lastIndex < scroller.total) {
						scroller.scrollDown();
						needsRedraw = true;
						MainController.getInstance().canvas.refresh();
					}	
				}									
				break;
			}
		}
	}
	
	protected final void onKeyRepeated(int keyCode) {
		// Repeats act as presses, so holding a key keeps scrolling.
		onKeyPressed(keyCode);
	}
	
	protected final void onCommand(AppCommand command) {
		if (command == MainController.getInstance().backCommand) {
			needsRedraw = true;
			scroller = null;
			showImage = true;
			MainController.getInstance().ticker.clear();
			MainController.getInstance().canvas.showScreen(
					MainController.getInstance().currentScreen, 0);
			// Clearing the controller's reference means the next visit creates a new screen.
			MainController.getInstance().teamScreen = null;
		} else if (command == MainController.getInstance().cancelCommand) {
			MainController.getInstance().ticker.clear();
			MainController.getInstance().getNetworkTask().reset();
			System.gc();
			Runtime.getRuntime().gc();
			if (loader != null) {
				loader.running = false;
				loader = null;
			}
		} else {
			MainController.getInstance().canvas.handleCommand(command);
		}
	}
	
	protected final Image render(Graphics g) {
		if (needsRedraw) {
			needsRedraw = false;
			MainController.drawBackground(g);
			
			scrollOffset = 0;
			// Height of the title band. Text starts at half of this plus 9 pixels, which is the
			// offset the Pager area and scroll bar below subtract.
			int height = Fonts.getTahomaBoldFont().getHeight2() + 10;
			
			Font font = null;
			font = MainController.getInstance().getSmallFont();
			g.setClip(0, 2, screenWidth(), height/2 + 5);
			g.setClip(0, 0, screenWidth(), screenHeight());

			g.setFont(font);
		
			g.setColor(16777215);
			
			// The ticker is cleared and refilled on every repaint, so it only ever holds the
			// current title label.
			MainController.getInstance().ticker.clear();
			button = new TextLabel(
					dialog.title, 
					5, 
					scrollOffset + MainController.yOffset + (height - Fonts.getTahomaBoldFont().getHeight2())/2 + 1, 
					screenWidth()-10, 
					Fonts.getTahomaBoldFont().getHeight2() + 2, 
					Fonts.getTahomaBoldFont(), 
					0, 
					(byte)0);
			MainController.getInstance().ticker.add(button);		
			
			MainController.getInstance().ticker.start();		
							
			scrollOffset += height/2 + 9;
			int num = 0;
			if(showImage && dialog.thumbnail != null) {
				g.drawImage(
						dialog.thumbnail, 
						(screenWidth() - dialog.thumbnail.getWidth())/2,
						scrollOffset,
						0);
				scrollOffset += dialog.thumbnail.getHeight() + 3;
				num = dialog.thumbnail.getHeight() + 3;
			}
			if (scroller == null) {
				// The text area is the screen height minus the image block and the title offset.
				// With a 320-pixel screen, a 30-pixel band, no image and a 14-pixel font, that is
				// 320 - 0 - 24 = 296 pixels, giving 296 / 16 = 18 lines per page.
				scroller = new Pager(lines.length, screenHeight() - num - height/2 - 9,
						(screenHeight() - num - height/2 - 9)
								/ (MainController.getInstance()
										.getSmallFont().getHeight() + 2));
			}
			// Lines are drawn 1 pixel apart here, although the page size assumed 2 pixels per
			// line.
			for (int i = scroller.firstIndex; i < scroller.lastIndex; i++) {
				
				g.setFont(font);
				g.setColor(3889560);
				g.drawString(lines[i], 5, scrollOffset,
						0);
				scrollOffset += g.getFont().getHeight() + 1;
			}
			// The scroll bar is drawn 4 pixels from the right edge, starting where the text
			// starts.
			if (scroller != null && scroller.scrollable) {
				// Draw scroll bar
				MainController.getInstance().drawTiledBackground(g, screenWidth() - 4, num + height/2 + 9,
						scroller.trackLength, scroller.step,
						scroller.thumbTop);
			}
		}
		return MainController.getInstance().canvas.screenImage;
				
	}
	
	/**
	 * Expects an int message type. Type 1 is followed by the title, the summary, an int image flag
	 * and an image if the flag is 1. Other types carry an error in the same layout as the other
	 * screens.
	 */
	public final void loadData(InputStream in) {
		showImage = true;
		
		try {
			DataReader reader = new DataReader();
			int messageType = reader.readInt(in);
			if (messageType == 1) {
				dialog = new NewsImage();
				dialog.title = reader.readString(in);
				dialog.summary = reader.readString(in);
				int thumbFlag = reader.readInt(in);
				if(thumbFlag == 1) {
					try {
						// Load thumbnail
						dialog.thumbnail = reader.readImage(in);
					}catch (Exception e) {}
				}
				// Every '=' in the summary becomes ':' before the text is wrapped.
				dialog.summary = dialog.summary.replace('=', ':');
				lines = TextUtil.wrapTextWithFont(
						dialog.summary,
						MainController.getInstance().getSmallFont(),
						screenWidth() - 10);
				// Shows the screen only if the request is still active, so a late reply after back
				// or cancel is ignored.
				if (loader != null && loader.running)
					MainController.getInstance().canvas
							.showScreen(this, 0);
			} else {
				// Some error has occurred
				int errorType = reader.readInt(in);
				String text = "";
				String title = "";
				title = reader.readString(in);
				text = reader.readString(in);
				// Error type 12 carries an extra string that goes to pendingUrl, and type 22
				// carries one that goes to the status text. Both are read after the title and
				// text.
				if(errorType == 12) {
					MainController.pendingUrl = reader.readString(in);
				}else if(errorType == 22) {
					MainController.getInstance().canvas.statusText = reader.readString(in);
				}
				if (loader != null) {
					loader.running = false;
					MainController.getInstance().lastTimestamp = 0;
					loader = null;
				}
				MainController.getInstance().getSettingsState().showMessage(errorType, title, text, true);
				if (MainController.getInstance().currentScreen != null)
					MainController.getInstance().canvas.showScreen(
							MainController.getInstance().currentScreen, 0);
				else {
					MainController.getInstance().resetScreen();
				}
			}
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			// A read failure marks the data as not loaded, stops the request and shows a fixed
			// retry message before going back.
			MainController.isDataLoaded = false;
			if (loader != null) {
				loader.running = false;
			 	loader = null;
			}
			System.gc();
			Runtime.getRuntime().gc();
			MainController.getInstance().getNetworkTask().cancel();
			MainController.getInstance().getSettingsState().showMessage(5, "Info", "Data is not available. Please retry later.", true);
			if (MainController.getInstance().currentScreen != null)
				MainController.getInstance().canvas.showScreen(
						MainController.getInstance().currentScreen, 0);
			else
				MainController.getInstance().resetScreen();
		}
	}

	public final void handleResult(RequestTask loader2) {
		this.loader = loader2;
	}
	
	public final void paint(Graphics g) {}

	/**
	 * Unlike the player screen this keeps the Pager, so a later repaint reuses the same scroll
	 * position.
	 */
	public final void cancel() {
		if (loader != null) {
			loader.running = false;
			loader = null;
		}
		MainController.getInstance().lastTimestamp = 0;
		Runtime.getRuntime().gc();
		System.gc();
	}

	protected final void onPointerPressed(int x, int y) {
		
	}

	protected final void onPointerDragged(int x, int y) {
		// Drags are handled only while started is false. Each handled drag moves one Pager step
		// and clears the ticker, which render refills on the next repaint.
		if(!MainController.getInstance().started){
		if (y < x) {
			if (!MainController.getInstance().started && scroller != null
					&& scroller.firstIndex > 0) {
				scroller.scrollUp();
				MainController.getInstance().ticker.clear();
				needsRedraw = true;
				MainController.getInstance().canvas.refresh();
			}
		} else if (y > x) {
			if (!MainController.getInstance().started && scroller != null
					&& scroller.lastIndex < scroller.total) {
				scroller.scrollDown();
				needsRedraw = true;
				MainController.getInstance().ticker.clear();
				MainController.getInstance().canvas.refresh();							
			}
		}
		}
	}
	
}
