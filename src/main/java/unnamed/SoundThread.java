/*
 * Plays a WAV resource on its own thread and stores the player on the given AlertScreen through
 * its static accessors, so the screen can reach it later; any failure is silently ignored.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

final class SoundThread extends Thread {
    
    private final String filename;
    private final AlertScreen screen;
    SoundThread(AlertScreen screen, String filename){
        this.screen = screen;
        this.filename = filename;
    }
    
    public final void run(){
        try {
    	InputStream is = getClass().getResourceAsStream(this.filename); 
        AlertScreen.setPlayer(this.screen, Manager.createPlayer(is, "audio/x-wav") );
        AlertScreen.getPlayer(this.screen).prefetch();
        AlertScreen.getPlayer(this.screen).realize();
        // Volume is set only when the player offers a VolumeControl.
        VolumeControl vc = (VolumeControl)AlertScreen.getPlayer(this.screen).getControl("VolumeControl");
        if (vc != null)
            vc.setLevel(100); // set the level so that sound can be heard
        AlertScreen.getPlayer(this.screen).start();
        }catch(Exception e){
            
        }
    }
    
}
