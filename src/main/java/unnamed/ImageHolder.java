/*
 * Share screen that sends an SMS to a typed phone number, in one of two modes chosen by the static
 * target set before construction. With a MainMenu target it offers a phone field and an editable
 * message prefilled with shareText, and sends the SMS directly. With a LiveMatchScreen target it
 * offers only the phone field and asks the server through ApiRequests.sendMatchStatus; the reply
 * arrives in loadData and supplies the text to send. render lays out the fields and records
 * optionsTop and boxHeight, which the pointer handler reuses for hit testing, and resetState
 * clears the static target and the controller's reference to this screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.rennevan.autumn.main.MainController;

public final class ImageHolder extends BaseScreen implements DataListener, CommandListener {
	
	/**
	 * The constructor reads this to pick the mode, so it must be set before each new ImageHolder;
	 * it is cleared by resetState and after a successful live-match send.
	 */
	public static BaseScreen target;
	private TextBox messageBox;
	private TextBox phoneBox;
	private String shareText = "Hi there. I found this excellent app for getting cricket scores and wanted to share with you. Check it out - it's amazing. To download visit http://m.scoresapp.example";
	private int lineHeight = Fonts.getTahomaFont().getHeight2() + 1;
	/**
	 * 0 selects the phone field and 1 the message box; live match mode never changes it.
	 */
	private int selectedOption;
	// set once a send was started; OK on the result message then leaves the screen
	private boolean pendingSend = false;
	/**
	 * Top of the phone field row, set by render and used by onPointerPressed; it stays 0 until the
	 * first render.
	 */
	private int optionsTop;
	private int columnWidth = screenWidth() / 3;
	private int boxHeight = 0;

	public ImageHolder() {
		int labelWidth = screenWidth();
		// Input constraint 3 is TextField.PHONENUMBER, with room for 150 characters.
		phoneBox = new TextBox("Enter Number","",150,3);	
		phoneBox.addCommand(new Command("OK", Command.OK, 1));
		phoneBox.setCommandListener(this);
		if(target instanceof MainMenu){
			this.title = "Tell Your Friends";
			messageBox = new TextBox("Message*:","",80,TextField.ANY);
			messageBox.addCommand(new Command("OK",Command.OK,1));
			// The limit is raised before setString because shareText is longer than the initial 80
			// characters, and setString rejects text over the current maximum.
			messageBox.setMaxSize(2000);
			messageBox.setCommandListener(this);
			messageBox.setString(shareText);
		}else{
			this.title = "Send Match Status";
		}
	}

	protected final void onCommand(AppCommand command) {
		
		
		// Back returns to the menu, or to the match screen with a fresh live scorecard request,
		// then clears the shared state.
		if (command == MainController.getInstance().backCommand) {
			if(target instanceof MainMenu){
				MainController.getInstance().canvas.showScreen(target,0);
			}else{
				MainController.getInstance().canvas.showScreen(MainController.getInstance().getMatchScreen(), 0);
				MainController.getInstance().getMatchScreen().active = true;
				ApiRequests.requestLiveScoreCard(MainController.getInstance().getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
			}
			MainController.isDataLoaded = false;
			resetState();
		}else if (command == MainController.getInstance().sendCommand) {
			// Live match mode only needs a number here; the SMS text comes back from the server in
			// loadData.
			if(target instanceof LiveMatchScreen){
				if(!TextUtil.isBlank(this.phoneBox.getString())){
					pendingSend = true;
					ApiRequests.sendMatchStatus(this);
				}else{
					pendingSend = false;
					MainController.getInstance().getSettingsState().showMessage(6, "Info","Please enter a valid phone number.",true);
					return;
				}		
			}else if(target instanceof MainMenu){
				// The message is checked before the number, so an empty message is reported first.
				if(TextUtil.isBlank(this.messageBox.getString())){
					pendingSend = false;
					MainController.getInstance().getSettingsState().showMessage(6, "Info","Please enter some text to send to your friends.",true);
					return;
				}else if(TextUtil.isBlank(this.phoneBox.getString())){
					pendingSend = false;
					MainController.getInstance().getSettingsState().showMessage(6, "Info","Please enter a valid phone number.",true);
					return;
				}
				pendingSend = true;
				sendSms(this.phoneBox.getString(),this.messageBox.getString());				
			}
			
		}else if (command == MainController.getInstance().okCommand) {
			MainController.getInstance().canvas.inMenu = false;
			// OK after a started send leaves the screen; OK on a validation message only closes
			// the message.
			if (pendingSend) {
				MainController.getInstance().canvas.showScreen(target,
						0);
				resetState();
			}
		}
	}

	protected final void onKeyRepeated(int keyCode) {
	}

	public final void onKeyPressed(int keyCode) {
		int code = MainController.getInstance().canvas.getGameAction(
				keyCode);
		switch (code) {
		case Canvas.UP:
			// In live match mode there is only one field, so UP and DOWN do nothing.
			if (target instanceof LiveMatchScreen)
				break;

			selectedOption = 0;
			needsRedraw = true;
			getHost().refresh();
			return;
		case Canvas.DOWN:
			if (target instanceof LiveMatchScreen)
				break;

			selectedOption = 1;
			needsRedraw = true;
			getHost().refresh();
			return;
		case Canvas.FIRE:
			toggleInputBox();
			break;

		}

	}

	protected final Image render(Graphics g) {
		int y = 0;
		MainController.drawBackground(g);

		Fonts.current = Fonts.getNokiaFont();
		Fonts.current.setLine(0);
		
		Fonts.current = Fonts.getNokiaFont();
		Fonts.current.setLine(0);
		if(target instanceof LiveMatchScreen){
			g.drawImage(MainController.getInstance().getImageCache().getShareIcon(), (this.screenWidth()-MainController.getInstance().getImageCache().getShareIcon().getWidth())/2, 10, 0);
			// With a 40-pixel share icon, y becomes 10 + 40 + 10 = 60, then 80 where the caption
			// starts in live match mode, or 70 in MainMenu mode.
			y = 10 + MainController.getInstance().getImageCache().getShareIcon().getHeight() + 10;
			
			y += 20;
			Fonts.current = Fonts.getTahomaBoldFont();
			Fonts.current.setLine(0);
			String strShare = "Share match status with Friends";
			TextUtil.drawText(strShare, (this.screenWidth() - Fonts.getTahomaBoldFont().measureText(strShare))/2, y, g);
			y += Fonts.getTahomaBoldFont().getHeight2() + 5;
		}else{
			g.drawImage(MainController.getInstance().getImageCache().getShareIcon(), (this.screenWidth()-MainController.getInstance().getImageCache().getShareIcon().getWidth())/2, 10, 0);
			y = 10 + MainController.getInstance().getImageCache().getShareIcon().getHeight() + 10;
			y += 10;
		}
		
		this.optionsTop = y;		
		
		int width = 0;		
		// Screens under 240 pixels wide use all but 10 pixels for the field, so 176 gives 166;
		// wider screens use a fixed 200. The field text then starts at (176 - 166) / 2 + 5 = 10.
		if(this.screenWidth() < 240)
			width = this.screenWidth() - 10;
		else
			width = 200;
		MainController.getInstance().drawCarousel(g,width,(this.screenWidth() - width)/2 - 10,y,0,0);
		
		if (selectedOption == 0) {
			drawInputField(g, (this.screenWidth() - width)/2 + 5, y + 3, phoneBox
					.getString(), true, false);
		} else {
			drawInputField(g, (this.screenWidth() - width)/2 + 5, y + 3, phoneBox
					.getString(), false, false);
		}
		y += MainController.getInstance().getImageCache().getTextFieldLeft().getHeight() + 10;
		
		if(target instanceof MainMenu){
			Fonts.current = Fonts.getTahomaFont();
			Fonts.current.setLine(0);
			String lns[] = TextUtil.wrapText(this.messageBox.getString(), Fonts.current, screenWidth() - 15);
			y += 3;
			// The box fills the height left below the field minus 30 pixels, and the clip covers
			// whole rows only. A 100-pixel box with 14-pixel rows shows 7 rows in 98 pixels; lines
			// beyond that are cut off, not scrolled.
			this.boxHeight = screenHeight() - y - 30;
			int content = this.boxHeight / this.lineHeight;
			if (selectedOption == 0) {
				g.setColor(11184810);
			} else {
				g.setColor(16777215);
			}
			g.drawRect(6, y - 1, screenWidth() - 12,this.boxHeight);
			g.setClip(4, y - 1, screenWidth()-8, this.lineHeight * content);
			if (lns != null) {
				for (int i = 0; i < lns.length; i++) {
					TextUtil.drawText(lns[i], 10, (y + 2), g);
					y += this.lineHeight;
				}
			}			
			g.setClip(0, 0, screenWidth(),
					screenHeight());
		}

		return MainController.getInstance().canvas.screenImage;
	}
	
	public final void refreshCommands(){
		MainController.getInstance().canvas.setCommands(MainController.getInstance().sendCommand, MainController.getInstance().backCommand, true);
	}

	public final void paint(Graphics g) {
	}
	
	
	/**
	 * Both text boxes carry only OK, so any command there returns to the canvas; the typed text
	 * stays in the box and is read later through getString.
	 */
	public final void commandAction(Command arg0, Displayable arg1) {

		MainController.getInstance().display.setCurrent(MainController.getInstance().canvas);
		
	}
	
	private void toggleInputBox() {
		if ((target instanceof LiveMatchScreen) || selectedOption == 0) {
			MainController.getInstance().display.setCurrent(phoneBox);
			return;
		} else {
			MainController.getInstance().display.setCurrent(messageBox);
		}
	}
	
	private void drawInputField(Graphics g, int x, int y, String text,boolean highlight, boolean isPassword) {
		// the highlighted field shows a cursor after its text
		if (highlight && !(text.equals(""))) {
			text = text + "|";
		}
		int width = 0;		
		if(this.screenWidth() < 240)
			width = this.screenWidth() - 10;
		else
			width = 200;
		// The clip keeps long numbers inside the field width and is then reset to the whole
		// canvas.
		g.setClip(x,y,width, Fonts.getImpactFont().getHeight2() + 5);
		TextUtil.drawText(text, x + 3, y + 3, g);

		g.setClip(0, 0, MainController.getInstance().canvas
				.getWidth(), MainController.getInstance().canvas
				.getHeight());
	}
	
	/**
	 * Clearing the static target and the controller's imageHolder lets the next share screen pick
	 * its mode afresh; the gc calls only hint at collection.
	 */
	private void resetState() {
		target = null;
		messageBox = null;
		shareText = "Hi there. I found this excellent app for getting cricket scores and wanted to share with you. Check it out - it's amazing. To download visit http://m.scoresapp.example";
		lineHeight = Fonts.getTahomaFont().getHeight2() + 1;
		MainController.getInstance().imageHolder = null;
		System.gc();
		Runtime.getRuntime().gc();
	}	
	
	protected final void onPointerPressed(int x, int y) {		
		if(target instanceof LiveMatchScreen){
			
			// A tap counts as on the phone field when optionsTop < y < optionsTop + field image
			// height + 5. For example, with optionsTop 70 and a 24-pixel image, y runs from 71 to
			// 98.
			if ((y > this.optionsTop) && (y < (this.optionsTop + MainController.getInstance().getImageCache().getTextFieldLeft().getHeight() + 5))) {
					toggleInputBox();
			 }else{
				return;
			}
		}else{
			if ((y > this.optionsTop) && (y < (this.optionsTop + MainController.getInstance().getImageCache().getTextFieldLeft().getHeight() + 5))) {
				if (selectedOption == 0) {
					toggleInputBox();
				} else {
					selectedOption = 0;
				}
			 }else if((y < (this.optionsTop + this.boxHeight + MainController.getInstance().getImageCache().getTextFieldLeft().getHeight() + 5 ))){
	    		 if (selectedOption == 1) {
	    			 toggleInputBox();
	    		 } else {
	    			 selectedOption = 1;
	    		 }
	    	}else{
	    		return;
	    	}			
		}
		needsRedraw = true;
		getHost().refresh();	
	}

	protected final void onPointerDragged(int x, int y) {
	}
	
	/**
	 * Reply to sendMatchStatus: an int code, then for code 1 the SMS text, and otherwise an int
	 * message type, a title and a body shown to the user. A read exception ends the method without
	 * any message.
	 */
	public final void loadData(InputStream istr) {
		try{
			DataReader dr = new DataReader();
			int responseCode = dr.readInt(istr);
			if(responseCode == 1){
				String text = dr.readString(istr);
				sendSms(this.phoneBox.getString(), text);
				return;
			}else{
				int result = dr.readInt(istr);
				String title = dr.readString(istr);
				String message = dr.readString(istr);
				MainController.getInstance().getAlarmConfig().needsRedraw = true;
				// On the failure path the network task is stopped and pendingSend is cleared, so
				// OK on the message stays on this screen.
				MainController.getInstance().getNetworkTask().cancel();
				pendingSend = false;
				MainController.getInstance().getSettingsState().showMessage(result,title, message, true);
				return;				
			}			
		}catch(Exception e){}
	}

	public final void cancel() {
	}

	public final void handleResult(RequestTask result) {
	}	
	
	private boolean sendSms(String number, String text) {
		// The controller's network task is started with this screen before the blocking send and
		// is cancelled after a successful one.
		MainController.getInstance().getNetworkTask().start3(this);	
		String connection = "sms://" + number;
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(connection);
			TextMessage message = (TextMessage) conn.newMessage("text");
			message.setPayloadText(text);
			conn.send(message);
			conn.close();
			// Success in live mode returns to the scorecard and drops this screen; in MainMenu
			// mode the controller resets the screen.
			if(target instanceof LiveMatchScreen){
				MainController.getInstance().showScorecard();
				target = null;
				MainController.getInstance().imageHolder = null;
			}else{
				MainController.getInstance().resetScreen();
			}
			MainController.getInstance().getSettingsState().showMessage(5,"Success","Your message has been sent successfully.",true);
			MainController.getInstance().getNetworkTask().cancel();
			return true;
		} catch(Exception e) {
			pendingSend = false;
			MainController.getInstance().getSettingsState().showMessage(5,"Error","Some error occured while sending the message. Please retry after sometime.",true);
			return false;
		}
		
	}
	
}
