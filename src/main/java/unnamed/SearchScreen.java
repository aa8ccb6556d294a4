package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

/**
 * Screen listing search results parsed by loadData. Rows are drawn from scrollWindow's firstIndex
 * up to, but not including, lastIndex. The selected row's two lines go to the ticker instead of
 * being drawn here.
 */
public final class SearchScreen extends BaseScreen implements DataListener
{
	private unnamed.TextLabel selectedLabel = null;
	private Pager scrollWindow;
	private unnamed.RequestTask pendingLoader;
	private int pendingCount = 0;
	private int selectionY;
	private int selectedIndex;
	private unnamed.ImageSlot currentEntry;
	private unnamed.ImageSlot[] entries;

	/**
	 * Two text lines, each the bold font height plus 2. With a bold height of 12 this gives 2 * (2
	 * + 12) = 28.
	 */
	private static final int rowHeight = 2 * (2 + unnamed.Fonts.getTahomaBoldFont().getHeight2());

	public final void refreshCommands()
	{
		MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().backCommand, true);
	}

	protected final void onKeyPressed(int key)
	{
		if (MainController.getInstance().canvas.inMenu || MainController.getInstance().getNetworkTask().busy) return;

		// Switch on the game action to handle directional navigation and selection through the search results list.
		switch (MainController.getInstance().canvas.getGameAction(key))
		{
			case Canvas.UP:
				// Also stops at -1, the value left by a drag, so UP does not move from there.
				if (selectedIndex <= 0) break;
				selectedIndex--;
				// When focus moves above the first visible row, scroll the pager window up so the new selection is visible.
				if (scrollWindow != null && selectedIndex < scrollWindow.firstIndex)
				{
					scrollWindow.scrollUp();
				}
				needsRedraw = true;
				MainController.getInstance().canvas.refresh();
				return;

			case Canvas.DOWN:
				// When focus moves below the last visible row, scroll the pager window down so the new selection is visible.
				if (scrollWindow == null || selectedIndex >= scrollWindow.total - 1)
				{
					break;
				}
				selectedIndex++;
				// Because lastIndex is exclusive, the window scrolls only once the selection
				// reaches lastIndex.
				if (selectedIndex >= scrollWindow.lastIndex - 1 && scrollWindow.scrollable)
				{
					if (selectedIndex >= scrollWindow.lastIndex)
					{
						scrollWindow.scrollDown();
					}
				}
				needsRedraw = true;
				MainController.getInstance().canvas.refresh();
				return;

			case Canvas.FIRE:
				if (selectedIndex < 0 || selectedIndex >= entries.length) break;
				currentEntry = entries[selectedIndex];
				MainController.currentState = currentEntry.slot;
				MainController.getInstance().showScreen(currentEntry.index, currentEntry.flags, this, currentEntry.label);
				// Hint the garbage collector to free search results after navigating away.
				System.gc();
				java.lang.Runtime.getRuntime().gc();
				return;

			default:
				return;
		}
	}

	protected final void onKeyRepeated(int key)
	{

	}

	protected final void onCommand(unnamed.AppCommand command)
	{
		if (command == MainController.getInstance().selectCommand)
		{
			if (selectedIndex < 0 || selectedIndex >= entries.length) return;
			currentEntry = entries[selectedIndex];
			MainController.currentState = currentEntry.slot;
			MainController.getInstance().showScreen(currentEntry.index, currentEntry.flags, this, currentEntry.label);
			// Hint the garbage collector to free search results after navigating away.
			System.gc();
			java.lang.Runtime.getRuntime().gc();
		} else if (command == MainController.getInstance().backCommand)
		{
			// Release the scroll pager and reset focus so stale state
			// does not carry into the next search results visit.
			scrollWindow = null;
			selectedIndex = 0;
			// Navigate back to the previous screen.
			MainController.getInstance().popScreen();
		} else if (command == MainController.getInstance().cancelCommand)
		{
			// Cancel releases the busy state of the network task.
			MainController.getInstance().getNetworkTask().reset();
			System.gc();
			java.lang.Runtime.getRuntime().gc();
			if (pendingLoader != null)
			{
				// Stop and release the pending request.
				pendingLoader.running = false;
				pendingLoader = null;
			}
		} else
		{
			MainController.getInstance().canvas.dispatchCommand(command);
		}
	}

	protected final Image render(Graphics g)
	{
		// Only repaint when data changed or cursor moved.
		if (needsRedraw)
		{
			// Drawing starts 8 pixels down, matching the screenHeight() - 8 given to the Pager
			// below.
			int y = 0x8;
			// Row height covers two text lines.
			int rowHeight = SearchScreen.rowHeight;
			unnamed.Fonts regularFont = unnamed.Fonts.getTahomaFont();
			unnamed.Fonts boldFont = unnamed.Fonts.getTahomaBoldFont();
			Image divider = MainController.getInstance().getImageCache().getListingSeparator();
			if (scrollWindow == null)
			{
				// Built lazily on the first render, so DOWN does nothing until a frame has been
				// painted. Example: screen height 208, rowHeight 28 and divider height 2 give 200
				// / (28 + 2 + 4) = 5.
				scrollWindow = new Pager(entries.length, screenHeight() - 0x8, (screenHeight() - 0x8) / (rowHeight + divider.getHeight() + 0x4));
			}
			// Clear the background before drawing the rows.
			MainController.drawBackground(g);
			// Cleared before drawing. onPointerPressed ignores taps while this flag is set, so
			// taps always use the last painted layout.
			needsRedraw = false;
			for (int i = scrollWindow.firstIndex; i < scrollWindow.lastIndex; i++)
			{
				int savedY = y;
				currentEntry = entries[i];
				int iconWidth = 0;
				// If an icon is loaded offset the text right to make room for it.
				if (currentEntry.icon != null)
				{
					iconWidth = currentEntry.icon.getWidth() + 0x3;
				}
				// Highlighted row: bold font, with its text handed to the ticker for scrolling.
				if (i == selectedIndex)
				{
					unnamed.Fonts.current = boldFont;
					selectionY = screenWidth() - 0xf;
					MainController.getInstance().ticker.reset();
					// Ticker labels are placed using MainController.yOffset, while unselected rows
					// draw straight into g without it. The ticker is reset first so that only the
					// current selection scrolls.
					selectedLabel = new TextLabel(currentEntry.value, 0 + iconWidth + 0x3, savedY + MainController.yOffset + 0x4,
							selectionY, unnamed.Fonts.current.getHeight2() + 0x2, unnamed.Fonts.current, 0, (byte) 0);
					MainController.getInstance().ticker.add(selectedLabel);
					unnamed.Fonts.current = regularFont;
					regularFont.setLine(0x0);
					// The second line sits below the bold first line, so its offset uses the bold
					// height rather than the regular height.
					selectedLabel = new TextLabel(currentEntry.label, 0 + iconWidth + 0x3, savedY + MainController.yOffset + boldFont.getHeight2() + 0x7,
							selectionY, unnamed.Fonts.current.getHeight2() + 0x2, unnamed.Fonts.current, 0, (byte) 0);
					MainController.getInstance().ticker.add(selectedLabel);
					MainController.getInstance().ticker.start();
				} else
				{
					// Non-highlighted row: regular font, drawn inline with clipping to prevent overflow.
					unnamed.Fonts.current = regularFont;
					regularFont.setLine(0x0);
					// The value is clipped 10 pixels short of the right edge, which keeps it off
					// the scroll bar drawn at width - 4. The clip is restored before the label
					// line, so the label is not clipped.
					g.setClip(0, savedY + 0x4, screenWidth() - 0xa, unnamed.Fonts.current.getHeight2() + 0x2);
					unnamed.TextUtil.drawText(currentEntry.value, 0 + iconWidth + 0x3, savedY + 0x4, g);
					g.setClip(0, 0, screenWidth(), screenHeight());
					unnamed.Fonts.current = regularFont;
					regularFont.setLine(0x0);
					unnamed.TextUtil.drawText(currentEntry.label, iconWidth + 0x3, savedY + regularFont.getHeight2() + 0x7, g);
				}
				// Draw the icon vertically centred in the row.
				if (currentEntry.icon != null)
				{
					// Example: rowHeight 28 with a 16-pixel icon gives an offset of 6, and the
					// icon is drawn at savedY + 7.
					int iconYOffset = (SearchScreen.rowHeight - currentEntry.icon.getHeight()) / 0x2;
					g.drawImage(currentEntry.icon, 0x3, savedY + iconYOffset + 0x1, 0x0);
				}
				// Draw the divider below the row and advance Y past it.
				int lineY = (savedY + rowHeight) + 0x2;
				g.drawImage(divider, (screenWidth() - divider.getWidth()) / 0x2, lineY, 0x0);
				y = (lineY + divider.getHeight()) + 0x2;
			}
			// Draw the scroll bar when the list does not fit on screen.
			if (scrollWindow.scrollable)
			{
				MainController.getInstance().drawTiledBackground(g, screenWidth() - 0x4, 0, scrollWindow.trackLength, scrollWindow.step, scrollWindow.thumbTop);
			}
		}
		return MainController.getInstance().canvas.screenImage;
	}

	public final void loadData(InputStream stream)
	{
		try
		{
			DataReader reader;
			// Parse the binary search results stream.
			reader = new DataReader();
			// A leading 1 marks a result list. Any other value is read as an error response.
			if (reader.readInt(stream) == 0x1)
			{
				// Read the number of result entries to populate.
				int resultCount = reader.readInt(stream);
				// A negative count throws and ends in the catch block below.
				entries = new unnamed.ImageSlot[resultCount];
				for (int i = 0; i < resultCount; i++)
				{
					// Each entry has: index (int), label (string), value (string), icon flag (int),
					// an icon image if flag==1, slot (int), and flags (int).
					currentEntry = new ImageSlot(this);
					currentEntry.index = reader.readInt(stream);
					currentEntry.label = reader.readString(stream);
					currentEntry.value = reader.readString(stream);
					// An icon flag of 1 means image data follows. If reading it fails, icon stays
					// null and the row is drawn without the icon offset.
					if (reader.readInt(stream) == 0x1)
					{
						try
						{
							currentEntry.icon = reader.readImage(stream);
						} catch (java.lang.Exception e)
						{
							// Icons are non-critical — silently skip icons that fail to load.
						}
					}
					currentEntry.slot = reader.readInt(stream);
					currentEntry.flags = reader.readInt(stream);
					entries[i] = currentEntry;
				}
				// Show this screen only if the request is still running.
				if (pendingLoader != null && pendingLoader.running)
				{
					selectedIndex = 0x0;
					MainController.getInstance().canvas.showScreen(this, 0x0);
					MainController.getInstance().pushScreen();
				}
			} else
			{
				// Error response path: code, head and message.
				int errorCode = reader.readInt(stream);
				String errorHead = reader.readString(stream);
				String errorMsg = reader.readString(stream);
				// The extra string must be read only for these codes, so the stream stays in step
				// with the server's layout.
				if (errorCode == 0xc)
				{
					// Code 12 carries an extra string kept as the pending URL.
					MainController.pendingUrl = reader.readString(stream);
				} else if (errorCode == 0x16)
				{
					// Code 22 carries a status text for the canvas.
					MainController.getInstance().canvas.statusText = reader.readString(stream);
				}
				// Release the pending request and display the message dialog.
				if (pendingLoader != null)
				{
					pendingLoader.running = false;
					MainController.getInstance().lastTimestamp = 0L;
					pendingLoader = null;
				}
				MainController.getInstance().getSettingsState().showMessage(errorCode, errorHead, errorMsg, true);
				if (MainController.getInstance().currentScreen != null)
				{
					MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0x0);
				} else
				{
					MainController.getInstance().resetScreen();
					// With no screen to return to, the stored search screen is dropped as well.
					MainController.getInstance().searchScreen = null;
				}
			}
			System.gc();
			java.lang.Runtime.getRuntime().gc();
		} catch (java.lang.Exception ex)
		{
			// Any exception while parsing, including a truncated stream, ends here. It clears the
			// request and shows a fixed message.
			MainController.isDataLoaded = false;
			if (pendingLoader != null)
			{
				pendingLoader.running = false;
				pendingLoader = null;
			}
			System.gc();
			java.lang.Runtime.getRuntime().gc();
			// On parse error, cancel the network task and show an error dialog.
			// Then either return to the current screen or reset the screen.
			MainController.getInstance().getNetworkTask().cancel();
			MainController.getInstance().getSettingsState().showMessage(0x5, "Info", "Data is not available. Please retry later.", true);
			if (MainController.getInstance().currentScreen != null)
			{
				MainController.getInstance().canvas.showScreen(MainController.getInstance().currentScreen, 0x0);
			} else
			{
				MainController.getInstance().resetScreen();
			}
		}
	}

	/**
	 * loadData shows results only while this loader is still running.
	 */
	public final void handleResult(RequestTask loader)
	{
		pendingLoader = loader;
	}

	public final void paint(Graphics g)
	{
	}

	public final void cancel()
	{
		// Stop and release the pending network request when the screen is no longer visible.
		if (pendingLoader != null)
		{
			pendingLoader.running = false;
			pendingLoader = null;
		}
		// Cleared so the next render rebuilds the pager from the current entries.length.
		scrollWindow = null;
		MainController.getInstance().lastTimestamp = 0L;
	}

	protected final void onPointerDragged(int pointerX, int pointerY)
	{
		if (MainController.getInstance().started) return;

		// Scroll the pager window backward to show earlier entries.
		if (pointerY < pointerX)
		{
			if (!MainController.getInstance().started && scrollWindow != null && scrollWindow.firstIndex > 0)
			{
				scrollWindow.scrollUp();
				MainController.getInstance().ticker.reset();
				// -1 highlights no row. A later DOWN moves to row 0.
				selectedIndex = -1;
				needsRedraw = true;
				MainController.getInstance().canvas.refresh();
			}
			// Scroll the pager window forward to reveal more results.
		} else if (pointerY > pointerX)
		{
			if (!MainController.getInstance().started && scrollWindow != null && scrollWindow.lastIndex < scrollWindow.total)
			{
				scrollWindow.scrollDown();
				MainController.getInstance().ticker.reset();
				selectedIndex = -1;
				needsRedraw = true;
				MainController.getInstance().canvas.refresh();
			}
		}
	}

	protected final void onPointerPressed(int pointerX, int pointerY)
	{
		if (MainController.getInstance().canvas.inMenu || needsRedraw) return;

		// Compute the row span and use a scroller to translate pointer position into a row index.
		Image divider = MainController.getInstance().getImageCache().getListingSeparator();
		// Must equal render's per-row advance, or taps map to the wrong row.
		int rowSpan = rowHeight + 2 + divider.getHeight() + 2;
		int index = GameCanvas.scrollPosition(pointerX, pointerY, screenWidth(), screenHeight(), rowSpan, rowSpan, selectedIndex, true) + (scrollWindow != null ? scrollWindow.firstIndex : 0);
		if (index >= entries.length) return;
		// Pointer tap on the already-selected row activates the selection, matching the Select softkey action.
		if (index == selectedIndex)
		{
			currentEntry = entries[selectedIndex];
			MainController.currentState = currentEntry.slot;
			MainController.getInstance().showScreen(currentEntry.index, currentEntry.flags, this, currentEntry.label);
			// Hint the garbage collector to free search results after navigating away.
			System.gc();
			java.lang.Runtime.getRuntime().gc();
			// Pointer tap on a different row just moves focus; repaint so the highlight follows the pointer.
		} else
		{
			selectedIndex = index;
			needsRedraw = true;
			MainController.getInstance().canvas.refresh();
		}
	}
}
