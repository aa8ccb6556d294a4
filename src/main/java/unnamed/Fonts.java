/*
 * Draws and measures text with bitmap fonts. Each font is a strip image holding its glyphs side by
 * side, with a charset string giving their order and a width per glyph. The constructor turns the
 * widths into x offsets, and drawText clips to each glyph's box and draws the strip shifted so
 * that glyph lands at the pen position. measureText sums the widths. Static factories load each
 * font once and cache it, and each one sets the static current font when it first builds its font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.MainController;

public final class Fonts {
    

    /**
     * Strip image the glyphs are cut from; bands charHeight tall are chosen by line.
     */
    private Image fontImage; 
    /**
     * This array is aligned with every character of the string charSet. 
     * It stores the width of each character. 
     */
    private byte[] charWidths;
    /**
     * This array is aligned with every character of the string charSet. 
     * It stores the offset in fontImage each character has.
     */
    private short[] charOffsets;

    /**
     * Glyph order: a character's position here indexes charWidths and charOffsets. indexOf returns
     * the first match, so repeated characters use their first slot.
     */
    private String charset;

    private int charHeight;

    /**
     * Scratch length of the last string drawn or measured, overwritten on each call.
     */
    private int textLength;
    
    /**
     * Last strip image loaded by any factory. Each font keeps its own reference, so reloading this
     * field does not affect fonts already built.
     */
    private static Image sharedImage = null;
    
    /**
     * Band of the strip to draw from; drawText shifts the image up by line * charHeight.
     */
    private int line = 0;
    public static Fonts current = null;
    
    private static Fonts nokiaFont = null;
    private static Fonts tahomaBoldFont = null;
    private static Fonts tahomaFont = null;
    private static Fonts impactFont = null;
    

    /**
     * Offsets are running sums of widths, so widths 8, 11 and 10 give offsets 0, 8 and 19.
     * charWidths must be at least as long as charSet.
     */
    private Fonts(Image img, String charSet, byte[] charWidths, int charHeight) {
    	
    	 this.fontImage = img;
         this.charset =  charSet;
         this.charWidths = charWidths;
         this.charHeight = charHeight;
         this.textLength = charSet.length();

         this.charOffsets = new short[this.textLength];
		 short offset = 0;
		 
 		for (int i = 0; i < this.textLength; i++) {
 			byte width = this.charWidths[i];
 			this.charOffsets[i] = offset;
 			offset += width;
 		}
    }
    
    /**
     * Characters missing from the charset keep width 0 and offset 0, so they draw nothing and do
     * not advance x.
     */
    public final void drawText(String text, int x, int y, Graphics g) {
  		

     			
     			// look up each character's index in the charset
 			this.textLength = text.length();
 			int[] charIdxs = new int[this.textLength];
 			for (int i = this.textLength - 1; i >= 0; i--) {
 				char chr = text.charAt(i);
 				charIdxs[i] = this.charset.indexOf(chr);
 			}
 			
 			short[] offsets = new short[charIdxs.length];
 			byte[] widths = new byte[charIdxs.length];
 			
 			for (int i = 0; i < charIdxs.length; i++) {
 				int idx = charIdxs[i];
 				if (idx == -1) {
 					continue;
 				}
 				offsets[i] = this.charOffsets[idx];
 				widths[i] = this.charWidths[idx];
 			}
 			
 			//save origin clip area
 			int oriClipX = g.getClipX();
 			int oriClipY = g.getClipY();
 			int oriClipWidth = g.getClipWidth();
 			int oriClipHeight = g.getClipHeight();
 			
 			for (int i = 0; i < widths.length; i++) {
 				byte w = widths[i];
 				
 				// clipRect intersects with the current clip, so each glyph stays inside the
 				// caller's clip area. The original clip is restored after each glyph, before the
 				// next one is clipped.
 				g.clipRect(x, y, (int) w, this.charHeight);
 				// Shifting the image left by the glyph's offset puts that glyph at x; for example,
 				// offset 19 draws the strip from x - 19.
 				int fx = x - offsets[i];
 				int fy = y - (this.line * this.charHeight);
 				g.drawImage(this.fontImage, fx, fy, Graphics.LEFT | Graphics.TOP);
 				x += w;
 				
 				g.setClip(oriClipX, oriClipY, oriClipWidth, oriClipHeight);
 			}
     			
     		
 		
 	}
    
    public static Fonts getNokiaFont () {
    	
  		
  		// Loaded once. If loading fails, the exception is printed, the field stays null and null
  		// is returned, so the next call tries again.
  		if (nokiaFont == null) {
  			try {
  				sharedImage = Image.createImage("/Nokia.png");
  				String charSet =        "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@ 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz*|";
  				byte[] charWidths = { 8,11,10,6,6,6,7,6,6,5
  						, 2,4,4,4,3,3,4,4,3,3
  						, 6,3,5,5,6,6,6,5,6,6
  						, 6,6,3,6,4,6,6,6,6,6
  						, 6,6,6,6,6,6,6,6,6,6
  						, 6,3,5,7,5,8,7,7,6,7
  						, 6,5,7,6,7,8,7,7,6,6
  						, 6,5,6,6,4,6,6,3,4,6
  						, 3,9,6,6,6,6,5,5,4,6
  						, 6,8,6,6,6,6,3};
  				Fonts.current = nokiaFont = new Fonts(Fonts.sharedImage, charSet, charWidths, 8);
  			}
  			catch (Exception e) {
  				e.printStackTrace();
  			}
  		}
  		return nokiaFont;
          
  	}

    public static Fonts getTahomaBoldFont (){
    	if (tahomaBoldFont == null) {
    		try {
    			sharedImage = Image.createImage("/tahoma_bold.png");
    			String charSet = "@©®?$&_+-'\"(),./\\:;!<>0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*|[]= ";
    			byte[] charWidths = { 12,10,10,7,6,9,8,7,4,3
    					, 6,4,4,3,3,4,4,3,3,3
    					, 7,7,7,5,7,7,7,7,7,7
    					, 7,7,8,8,8,8,7,6,8,8
    					, 3,7,8,7,10,8,9,8,9,9
    					, 8,7,8,10,13,9,9,7,7,7
    					, 7,7,7,6,7,7,3,4,7,3
    					, 11,7,7,7,7,5,7,5,7,8
    					, 10,7,8,6,9,4,2,4,4,7
    					, 3}; 
    			Fonts.current = tahomaBoldFont = new Fonts (Fonts.sharedImage, charSet, charWidths, 13);
    		}
    		catch (Exception e){
    			e.printStackTrace();
    		}
    	}
    	return tahomaBoldFont;
    	}

        
    public static Fonts getTahomaFont (){
    		if (tahomaFont == null) {
    			try {
    				sharedImage = Image.createImage("/tahoma_normal.png");
    				String charSet = "@©®?$&_+-'\"(),./\\:;!<>0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%*|[]= ";
    				byte[] charWidths = { 12,10,10,6,6,8,8,6,4,2
    						, 4,4,4,2,2,4,4,2,2,2
    						, 6,6,6,4,6,6,6,6,6,6
    						, 6,6,8,7,8,8,7,6,8,8
    						, 2,6,8,7,8,8,8,7,8,8
    						, 7,8,8,8,12,8,8,8,6,6
    						, 5,6,6,5,6,6,2,3,6,2
    						, 10,6,6,6,6,4,6,4,6,6
    						, 10,6,6,6,10,6,2,3,3,7
    						, 3}; 
    				Fonts.current = tahomaFont = new Fonts (Fonts.sharedImage, charSet, charWidths, 12);
    			}
    			catch (Exception e){
    				e.printStackTrace();
    			}
    		}
    		return tahomaFont;
    	}

    public static Fonts getImpactFont() {
		
		if (impactFont == null) {
			try {
				int canvasHeight = MainController.getInstance().getKeySetupCanvas().getHeight();
				
				// Canvases taller than 220 px get the 18 px glyph strip; others get the smaller
				// strip with a 15 px glyph height.
				if (canvasHeight > 220) {
					// font 18
					sharedImage = Image.createImage("/font_impact18.png");
					String charSet = "@@@?@$&_+-'\"(),./\\:;?!<>@@@@@@@@0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%* ";
					byte[] charWidths = { 15,15,15,9,10,9,11,11,9,6
							, 4,8,5,5,4,4,6,8,4,4
							, 9,4,9,9,8,8,8,8,8,8
							, 8,8,9,7,8,9,10,9,9,8
							, 9,9,10,9,9,9,7,7,9,9
							, 4,6,10,7,12,9,9,8,9,9
							, 8,9,9,10,14,8,10,8,8,8
							, 8,8,8,6,8,8,4,5,9,4
							, 12,8,8,8,8,6,7,6,8,10
							, 12,8,9,7,13,6,5}; 		
					impactFont = new Fonts (sharedImage, charSet, charWidths, 18);
				} else {
					sharedImage = Image.createImage("/font_impact14.png");
					String charSet = "@@@?£$&_+-'\"[],./\\:;?!<>@@@@@@@@0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz%^ ";
					byte[] widths = { 12,12,12,7,9,7,9,9,7,5
							,3,6,4,4,3,3,6,7,3,3
							,7,3,8,8,6,6,6,6,6,6
							,6,6,7,5,6,6,8,7,7,6
							,6,7,8,7,7,7,6,6,7,7
							,3,5,8,5,9,7,7,6,7,7
							,6,7,7,8,10,6,7,7,6,6
							,6,6,6,5,6,6,3,4,7,3
							,9,6,6,6,6,5,6,5,6,8
							,10,6,7,6,11,4,4}; 
					impactFont = new Fonts (sharedImage, charSet, widths, 15);
				}
				
				current = impactFont;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return impactFont;
    }
	

	/**
	 * Sums glyph widths, counting a character missing from the charset as wide as ?. Such
	 * characters advance 0 in drawText, so the measured width can exceed the drawn width.
	 */
	public final int measureText(String str) {
		this.textLength = str.length();
 		int result = 0;
 	
 		for (int i = this.textLength - 1; i >= 0; i--) {
 			char chr = str.charAt(i);
 			int idx = this.charset.indexOf(chr);
 			if (idx == -1) {
 				idx = this.charset.indexOf("?");
 			}
 			int w = (int) this.charWidths[idx];
 			result += w;
 		}
 		return result;
 	}
         
	public final int getHeight2() {
		return this.charHeight;
	}
	
	public final void setLine(int line) {
		this.line = line;
	}


    /**
     * These named aliases delegate to the three cached fonts, so each returns the same shared
     * instance.
     */
    public static Fonts getLargeFont() { return getImpactFont(); }
    public static Fonts getTextFont() { return getTahomaFont(); }
    public static Fonts getNormalFont() { return getTahomaFont(); }
    public static Fonts getSmall() { return getTahomaFont(); }
    public static Fonts getRegularFont() { return getTahomaFont(); }
	public final void setStyle(int line) { setLine(line); }
	public final void select(int line) { setLine(line); }
    public static Fonts getMenuFont() { return getTahomaBoldFont(); }
    public static Fonts create() { return getTahomaBoldFont(); }
    public static Fonts largeFont() { return getTahomaBoldFont(); }
    public static Fonts getLabelFont() { return getTahomaBoldFont(); }
    public static Fonts getRegular() { return getTahomaBoldFont(); }
	public final int getHeight() { return getHeight2(); }
	public final int stringWidth(String str) { return measureText(str); }
}
