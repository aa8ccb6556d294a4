/*
 * Base class for the screens a GameCanvas hosts. Each screen keeps a reference to its host canvas,
 * a horizontal and vertical offset, a title and a needsRedraw flag that subclasses check in
 * render. The usable screen size is computed once and cached in static fields shared by every
 * screen. The static size getters and the other short methods at the end are aliases that delegate
 * to the same values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.rennevan.autumn.main.MainController;

public abstract class BaseScreen
{
  private GameCanvas host;
  /**
   * Starts true so that a screen's first render call draws. Subclasses clear it after drawing and
   * set it again to ask for a repaint.
   */
  public boolean needsRedraw = true;
  private int offsetX;
  private int offsetY;
  /**
   * -1 means not yet computed. Both caches are shared by all screens and keep their first value
   * until something resets them to -1.
   */
  public static int cachedHeight = -1;
  public static int cachedWidth = -1;
  public String title = "";

  final void setHost(GameCanvas host)
  {
    this.host = host;
  }

  final GameCanvas getHost()
  {
    return this.host;
  }

  public final void setOffsetX(int offsetX)
  {
    this.offsetX = offsetX;
  }

  public final int getOffsetX()
  {
    return this.offsetX;
  }

  public final void setOffsetY(int offsetY)
  {
    this.offsetY = offsetY;
  }

  public final int getOffsetY()
  {
    return this.offsetY;
  }

  public abstract void refreshCommands();

  // usable height: canvas height minus the top offset and the bottom bar
  public static int screenHeight()
  {
    // The bottom 27 pixels and the controller's top offset are taken off the canvas height. For
    // example, a height of 320 with yOffset 20 gives 320 - 20 - 27 = 273.
    if (cachedHeight == -1) {
      cachedHeight = GameCanvas.getInstance().getHeight() - MainController.yOffset - 27;
    }
    return cachedHeight;
  }

  public static int screenWidth() {
    if (cachedWidth == -1) {
      cachedWidth = GameCanvas.getInstance().getWidth();
    }
    return cachedWidth;
  }

  public abstract void paint(Graphics paramGraphics);

  protected abstract void onKeyPressed(int paramInt);

  protected abstract void onKeyRepeated(int paramInt);

  protected abstract void onPointerPressed(int paramInt1, int paramInt2);

  protected abstract void onPointerDragged(int paramInt1, int paramInt2);

  protected abstract void onCommand(AppCommand paramCommand);

  protected abstract Image render(Graphics paramGraphics);

  /**
   * Each of these aliases returns the same cached width or height, so they all agree with
   * screenWidth and screenHeight.
   */
  public static int getContentWidth() { return screenWidth(); }
  public static int getWidth() { return screenWidth(); }
  public static int getViewWidth() { return screenWidth(); }
  public static int getScreenWidth() { return screenWidth(); }
  public static int getContentHeight() { return screenHeight(); }
  public static int getHeight() { return screenHeight(); }
  public static int getViewHeight() { return screenHeight(); }
  public static int getScreenHeight() { return screenHeight(); }
  final GameCanvas getCanvas() { return getHost(); }
  public final int getViewLeft() { return getOffsetX(); }
}
