/*
 * Shows a settings list with two heading rows (0 and 3) and three check box options, holding their
 * states in optionStates between the shared string table and the UI. The constructor loads states
 * from table entries 19, 20 and 28. render paints the visible window chosen by a lazily built
 * Pager. The key and pointer handlers move the selection and toggle options, then ask the canvas
 * to refresh. Options 1 and 2 behave as a radio pair while option 4 toggles freely, and
 * savePreferences writes the states back before onCommand routes Save, Back, OK, Skip and Next to
 * other screens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class ScheduleSettingsScreen extends BaseScreen {

    public ScheduleSettingsScreen() {
    	try{
        title = "Schedule Settings";
     
        
        // An empty entry 19 sets the controller's isVisible flag to true and a non-empty one sets
        // it false; savePreferences stores "1" there and clears the flag.
        String pref = MainController.getInstance().stringTable.get(19);
    	
        if (TextUtil.isEmpty(pref)) {
             MainController.getInstance().isVisible = true;
        }else{
        	MainController.getInstance().isVisible = false;
        }
        
        menuList = new SplitResult();
        menuList.add("Default schedule view");
        menuList.add("Series wise view");
        menuList.add("Date wise view");
        menuList.add("Schedule Preferences");
        menuList.add("Schedule Matches");
        
        optionStates  = new int[menuList.size()];
        
        // every option ends up cleared, whatever the visibility flag says
        for (int i = 0; i < optionStates.length; i++) {
        	if(MainController.getInstance().isVisible)
        		optionStates[i] = 1;
        	optionStates[i] = 0;
		}
        
        pref = MainController.getInstance().stringTable.get(20);
        
        // Entry 20 picks the view: "1" checks Date wise (row 2), while any other value or an empty
        // entry checks Series wise (row 1), so one of the pair always starts checked.
        if (!TextUtil.isEmpty(pref)) {
            
        	 if(pref.equals("1")){
        		 optionStates[2] = 1;
        		 optionStates[1] = 0;
        	 }else{
        		 optionStates[2] = 0;
        		 optionStates[1] = 1;
        	 } 
        }else{
        	 optionStates[2] = 0;
    		 optionStates[1] = 1;
        }
        
        pref = MainController.getInstance().stringTable.get(28);
        
        // Schedule Matches (row 4) is checked when entry 28 is empty; savePreferences uses the
        // same inverse encoding, "" for checked and "1" for unchecked.
        if (TextUtil.isEmpty(pref)) {
            optionStates[4] = 1;
            
       }else {
    	  
    	   optionStates[4] = 0;
       }
    	}catch(Exception ex){
    		
    	}
    }

    /**
     * While entry 21 is empty the screen offers Next and Skip; once Skip has stored "1" there, it
     * offers Save and Back instead.
     */
    public final void refreshCommands() {
        String pref = MainController.getInstance().stringTable.get(21);
        if (TextUtil.isEmpty(pref)) {
            MainController.getInstance().canvas.setCommands(MainController.getInstance().nextCommand, MainController.getInstance().skipCommand, true);
            return;
        }
        MainController.getInstance().canvas.setCommands(MainController.getInstance().saveCommand, MainController.getInstance().backCommand, true);
    }

    protected final Image render(Graphics g) {
        
        
            // Painting happens only when a handler has set needsRedraw, and the flag is cleared at
            // the end so later calls reuse the existing screen image.
            if (needsRedraw) {
                Fonts normalFont;
                Fonts selectedFont;
                int oy;
                MainController.getInstance().ticker.clear();
                MainController.drawBackground(g);
                normalFont = Fonts.getTahomaFont();
                normalFont.setStyle(Font.STYLE_PLAIN);
                
                selectedFont = Fonts.getTahomaBoldFont();
                selectedFont.setStyle(Font.STYLE_PLAIN); 
                
                oy = 8;
                
                ImageCache cache = MainController.getInstance().getImageCache(); 
	              
                
                // The pager is built on the first paint and the key handlers read scroller without
                // a null check, so they rely on this having run; for example, a usable height of
                // 186 with a 14-pixel row and 2-pixel separator gives 186 / 22 = 8 visible rows.
                if (scroller == null) {                	
                    // The visible row count divides the usable height by one row's full pitch,
                    // text plus separator image plus the six pixels added while drawing.
                    scroller = new Pager(menuList.size(),
                            (getHeight() - rowHeight),                           
                            (getHeight() - rowHeight)/((rowHeight + cache.getSelectedMenu().getHeight()) +6));
                }
                
                   // row 0 is a heading, so start on the first option
                   if(selectedIndex == 0) {
                	    selectedIndex = ++selectedIndex;
                    }

                int forIndex = scroller.firstIndex;
                while (forIndex < scroller.lastIndex) {

                   
                    // Options start at x 29 and headings at 14, and text is drawn 5 pixels right
                    // of ox, at 34 for options.
                    int ox = 29;
                    if((forIndex == 0  || forIndex == 3)){
                        if(forIndex == 0 || forIndex == 3)
                    	    	ox = 18 -4;
                    }
                  
                    if (forIndex == selectedIndex) {                     
                        Fonts.current = selectedFont;
                        
                        TextUtil.drawText(menuList.get(forIndex).toString(), ox + 5, oy + ((rowHeight - Fonts.current.getHeight())/2), g);
                    } else {
                        Fonts.current = normalFont;
                      
                        
                      // Headings drawn here move 3 pixels further left and use the bold font,
                      // which puts their text at x 16.
                      if((forIndex == 0  || forIndex == 3)){
                        	ox = ox - 3;
                        	 Fonts.current = selectedFont;
                        }
                      TextUtil.drawText(menuList.get(forIndex).toString(), ox + 5, oy + ((rowHeight - Fonts.current.getHeight())/2), g);
                       
                    }
                   
                	// headings (rows 0 and 3) have no check box
                	if((forIndex == 0  || forIndex == 3)) {
                    	
                    }else if(optionStates[forIndex] == 1){
                    	 // The clip is a 12-pixel window at x 14, so drawing the check box image
                    	 // at 14 shows its first 12 columns for a checked option, while drawing it
                    	 // at 2 shows columns 12 to 23 for an unchecked one.
                    	 g.setClip(14, oy, 12,  cache.getCheckBox().getHeight()+2); 
                         g.drawImage(cache.getCheckBox(), 14, oy, 0);
                         g.setClip(0, 0, getWidth(), getHeight());
                    } else {
                    	g.setClip(14, oy, 12,  cache.getCheckBox().getHeight()+2);
                        g.drawImage(cache.getCheckBox(), 2, oy, 0);
                        g.setClip(0, 0, getWidth(), getHeight());
                    }
                	
                    
                    // Each row advances oy by rowHeight + 1 and then by the separator height + 5,
                    // a pitch of rowHeight + separator + 6 that the pager's row count assumes.
                    oy = oy + rowHeight + 1;
                
                    g.drawImage(cache.getSelectedMenu(), (getWidth() - cache.getSelectedMenu().getWidth())/2, oy, 0);
                    oy = oy + cache.getSelectedMenu().getHeight() + 5;
                    forIndex++;
                }
                // The scrollbar strip is drawn 4 pixels from the right edge only when the pager
                // reports more rows than fit.
                if (scroller.scrollable){
                    MainController.getInstance().drawTiledBackground(g, getWidth() - 4, 0, scroller.trackLength, scroller.step, scroller.trackLength);
                }
                
                needsRedraw = false;
            }
        

        
        
        // Returns the canvas's screen image whether or not anything was repainted on this call.
        return getCanvas().screenImage;
    }

    /**
     * Height of one text row, the bold Tahoma font height plus 2 pixels, shared by layout, paging
     * and hit testing.
     */
    private static final int rowHeight =  Fonts.getTahomaBoldFont().getHeight() + 2;

    private SplitResult menuList = null;
    private int selectedIndex = 0;
    private Pager scroller = null;
    /**
     * Check state per row, 1 for checked and 0 for unchecked, indexed like menuList; entries 0 and
     * 3 belong to headings and are never read.
     */
    private int optionStates[] = null;
    /**
     * Set and cleared within the Next command before the video screen is shown.
     */
    private boolean returningFromPicker = false;
   

    
    

    /**
     * Writes the options back: entry 19 becomes "1", entry 28 holds "" when Schedule Matches is
     * checked and "1" otherwise, and entry 20 gets "0" for Series wise or "1" for Date wise,
     * matching what the constructor reads.
     */
    private void savePreferences() {
     
    	MainController.getInstance().isVisible = false;
        MainController.getInstance().stringTable.set("1", 19);
        
        if(optionStates[4] == 1){
        	MainController.getInstance().stringTable.set("", 28);
        }else{
        	MainController.getInstance().stringTable.set("1", 28);
        }
        	
        if(optionStates[1] == 1){
          MainController.getInstance().stringTable.set("0", 20);
        }else if(optionStates[2] == 1){
          MainController.getInstance().stringTable.set("1", 20);
        }
      MainController.getInstance().warnScreen = null;
      
    }
    
    public final void paint(Graphics g) {
    }
    
    /**
     * Scrolls one step per drag event, but only while the controller's started flag is false: sy
     * below sx scrolls up unless already at the top, and sy above sx scrolls down while rows
     * remain below.
     */
    protected final void onPointerDragged(int sx, int sy) {
    	
        if( !MainController.getInstance().started){ 
        	
	        if (sy < sx) {
	            if ( !MainController.getInstance().started && scroller != null) {
	                if (scroller.firstIndex > 0) {
	                    scroller.scrollUp();
	                    needsRedraw = true;
	                    getCanvas().refresh();
	                    return;
	                }
	            }
	        } else if (sy > sx){
	        	if ( !MainController.getInstance().started) {
		            if (scroller.lastIndex < scroller.total) {
		                scroller.scrollDown();
		                needsRedraw = true;                    
		                getCanvas().refresh();
		            }
	        	}
	        }
	    }
    }
    
    /**
     * Taps are ignored while a menu is open, a network task is busy or a redraw is pending.
     */
    protected final void onPointerPressed(int x, int sy) {
    	if ( !MainController.getInstance().canvas.inMenu ) {	
    	if(!MainController.getInstance().getNetworkTask().busy){
    		int selection=0;
    	   if(!needsRedraw) {
    		   ImageCache cache = MainController.getInstance().getImageCache();
               
                // Converts the tap into a row offset within the visible window, using a pitch of
                // rowHeight + separator + 5 and passing the current selection along.
                selection  = GameCanvas.scrollPosition(x, sy-3, getWidth(), getHeight()-3, rowHeight + cache.getSelectedMenu().getHeight() + 5,rowHeight + cache.getSelectedMenu().getHeight() + 5, selectedIndex, true);
           } else{
        	   return;
           }
    	// Adding the first visible row turns the window offset into an index in menuList.
    	if(scroller!=null)
             selection += scroller.firstIndex;
    	// rows 0 and 3 are headings and cannot be selected
    	if(selection != 0 && selection != 3){
    	// A tap on the row already selected acts on it, while a tap on another row only moves the
    	// selection.
    	if(selection == selectedIndex) {
    		
        	// Schedule Matches simply flips between 1 and 0.
        	if(selectedIndex == 4){
            	if(optionStates[selectedIndex] == 1){
            		optionStates[selectedIndex] = 0;
            	}else{
            		optionStates[selectedIndex] = 1;
            	}
            	
                
            }else if(selectedIndex == 2 || selectedIndex == 1){
            	// Rows 1 and 2 form a radio pair: choosing the unchecked one checks it and clears
            	// the other, and choosing the checked one changes nothing.
            	if(selectedIndex == 2){
	            	if(optionStates[2] == 1){
	            		
	            	}else{
	            		optionStates[2] = 1;
	            		optionStates[1] = 0;
	            		
	            	}
            	}else if(selectedIndex == 1){
            		if(optionStates[1] == 0){
            			optionStates[1] = 1;
	            		optionStates[2] = 0;
	            	}          	
            		
            	}
            	
                
            } 
                
    		
        	needsRedraw = true;
    		getCanvas().refresh();
    		
    	} else {
    		
    		// A tap at or past the last visible row does not move the selection.
    		if (selection < scroller.lastIndex) {
    			selectedIndex = selection;   
    			
    			needsRedraw = true;
                getCanvas().refresh();
    			
    		}
    	}
    	}
    	
    	 // Every accepted tap repaints, including taps on a heading row.
    	 needsRedraw = true;
    	 getCanvas().refresh();
    	}
    	}
    }
    

    /**
     * Each recognised command returns after acting, and any other command is passed to the
     * canvas's dispatchCommand.
     */
    protected final void onCommand(AppCommand cmd) {
    	
        if (cmd == MainController.getInstance().saveCommand) {
        	
            // The states are stored first, then a success message is shown through the settings
            // state.
            savePreferences();
            MainController.getInstance().getSettingsState().showMessage(5, "Success", "Your preferences have been saved.", true);
            return;
        }
        if (cmd == MainController.getInstance().backCommand) {
            // Returns to the score summary, clearing commentScreen both before and after the
            // switch.
            MainController.getInstance().commentScreen = null;
            getCanvas().showScreen(MainController.getInstance().getScoreSummary(), 0);
            MainController.getInstance().commentScreen = null;
            return;
        }
        if (cmd == MainController.getInstance().okCommand) {
        	// Closes the menu, then opens the video screen with this screen as its target if
        	// returningFromPicker is set, otherwise the score summary.
        	MainController.getInstance().canvas.inMenu = false;
            if (returningFromPicker) {
            	
                returningFromPicker = false;
                MainController.getInstance().getVideoScreen().target = this;
                getCanvas().showScreen(MainController.getInstance().getVideoScreen(), 0);
               
            }
            else
                getCanvas().showScreen(MainController.getInstance().getScoreSummary(), 0);
            MainController.getInstance().commentScreen = null;
            return;
        }
     
        
        if (cmd == MainController.getInstance().skipCommand) {
            // Storing "1" in entry 21 makes refreshCommands offer Save and Back on later visits;
            // no option states are saved here.
            MainController.getInstance().stringTable.set("1", 21); 
            MainController.getInstance().showMainMenu();
            return;
        }
        
        if(cmd == MainController.getInstance().nextCommand){
        	 // Saves the states and opens the video screen with this screen as its target; the
        	 // flag is set and reset in place, so this branch always switches screens.
        	 savePreferences();
        	 returningFromPicker = true;
        	 if (returningFromPicker) {
        		 returningFromPicker = false;
        		 MainController.getInstance().getVideoScreen().target = this;
        		 getCanvas().showScreen(MainController.getInstance().getVideoScreen(), 0);
        		 return;
        	 }
        }else{
            getCanvas().dispatchCommand(cmd);
        	
        }
    }

    

    /**
     * UP and DOWN move the selection and FIRE toggles, with keys ignored while a menu is open, a
     * network task is busy or a redraw is pending.
     */
    protected final void onKeyPressed(int sym) {
    	
    	
        if ( !MainController.getInstance().canvas.inMenu ) {	
        	
       
    	if(!MainController.getInstance().getNetworkTask().busy && !needsRedraw){
        switch (getCanvas().getGameAction(sym)) {
            case Canvas.UP:
                // Moving up to row 0 is allowed here, but render moves the selection back to 1
                // before drawing.
                if (selectedIndex > 0) {
                	selectedIndex--;
                	
                	// skip the heading row
                	if(selectedIndex == 3){  
                		// From row 4, UP skips the heading and lands on row 2, scrolling once more
                		// if that moves it above the window.
                		selectedIndex--;
                		if(selectedIndex < scroller.firstIndex){
                			scroller.scrollUp();
                		}
    	    		 	}
                	
                	// Scrolls back when the selection has left the top of the visible window.
                	if(selectedIndex < scroller.firstIndex){
            			scroller.scrollUp();
            		     }
                    
                    needsRedraw = true;
                    getCanvas().refresh();
                }
                break;
            case Canvas.DOWN:
                // Stops at the last row; from row 2, DOWN skips the heading and lands on row 4.
                if (selectedIndex < scroller.total - 1) {
                	
                	selectedIndex++;
                	// skip the heading row
                	if(selectedIndex == 3 || selectedIndex == scroller.total){
                		selectedIndex++;
                		if(selectedIndex >= scroller.lastIndex && scroller.scrollable && selectedIndex >=  scroller.lastIndex - 1 ){
      	    			 scroller.scrollDown();
      	    		}
                	}
                	// Scrolls down once the selection reaches the first row below the visible
                	// window, provided the list is scrollable.
                	if (selectedIndex >= scroller.lastIndex && scroller.scrollable && selectedIndex >= scroller.lastIndex - 1) {
        	            scroller.scrollDown();
        	        	} 
                    
                    needsRedraw = true;
                    getCanvas().refresh();
                }
                break;
            case Canvas.FIRE:
            	// FIRE applies the same radio rule to rows 1 and 2 and flips row 4; on any other
            	// row it only repaints.
            	if(selectedIndex == 2 || selectedIndex == 1){
                	if(selectedIndex == 2){
    	            	if(optionStates[2] == 1){
    	            		
    	            	}else{
    	            		optionStates[2] = 1;
    	            		optionStates[1] = 0;
    	            		
    	            	}
                	}else if(selectedIndex == 1){
                		if(optionStates[1] == 0){
                			optionStates[1] = 1;
    	            		optionStates[2] = 0;
    	            	}          	
                		
                	}
                	
                    
                } else if(selectedIndex == 4){
            	if(optionStates[selectedIndex] == 1){
            		optionStates[selectedIndex] = 0;
            	}else{
            		optionStates[selectedIndex] = 1;
            	}
            	
                
            	} 
                    
                    needsRedraw = true;
                    getCanvas().refresh();
            
                break;
        }
        
    }
    }
    }

    protected final void onKeyRepeated(int sym) {
    }

}
