/*
 * Displays match highlights for one innings as a scrolling list of text rows and lets the user
 * step between innings. loadData parses a network response into items, marking heading rows with a
 * "00" prefix that render strips and draws in bold; render builds a Pager lazily over those rows
 * and draws only the window it exposes. While MainController.started is true a popup of
 * softKeyLabels is open and keys, taps and commands move selectedOption; selectInnings then saves
 * the current innings and rows, changes currentInnings and requests the new innings, and cancel
 * restores the saved state if that request is abandoned. returnToPrevious leaves by showing a
 * screen chosen from the type of display.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class HighlightsScreen extends BaseScreen implements DataListener
{
    /**
     * Rows in display order; a row starting with "00" is a heading, drawn bold with those two
     * characters removed. loadData replaces this with a new Vector each time it runs.
     */
    private Vector items = null; //Data items for listing        
    /**
     * Request task handed over by handleResult; loadData shows this screen only while it is still
     * running, and each exit path sets running to false and drops it.
     */
    private RequestTask listener = null;
    /**
     * Window over items for the current screen height; set to null whenever items change, so that
     * render rebuilds it with the new row count.
     */
    private Pager pager = null;
    
    /**
     * Screen this one was opened from; returnToPrevious uses its type to decide where to go back
     * to.
     */
    public BaseScreen display = null;
    private String heading = null;
    
    /**
     * Passed unchanged as the first argument of every requestMatchHighlights call made here.
     */
    public int inningsIndex = -1;    
    
    /**
     * Labels of the innings popup, set by refreshCommands only when there is more than one
     * innings.
     */
    private String[] softKeyLabels = null;
    private int selectedOption = 0;
    /**
     * True while loadData is parsing; cancel keeps the listener while this is set.
     */
    private boolean loading = false;
    /**
     * Innings being shown, counted from 1; selectInnings changes it by one step at a time.
     */
    private int currentInnings = 1; //First Innings by default.
    /**
     * Innings saved by selectInnings before it requests another one, restored by cancel; -1 means
     * nothing has been saved yet.
     */
    private int savedInnings = -1;
    /**
     * Rows saved together with savedInnings, so that cancel can put back the list that was on
     * screen.
     */
    private Vector savedItems = null;
    /**
     * Height of the heading band: the bold font height plus 2 pixels.
     */
    private static final int headerHeight = (Fonts.getTahomaBoldFont().getHeight()+2);
    /**
     * Number of innings reported by the last successful loadData; it decides which popup labels
     * are offered.
     */
    private int inningsCount = 0;
    
	public HighlightsScreen()
	{
		title = "Highlights";
	}

	/**
	 * Chooses popup labels from the position: on innings 1 only Next, on the last innings only
	 * Previous, in between both. For example, with 3 innings and currentInnings 2 the labels are
	 * Next, Previous. With more than one innings the soft keys are select/cancel while the popup
	 * is open and menu/back otherwise; with a single innings only back is offered.
	 */
	public final void refreshCommands()
    {
        if(inningsCount > 1)
        {
            if(currentInnings == 1)
                softKeyLabels = new String[] {"Next"};
            else if(currentInnings == inningsCount)
                softKeyLabels = new String[] {"Previous"};
            else
                softKeyLabels = new String[] {"Next", "Previous"};
            
            if(MainController.getInstance().started)
                MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().cancelCommand, true);
            else
                MainController.getInstance().canvas.setCommands(MainController.getInstance().menuCommand, MainController.getInstance().backCommand, true);
        }
        else
            MainController.getInstance().canvas.setCommands(null, MainController.getInstance().backCommand, true);
    }
    
	/**
	 * Only overlays the popup menu while it is open; the list itself is drawn by render.
	 */
	public final void paint(Graphics g)
	{
		if(MainController.getInstance().started)
			MainController.getInstance().drawMenuBox(g, softKeyLabels, getOffsetX(), selectedOption);
	}
	
	/**
	 * While the popup is open, UP and DOWN move selectedOption within the labels and FIRE selects.
	 * Otherwise UP and DOWN scroll the list one step, each only while the pager still has rows
	 * hidden in that direction.
	 */
	protected final void onKeyPressed(final int keyCode)
    {
        switch(MainController.getInstance().canvas.getGameAction(keyCode))
        {
            case Canvas.DOWN:                                      
                if(MainController.getInstance().started)
		        {
			        if(selectedOption < softKeyLabels.length - 1)
				    {
					    selectedOption++;
					    getCanvas().refresh();
				    }
		        }
                else if(!MainController.getInstance().started && pager != null
                    && pager.lastIndex < pager.total)
                {
                    pager.scrollDown();
                    needsRedraw = true;
                    getCanvas().refresh();
                }
            
                break;
                
            case Canvas.UP:
                if(MainController.getInstance().started)
		        {
			        if(selectedOption > 0)
			        {
				        selectedOption--;
				        getCanvas().refresh();
			        }
		        }
                else if(!MainController.getInstance().started && pager != null
                    && pager.firstIndex > 0)
                {
                    pager.scrollUp();
                    needsRedraw = true;
                    getCanvas().refresh();
                }            
                
                break;
            
            case Canvas.FIRE:
                if(MainController.getInstance().started)
                    selectInnings();
                
                break;                                
        }
    }
	
	/**
	 * A held key repeats the press, so scrolling and menu movement continue.
	 */
	protected final void onKeyRepeated(final int keyCode)
	{
		onKeyPressed(keyCode);
	}

    protected final void onCommand(final AppCommand command)
    {
    	// Back clears loading and the controller's highlightsScreen reference, then leaves through
    	// returnToPrevious.
    	if(command == MainController.getInstance().backCommand)
    	{
    	    loading = false;
    		MainController.getInstance().highlightsScreen = null;
    		returnToPrevious();    		
    	}
    	else if(command == MainController.getInstance().selectCommand)
        {
            selectInnings();
        }
        else if(command == MainController.getInstance().cancelCommand)
	    {
            // Cancel first closes the popup if it is open. Otherwise it cancels the network task,
            // or, when the canvas is in its menu, leaves that menu. In every case the pending
            // listener is stopped afterwards.
            if(MainController.getInstance().started)
        	{
            	MainController.getInstance().started = false;
            	needsRedraw = true;
        	}
            else if(!MainController.getInstance().canvas.inMenu)
	            MainController.getInstance().getNetworkTask().cancel();
			else if(MainController.getInstance().canvas.inMenu)
            {
                MainController.getInstance().canvas.inMenu = false;
                if(MainController.getInstance().getSettingsState().alertType == 12 &&
                   MainController.fallbackUrl.equals("vchecked"))
                {
                    ApiRequests.requestApplicationHidden(MainController.getInstance().menuModel);
                }
                
                needsRedraw = true;
            }
            
            if(listener != null)
            {
                listener.running = false;
                listener = null;
            }
            
            getCanvas().refresh();
	    }
	    else if(command == MainController.getInstance().menuCommand)
        {
	    	// Menu opens the popup with the first label preselected.
	    	selectedOption = 0;
	    	MainController.getInstance().started = true;
            getCanvas().refresh();
        }
	    else if(command == MainController.getInstance().okCommand)
        {
	    	MainController.getInstance().canvas.inMenu = false;
            needsRedraw = true;
            getCanvas().refresh();
        }
    }
    
    /**
     * Draws into the canvas's shared screenImage only when needsRedraw is set, clearing the flag
     * first, and returns that image either way, so an unchanged screen is not redrawn.
     */
    protected final Image render(final Graphics g)
	{
		if(needsRedraw)
		{
		    needsRedraw = false;
		    
			if(MainController.getInstance().ticker != null)
		        MainController.getInstance().ticker.clear();
		    
		    MainController.drawBackground(g);
			
		    final Font normal = MainController.getInstance().getSmallFont();
		    final Font bold = MainController.getInstance().getBoldFont();
		    		    
		    // Built here because the row count and the screen height are both known at this point.
		    // The list area is the height minus the header and 5 pixels, and each row takes the
		    // small font height plus 1; for example, height 320, header 16 and font 14 give 299
		    // pixels and 299/15 = 19 rows per page.
		    if(pager == null)
		        pager = new Pager(items.size(), getHeight()-headerHeight-5,
		                          (getHeight()-headerHeight-5)/(normal.getHeight() + 1));
		    
		    Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(Font.STYLE_PLAIN);
            
            // Centres the heading in the header band: x is half the spare width and y is half the
            // spare height.
            TextUtil.drawText(heading, (getWidth() - Fonts.current.measureText(heading)) / 2,
            				  (headerHeight - Fonts.current.getHeight()) / 2, g);
            
            // Rows start 4 pixels below the header and advance by the same row height the pager
            // was built with, so the pager's page size fits the area.
            int y = headerHeight + 2 + 2;	            
			
            g.setColor(3889560);	
			           
            String row = null;
            for(int i = pager.firstIndex; i < pager.lastIndex; i++)
			{
				row = (String) items.elementAt(i);

                // Strips the "00" heading marker and switches to the bold font for this row only.
                if(row.startsWith("00"))
                {
                    row = row.substring(2, row.length());
                    g.setFont(bold);
                }
                else
                    g.setFont(normal);                
                
                g.drawString(row, 5, y, 0);                
				y += normal.getHeight() + 1;
			}
			
			// Draws the scroll track along the right edge, starting just below the header, only
			// when the pager reports that it can scroll.
			if(pager.scrollable)
		        MainController.getInstance().drawTiledBackground(g, getWidth() - 4, headerHeight + 1,
		                             pager.trackLength, pager.step, pager.thumbTop);
		}		
		
		return MainController.getInstance().canvas.screenImage;
	}
 
    //Parse  the data item received in Match Highlights response
	public final void loadData(final InputStream input)
    {
	    try
        {
	        // loading stays true until parsing ends, so that cancel does not drop the listener
	        // mid-parse; pager and items are reset so that render rebuilds for the new rows.
	        loading = true;
	        pager = null;
            items = new Vector();
	        
	        if(MainController.getInstance().ticker != null)
		        MainController.getInstance().ticker.clear();
		    
	       	final DataReader input2 = new DataReader();
	        int count = input2.readInt(input);
	        
	        // A count of 0 or less means an error was sent instead of data: its code, header and
	        // message are read and shown, the request is cancelled and the user goes back.
	        if(count <= 0)
	        {
	            loading = false;
	            
	            final int errorCode = input2.readInt(input);
                final String errorHeader = input2.readString(input);
                final String errorMessage = input2.readString(input);
	            
	            MainController.getInstance().getNetworkTask().cancel();
	            MainController.getInstance().getSettingsState().showMessage(errorCode, errorHeader,
	                                               errorMessage, true);
	            
	            MainController.isDataLoaded = false;
                
	            if(listener != null)
	            {
	                listener.running = false;
	                listener = null;
	            }
	            
	            returnToPrevious();	            

	            return;
	        }

		    // Skips one int whose value is not used here, then reads the number of innings and the
		    // heading.
		    input2.readInt(input);            	
        	inningsCount = input2.readInt(input);
		    
		    heading = input2.readString(input);
           
		    String data = null;
            String data2 = null;
            // Each entry is a label string followed by a text string. The label becomes a bold
            // row; an "Innings No" label also carries an innings id and one more string, giving
            // two bold rows, e.g. label "Innings No" with id "2" gives "00Innings No 2". The text
            // is then wrapped to the width minus 10 pixels and added as plain rows.
            for(int i = 0; i < count; i++)
            {
            	data = input2.readString(input);

                if(data.trim().equals("Innings No"))
                {
	                final String inningsId = input2.readString(input);
	                data2 = new StringBuffer().append("00").append(data).append(" ").append(inningsId).toString();
            	
		            items.addElement(data2);
		            data2 = input2.readString(input);
		            data2 = new StringBuffer().append("00").append(data2).toString();
		            
		            items.addElement(data2);
                }
                else
                    items.addElement(new StringBuffer().append("00").append(data).toString());
	                
              
                //Wrap the data strings based on canvas width
                final String[] wrapped = TextUtil.wrapTextWithFont(data = input2.readString(input),
		                                               MainController.getInstance().getSmallFont(), getWidth() - 10);

                for(int j = 0; j < wrapped.length; j++)
	                items.addElement(wrapped[j]);
            }            
            
		    // Shows the screen only if the request was not stopped while parsing; if the listener
		    // is absent or stopped, the rows stay loaded but are not shown.
		    if(listener != null && listener.running)
		    {
		        needsRedraw = true;
		        loading = false;
		    	MainController.getInstance().canvas.showScreen(this, 0);
		    }
		}
	    catch(final Exception e)
	    {
	    	// Any read or parse failure, such as a truncated stream, shows a fixed info message,
	    	// goes back and stops the request.
	    	loading = false;
                       
	        MainController.getInstance().getSettingsState().showMessage(5, "Info",
	                "Match Highlights are not available. Please retry later.",
	                true);
            returnToPrevious();
            
	        if(listener != null)
            {
                listener.running = false;
                listener = null;
            }
            
	        MainController.isDataLoaded = false;
	        System.gc();
			Runtime.getRuntime().gc();
	    }
	}
     
    /**
     * Abandons a pending innings switch: restores the innings and rows saved by selectInnings,
     * forces a pager rebuild, resets lastTimestamp to 0 and clears the controller's reference to
     * this screen. The listener is kept while loadData is running.
     */
    public final void cancel()
	{
    	if(!loading && listener != null)
        {
            listener.running = false;
            listener = null;
        }
        
        pager = null;
        MainController.getInstance().lastTimestamp = 0L;
        
        if(savedInnings != -1)
            currentInnings = savedInnings;
        
        if(savedItems != null)
            items = savedItems;
        
        MainController.getInstance().highlightsScreen = null;
        System.gc();
        Runtime.getRuntime().gc();
	}
    
    /**
     * Receives the request task that will deliver this screen's data; loadData checks its running
     * flag.
     */
    public final void handleResult(final RequestTask listener)
	{
	    this.listener = listener;
	}
    
    /**
     * Closes the popup, saves the current innings and rows for cancel, and stops any previous
     * request after stamping lastTimestamp; it then moves one innings and requests it. Option 0 is
     * Next except on the last innings, where the only label is Previous; option 1 is always
     * Previous. For example, with 3 innings, option 0 on innings 3 gives 2, and option 1 on
     * innings 2 gives 1.
     */
    private void selectInnings()
    {
    	MainController.getInstance().started = false;
        pager = null;
        savedInnings = currentInnings;
        savedItems = items;
        
        if(listener != null)
        {
            MainController.getInstance().lastTimestamp = System.currentTimeMillis();
            listener.running = false;
            listener = null;
        }
                
        switch(selectedOption)
        {
        	case 0: //Next, or Previous on the last innings
                if(currentInnings == inningsCount) //max.
                    currentInnings--;
                else
                    currentInnings++;
                
                ApiRequests.requestMatchHighlights(this, inningsIndex, currentInnings);
                break;
                
            case 1: //Previous
                currentInnings--;
                ApiRequests.requestMatchHighlights(this, inningsIndex, currentInnings);
                break;            
        }
    }	
    
	private void returnToPrevious()
    {        
    	// The previous screen is chosen from the type of display. The live score screen is shown
    	// again and re-requests the live scorecard.
    	if(display instanceof LiveMatchScreen)
    	{
        	if(MainController.getInstance().ticker != null)
        		MainController.getInstance().ticker.clear();
    		
            MainController.getInstance().getMatchScreen().active = true;
            MainController.getInstance().getMatchScreen().scroller = null;
            ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(),
                                             MatchesScreen.selectedMatchId, 3000L);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(),
                                            0);
            
    		return;
    	}
    	
        // Commentary goes back to the popup screen and requests commentary again; a scorecard has
        // its selection and row window reset before it is shown. If display is of no listed type,
        // or null, no screen is shown.
        if(display instanceof CommentaryScreen)
        {
        	MainController.getInstance().getPopupScreen().needsRedraw = true;            
            MainController.getInstance().getPopupScreen().scroller = null;
            ApiRequests.requestCommentary(MainController.getInstance().getPopupScreen(),
                                             MatchesScreen.selectedMatchId, 3000);
            MainController.getInstance().canvas.showScreen(MainController.getInstance().getPopupScreen(),
                                            0);
         }
         else if(display instanceof ScorecardScreen)
         {
             MainController.getInstance().getScoreScreen().needsRedraw = true;
             MainController.getInstance().getScoreScreen().selectedRow = 0;
             MainController.getInstance().getScoreScreen().rowWindow = null;
             MainController.getInstance().canvas.showScreen(MainController.getInstance().getScoreScreen(),
                                             0);             
         }
         else if(display instanceof MatchesScreen)
         {
             MainController.getInstance().getScheduleScreen().needsRedraw = true;
             MainController.getInstance().canvas.showScreen(MainController.getInstance().getAlarmConfig(),
                                             0);         
         }
    }
	
	/**
	 * Taps act only while the popup is open. A tap in the popup area maps to a row: a different
	 * row within the labels becomes selected, and tapping the row already selected selects that
	 * innings. A tap elsewhere closes the popup.
	 */
	protected final void onPointerPressed(final int x, final int y)
    {
	    if(MainController.getInstance().started)
	    {
		    //Check if popup is selected.
    		if(y > MainController.getInstance().getPanelTop() &&
    		   x < MainController.getInstance().getMenuWidth() + 10)
    		{
    			final int popupSelIndex = GameCanvas.scrollPosition(x, y - MainController.getInstance().getPanelTop(),
    					      MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuWidth(),
    					      MainController.getInstance().getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(),
    					      selectedOption, true);
    					
    			if(selectedOption != popupSelIndex)
    			{
                    if(popupSelIndex < softKeyLabels.length)
                    {
    				    selectedOption = popupSelIndex;
    				    getCanvas().refresh();
                    }
    			}
                else
                {
                    //Select the already selected menu item.
                    selectInnings();
                }
    		}
    		else
    		{
    			MainController.getInstance().started = false;
    			getCanvas().refresh();
    		}
	    }
	}
    
    /**
     * With the popup closed, a drag scrolls one step: up when dragged is less than from, down when
     * it is greater, each only while rows remain hidden in that direction. Equal values do
     * nothing.
     */
    protected final void onPointerDragged(final int from, final int dragged)
    {
        if(!MainController.getInstance().started)
        {
            if(dragged < from)
            {
                if(!MainController.getInstance().started && pager != null && pager.firstIndex > 0)
                {
                    pager.scrollUp();
                    if(MainController.getInstance().ticker != null)
                        MainController.getInstance().ticker.clear();
                    needsRedraw = true;
                    getCanvas().refresh();
                }
            }
            else if(dragged > from)
            {
                if(!MainController.getInstance().started && pager != null && pager.lastIndex < pager.total)
                {
                    pager.scrollDown();
                    if(MainController.getInstance().ticker != null)
                        MainController.getInstance().ticker.clear();
                    needsRedraw = true;
                    getCanvas().refresh();
                }
            }
        }
    }
}
