/*
 * MIDlet entry point that fills the shared MainController on first start and forwards lifecycle
 * events to the analytics agent. startApp builds the string table, display, canvas, menu model and
 * commands, then shows the key setup canvas or the startup sequence. exit clears stored records
 * and flags before asking the platform to destroy the MIDlet.
 */
package com.rennevan.autumn.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AdManager;
import unnamed.FlurryAgent;
import unnamed.GameCanvas;
import unnamed.MainMenu;
import unnamed.RecordStorage;
import unnamed.RecordStoreHelper;
import unnamed.StringTable;

public class MainMidlet extends MIDlet {
	public static boolean DISPLAY_ADS = false;
	public static boolean ALERT_ADS = false;
	public static String FLURRY_AGENT_KEY = "YOUR_FLURRY_API_KEY";
	public static boolean isRegistered = false;
    /**
     * Set on every startApp call and read by the static performPlatformRequest.
     */
    private static MainMidlet midlet = null;    
    public boolean isMenuLoaded = false; 

    public void exit(){
    		
    	// Records are deleted and flags cleared before the analytics session ends and
    	// notifyDestroyed runs; the platform does not call destroyApp after notifyDestroyed, so
    	// its store deletion is repeated here.
    	RecordStorage.deleteTricastStore();
    	RecordStoreHelper.deleteStore("1");
    	MainController.getInstance().hasNetwork = false;
    	MainController.getInstance().canvas.inMenu = false;
    	FlurryAgent.endSession();
        MainController.getInstance().midlet.notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
    	RecordStoreHelper.deleteStore("1");
    	FlurryAgent.endSession();
    }
    
    protected void pauseApp() {
    	FlurryAgent.onPause();
    }

    /**
     * startApp runs on first launch and again on every resume; a null canvas marks the first
     * launch, so setup runs once and a resume only continues the analytics session and flashes the
     * current screen.
     */
    protected void startApp() {
    	midlet = this;
    	if(MainController.getInstance().canvas == null){
    		FlurryAgent.start(midlet, FLURRY_AGENT_KEY); 
    		FlurryAgent.setSessionTimeout(180000L);
	    	MainController.getInstance().midlet = this;
	        MainController.getInstance().stringTable = new StringTable();
	        // The refresh interval comes from string table entry 29, so the table must exist
	        // first.
	        MainController.getInstance().setRefreshSeconds(MainController.getInstance().stringTable.getValue(29));
	        MainController.getInstance().loadBrand();	        
	        MainController.getInstance().display = Display.getDisplay(this);	        
	        MainController.getInstance().canvas = GameCanvas.getInstance();
	        MainController.getInstance().menuModel = new MainMenu();
	        MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().exitCommand, true);
	        AdManager.getInstance();
	        AdManager.getFallbackAd();
	        // The key setup wizard is shown first while the soft keys are unknown; otherwise the
	        // startup sequence runs.
	        if(!MainController.getInstance().getKeySetupCanvas().needsKeySetup){
	        	MainController.getInstance().showStartup();
	        }else{
	        	MainController.getInstance().display.setCurrent(MainController.getInstance().getKeySetupCanvas());
	        }        
    	}else{
    		FlurryAgent.start(midlet, FLURRY_AGENT_KEY);
    		MainController.getInstance().flashScreen();
    	}
    }

    /**
     * Returns false when the request throws, including on a null midlet before the first startApp.
     */
    public static boolean performPlatformRequest(String _url){
        boolean success = false;
        try{
            success = midlet.platformRequest(_url);
        }catch(Exception ex){
        }
        return success;
    }
}
