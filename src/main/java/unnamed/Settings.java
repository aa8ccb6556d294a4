/*
 * Sends one advertisement or event request as an HTTP GET and parses the reply into an
 * Advertisement array. run builds the query from screen size, ad type and device data, picks the
 * endpoint by whether an event type was given, then reports the outcome to the listener as a text
 * message. A static downloading flag makes run return at once while another run is in progress.
 * adType and requestUrl are static, so the most recently constructed instance's ad type is used by
 * every run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;

import com.rennevan.autumn.main.MainController;

public final class Settings implements Runnable
{
    /**
     * Kept in a field so run can read response headers after openConnection returns and close it
     * in finally.
     */
    private HttpConnection connection = null;
    private String eventType = null;
    private StringCallback listener;
	private static String adType;
	/**
	 * Endpoint for event requests, built once from ApiRequests.baseUrl when the class loads.
	 */
	private static String neq = new StringBuffer().append(ApiRequests.baseUrl).append("/adds/events-ad-request.action").toString();
	private static String requestUrl;
	/**
	 * Defaults to 33 and is sent as sp_id on ad-server requests.
	 */
	public int sp_id = 33;
    /**
     * Null until a reply with status 1 is parsed.
     */
    private Advertisement[] ads = null;
	private static boolean downloading=false;
	/**
	 * Sent as adid on every request.
	 */
	public static String id="-1";
    /**
     * Constructor for ad-server requests; spId replaces the default sp_id.
     */
    public Settings(final String adType, final int spId,
            final StringCallback listener, final Displayable alertDisplayer) {
        final StringBuffer sb = new StringBuffer();
      
       
        this.sp_id = spId;
        Settings.adType = adType;
        this.listener = listener;        
    }

    /**
     * Constructor for event requests. A non-null eventType sends run to the events endpoint.
     */
    public Settings(final String adType, final String eventType, final StringCallback listener, final Displayable alertDisplayer) {
        final StringBuffer sb = new StringBuffer();
       
        this.eventType=eventType;
        Settings.adType = adType;
        this.listener = listener;
    }   
        
    public final Advertisement[] getAds() {
		return this.ads;
	}
    
    /**
     * Reads a status int. Only status 1 is followed by a count and that many full Advertisement
     * records; any other status returns null.
     */
    private static Advertisement[] parseAds(final InputStream inputStream) throws IOException {
        Advertisement[] array = null;
        final DataInputStream dataInputStream = new DataInputStream(inputStream);
        final int status = dataInputStream.readInt();
        if (status == 1) {
            final int count = dataInputStream.readInt();
            // Rejects a negative count before anything is allocated.
            if (count < 0) {
                throw new IOException("Invalid advertisement count");
            }
            final Vector items = new Vector();
            for (int i = 0; i < count; ++i) {
                final Advertisement item = new Advertisement();
                item.readFull(dataInputStream);
                items.addElement(item);
            }
            array = new Advertisement[items.size()];
            items.copyInto(array);
        }
        return array;
    }
    
    /**
     * Same layout as parseAds, but each record is read in its summary form.
     */
    private static Advertisement[] parseTypedAds(final InputStream inputStream,final String etype) throws IOException{
    	Advertisement[] array = null;
        final DataInputStream dataInputStream = new DataInputStream(inputStream);
        final int status = dataInputStream.readInt();
        if (status == 1) {
            final int count = dataInputStream.readInt();
            if (count < 0) {
                throw new IOException("Invalid advertisement count");
            }
            final Vector items = new Vector();
            for (int i = 0; i < count; ++i) {
                final Advertisement item = new Advertisement();
                item.readSummary(dataInputStream);
                items.addElement(item);
            }
            array = new Advertisement[items.size()];
            items.copyInto(array);
        }
        return array;
    }

    public final void run() {
    	
    	// A second call while a download is running returns without calling the listener.
    	if(downloading)
    		return;
    	
    	downloading=true;
        InputStream openInputStream = null;
        final StringBuffer sb = new StringBuffer();
        // For example, a 240x320 canvas gives res=240_320. Values are appended as they are, with
        // no URL encoding.
        final StringBuffer append = sb.append("res=").append(MainController.getInstance().canvas.getWidth()).append("_")
                				.append(MainController.getInstance().canvas.getHeight())
                				.append("&type=").append(adType)
                				.append("&uc=").append(MainController.getInstance().stringTable.get(0))
                				.append("&telco=").append(MainController.getInstance().getDistributionChannel())
                				.append("&adid=").append(id)
                				.append("&ivu=").append(MainController.fallbackUrl)
                				.append("&v=").append(MainController.getInstance().getVersion())
                				.append("&dist=").append(MainController.getInstance().getBuildDate())
                				.append("&brand=").append(MainController.getInstance().getVendor());
        // Sends the fallback ad's id, or -1 when there is none.
        if(AdManager.getInstance().getFallbackAd()!=null)
        	append.append("&dAdId=").append(AdManager.getInstance().getFallbackAd().getId());
        else
        	append.append("&dAdId=-1");
        append.append("&appid=2");        
        
        // Lookup failures are swallowed. A non-blank value stays cached in RequestTask, and
        // blank values are left out of the query.
        try {
        	if(TextUtil.isBlank(RequestTask.mcc))
        	   RequestTask.mcc=RequestTask.getMcc();
        }
        catch (final Exception e) {}
        
        try {        	
        	if(TextUtil.isBlank(RequestTask.mnc))
         	   RequestTask.mnc=RequestTask.getMnc();
         }
         catch (final Exception e) {}
        if(!TextUtil.isBlank(RequestTask.mcc))
        	append.append("&mcc=").append(RequestTask.mcc);
        if(!TextUtil.isBlank(RequestTask.mnc))
        	append.append("&mnc=").append(RequestTask.mnc);
        
        // event requests go to the events endpoint, all others to the ads server
        if(eventType != null)
        {
        	// sp_id becomes 34 here but is not sent on event requests.
        	requestUrl = neq;
        	append.append("&etype=").append(eventType);
        	sp_id= 34;
        }
        else
        {
        	// Requests without an event type go to the fixed ad-server address, with sp_id added
        	// to the query.
        	requestUrl = "http://ads.example/adsServer/betaAdsReqAction";
        	append.append("&sp_id=").append(sp_id);
        }
        try {
            openInputStream = this.openConnection(append.toString());
            if (openInputStream != null) {
            	if(eventType != null){
            		ads = parseTypedAds(openInputStream,eventType);
            		// Clearing eventType after a typed parse means a second run of the same
            		// instance goes to the ad server, sending sp_id=34.
            		eventType = null;
            	}
            	else
            	ads = parseAds(openInputStream);
            	// When the reply has a dAd header, another Advertisement is read from the same
            	// stream after the list, and its read errors are only printed.
            	String headerField = this.connection.getHeaderField("dAd");
                if (headerField != null) {                
                    final DataInputStream dataInputStream = new DataInputStream(openInputStream);
                    final Advertisement dAd = new Advertisement();
                    try {
						dAd.writeSettings(dataInputStream);
					} catch (final Exception e) {
						e.printStackTrace();
					}                  
                }                
            }
            else
                throw new IOException("InputStream is NULL");
        }
        catch (final Exception e) {
		
				// The listener gets the failure text with the exception message. The return still
				// runs finally, which closes the stream and connection.
				downloading=false;
            	e.printStackTrace();
				listener.onResult("Download failed Exception:"+e.getMessage());
			return;
        }
        finally {
			// Clearing the flag in finally ensures it is reset on every path out of the try.
			downloading=false;
            try {
                if (openInputStream != null) {
                    openInputStream.close();
                }
                if (this.connection != null) {
                    this.connection.close();
                }
            }
            catch (final Exception ignored) {}
        }
        downloading=false;
        // Reported only when no exception reached the catch above.
        listener.onResult("Download successfully");
    }
    
   
    /**
     * Opens requestUrl with the query appended and returns the response body stream. The
     * connection stays in the field for the caller to close.
     */
    private  InputStream openConnection(final String str) throws IOException, Exception {
        try {
            final StringBuffer sb = new StringBuffer();
			final StringBuffer append = sb.append(requestUrl).append("?").append(str);
			// Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
			this.connection = (HttpConnection) Connector.open(append.toString() , 3, true);
            this.connection.setRequestMethod("GET");
            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            this.connection.setRequestProperty("bt", MainController.getInstance().getDeviceGroup());
			this.connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");			
            final int responseCode = this.connection.getResponseCode();
           
            // Any status other than 200 fails with the server's response message as the exception
            // text.
            if (responseCode != 200) {
                final String responseMessage = this.connection.getResponseMessage();
				throw new IOException(responseMessage);
            }
            final InputStream openInputStream = this.connection.openInputStream();
            return openInputStream;
        }
        catch (final IOException ex) {
            // Exceptions are rethrown as new ones carrying only the message, which run then passes
            // to the listener.
            throw new IOException(ex.getMessage());
        }
        catch (final Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

}
