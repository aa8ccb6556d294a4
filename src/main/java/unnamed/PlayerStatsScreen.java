/*
 * Shows a fixed block of text with a Back command and a command that opens an external address.
 * render wraps the text to the screen width and draws each wrapped line from y = 5 downward, using
 * a leading-character marker to choose bold, skipped or plain lines. A Pager built from the
 * wrapped line count tracks a scroll window that UP and DOWN move. Back clears the text and the
 * controller's reference to this screen.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerStatsScreen extends BaseScreen
{
  private String[] lines = null;
  /**
   * y coordinate of the next line while render runs.
   */
  private int Hep = 0;

  private Pager scroller = null;
  private String aboutText="Score Buddy \u00c2\u00ae Version 1.4 \nCopyright \u00c2\u00a9 2012 \n"
		  					+"  'Score Buddy Ltd.' \nAll rights reserved.\n"
		  					+"2\n"
		  					+"www.scorebuddy.example";

  /**
   * Loads the bold font when the class is initialised.
   */
  static
  {
    Fonts.getTahomaBoldFont();
  }

  public PlayerStatsScreen()
  {
    this.title = "About";
  }

  protected final void onPointerDragged(int paramInt1, int paramInt2) {
  }

  protected final void onPointerPressed(int paramInt1, int paramInt2) {
  }

  protected final void onCommand(AppCommand paramCommand)
  {
    // Back also moves the menu model's selection to its first item.
    if (paramCommand == MainController.getInstance().backCommand) {
      MainController.getInstance().menuModel.selectedIndex = 0;
      MainController.getInstance().resetScreen();
      this.lines = null;
      this.aboutText = null;
      MainController.getInstance().playerStatsScreen = null;
      Runtime.getRuntime().gc();
      System.gc();
    }
	else if (paramCommand == MainController.getInstance().gotoCommand) {
      try {
        // Asks the platform to open an external address; if that throws, the screen flashes
        // instead.
        MainMidlet.performPlatformRequest("http://help.scorebuddy.example");
      }
      catch (Exception localException)
      {
        MainController.getInstance().flashScreen();
      }
    }
	else {
      MainController.getInstance().canvas.dispatchCommand(paramCommand);
    }
  }

  protected final Image render(Graphics paramGraphics)
  {
    if (this.needsRedraw)
    {
      MainController.drawBackground(paramGraphics);
      // Wraps to 10 pixels less than the screen width, using the bold font's metrics for every
      // line.
      this.lines = TextUtil.wrapText(this.aboutText, Fonts.getTahomaBoldFont(), -10 + screenWidth());
      // Created once; the page size is screenHeight / (bold height + 2). For example, 320 / (14 +
      // 2) = 20 lines.
      if (this.scroller == null)
    	  this.scroller = new Pager(this.lines.length, screenHeight(), screenHeight() / (2 + Fonts.getTahomaBoldFont().getHeight2()));
      Fonts.current = Fonts.getTahomaFont();
      Fonts.current.setLine(Graphics.TOP);
      this.Hep = 5;
      Graphics localGraphics = paramGraphics;
      PlayerStatsScreen localAboutScreen = this;

      Fonts.current = Fonts.getTahomaFont();
      Fonts.current.setLine(Graphics.TOP);
      // lines starting with "1" are drawn bold without the marker, lines starting with "2" are skipped
      for (int i = 0; i < localAboutScreen.lines.length; i++)
      {
        if (localAboutScreen.lines[i].startsWith("1")) {
          Fonts.current = Fonts.getTahomaBoldFont();
          Fonts.current.setLine(Graphics.TOP);
          TextUtil.drawText(localAboutScreen.lines[i].substring(1, localAboutScreen.lines[i].length()), 5, localAboutScreen.Hep, localGraphics);
        }
        else if (localAboutScreen.lines[i].startsWith("2"));
        else {
          Fonts.current = Fonts.getTahomaFont();
          Fonts.current.setLine(Graphics.TOP);
          TextUtil.drawText(localAboutScreen.lines[i], 5, localAboutScreen.Hep, localGraphics);
        }
          // Every line, skipped ones included, advances y by the last set font's height plus 2.
          localAboutScreen.Hep = localAboutScreen.Hep + (2 + Fonts.current.getHeight2());
      }
    }
    return MainController.getInstance().canvas.screenImage;
  }

  protected final void onKeyPressed(int paramInt)
  {
    if (!MainController.getInstance().canvas.inMenu)
      switch (MainController.getInstance().canvas.getGameAction(paramInt))
      {
      case Canvas.UP:
        // UP needs a pager and a window not already at the top; DOWN stops once lastIndex reaches
        // total.
        if ((this.scroller == null) || (this.scroller.firstIndex <= 0))
          break;
        this.scroller.scrollUp();
        this.needsRedraw = true;
        getHost().refresh();
        break;
      case Canvas.DOWN:
        if ((this.scroller == null) || (this.scroller.lastIndex >= this.scroller.total))
          break;
        this.scroller.scrollDown();
        this.needsRedraw = true;
        getHost().refresh();
      }
  }

  protected final void onKeyRepeated(int paramInt) {
  }

  /**
   * Only Back is offered.
   */
  public final void refreshCommands() {
    MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
  }

  public final void paint(Graphics paramGraphics) {
  }
}
