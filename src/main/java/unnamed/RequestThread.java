/*
 * Sends one HTTP POST on its own thread, and for request types 1, 10 and 46 repeats it on the
 * controller's refresh interval. Each pass builds a form-style body from the caller's parameters
 * plus device, locale, match and network fields read from the MainController singleton. It opens
 * the connection with session headers and copies response headers back into shared controller
 * state such as the access token, user id, country code and ivu value. The body, decoded unless
 * the server marks it simple, goes to the settings state or to the handler set through
 * setResponseHandler, by request type. Static fields carry state across all instances, including
 * the update counter and a follow-up request sent after each connection closes.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class RequestThread extends Thread {
	/**
	 * Shared count of successful responses; it stops increasing at 3.
	 */
	private static int responseCount = 0;
	/**
	 * Sent as alc; stays -1 until an alarm entry for the current match is found, and drops back to
	 * -1 when that entry's overs value does not parse.
	 */
	private int alertCount = -1;
	/**
	 * When nonzero, run sleeps this many milliseconds once before the first pass.
	 */
	private long startDelay = 0;
	private int requestType = -1;
	/**
	 * Shared by all instances. Types 1 and 46 decrement it before sending it as upc, and a
	 * response's upc header replaces it; a header of 5 makes the next request send 4.
	 */
	private static int updateCounter = 0;
	/**
	 * Compared with the controller's lastTimestamp on each pass to decide whether this thread is
	 * still the current request.
	 */
	private long timestamp = -1l;
	private MatchData matchData = null;
	/**
	 * Public so other code can stop the thread: while false, a thread whose url has neither reply
	 * nor general-info-quiz exits, and the handler path ignores its response.
	 */
	public boolean active = false;
	private SilentResponseHandler responseHandler = null;
	/**
	 * Reused on every pass and closed in the finally block of each pass.
	 */
	private HttpConnection connection = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private String requestParams = null;
	/**
	 * Shared across threads and set from the newReq header on every successful response, then sent
	 * through ApiRequests.sendRequest once the connection closes; only a later response's header
	 * read changes it.
	 */
	private static String pendingRequest = null;
	
	private String url = null;
	private static String currentUrl;
	/**
	 * Holds the newGIQReq header value, stored before a WaitThread is started with this thread.
	 */
	public static String extendedProfile;
	/**
	 * Survives across responses until both it and the ivu value equal y/Y, when the update runs
	 * and it is cleared.
	 */
	private static String updateFlags;
	
	/**
	 * timeOfRequest should match the controller's lastTimestamp when the thread starts, or run
	 * exits before sending unless the url contains reply or general-info-quiz.
	 */
	public RequestThread(int type, String reqParams, String url, long timeOfRequest) {
		timestamp = timeOfRequest;
		// reqParams starts the request body, ahead of "&uc=".
		requestParams = reqParams;
		// The type decides whether the request loops and which parameters and handler apply.
		requestType = type;
		this.url = url;
		
	}
	
	/**
	 * Must be set before a response reaches the handler branch in run, which calls it without a
	 * null check.
	 */
	public final void setResponseHandler(SilentResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
	
	/**
	 * Sleeps for l milliseconds and swallows interruption, so a waiting loop just resumes.
	 */
	private static void pause(long l) {
		try {
			Thread.sleep(l);
		} catch (Exception e) {
		}
	}

	public final void run() {
		if (startDelay != 0) {
			pause(startDelay);
			startDelay = 0;
		}

		while (true) {

	       // A type 1 request waits instead of sending while the match screen is inactive,
	       // checking again every refresh interval; getRefreshSeconds must parse as an integer.
	       if(requestType==1 && !(MainController.getInstance().getMatchScreen().active)){
	    	   pause(Integer.parseInt(MainController.getInstance().getRefreshSeconds())* 1000);
	    	   continue;
	       }
	       
	       // The general-info-quiz request is held back while loadInfo is set; a pass of another
	       // request clears loadInfo below and releases it.
	       if(MainController.getInstance().loadInfo &&  url.endsWith("/quiz/general-info-quiz.action"))
	       {
	    	   pause(Integer.parseInt(MainController.getInstance().getRefreshSeconds())* 1000);
	           continue;
	       }
	       
			// Stop rule: a url without reply ends the thread when it is stale or inactive, unless
			// general-info-quiz occurs after the url's first character. For example, timestamp 100
			// with lastTimestamp 120 ends a plain request.
			if((url.indexOf("reply")==-1) && ((MainController.getInstance().lastTimestamp != timestamp)
		       		|| (!active))) {
	        
	        	if(url.indexOf("general-info-quiz") <=0)
	        	{
	        		break;
	        	}
	        }

			try {
				
				// ------MAIN BODY-----//

				if (MainController.getInstance().loadInfo 
						|| url.endsWith("/quiz/general-info-quiz.action")
						|| url.endsWith("/quiz/general-info-quiz-reply.action")
						|| MainController.getInstance().started
						|| MainController.getInstance().canvas.inMenu 
						|| MainController.isDataLoaded
						|| requestType == 100 || requestType == 6 || requestType == 65){
					 // Clears loadInfo whenever any of these conditions hold, which lets a waiting
					 // quiz request proceed on its next pass.
					 MainController.getInstance().loadInfo = false;
				 }
						
				// currentUrl is static, so concurrent threads overwrite it; this thread opens its
				// own url instead.
				currentUrl = url;
				byte[] data = null;
				// build the request body
				StringBuffer strBuffer = new StringBuffer();
				
				if (requestParams != null) {
					strBuffer.append(requestParams);
				}
				// The body continues the caller's parameters with &-separated fields, so reqParams
				// "a=1" gives "a=1&uc=..." and a null reqParams starts the body with "&uc=".
				strBuffer.append("&uc=");
				strBuffer.append(MainController.getInstance().stringTable.getString(0));
				strBuffer.append("&tz=");
				// &tz= is always written, but it gets the device time zone only when string 15 is
				// "0"; otherwise the field is left empty.
				String prefernceTzone = MainController.getInstance().stringTable.getString(15);
				if(prefernceTzone.equals("0"))
					strBuffer.append(MainController.getInstance().getTimeZoneId());
				
				strBuffer.append("&ivu=");
				// With no ivu value, or the value N, the full device profile follows &ivu=N; any
				// other stored ivu string is appended as is after &ivu=.
				if (MainController.fallbackUrl == null
						|| ImageLoader.isEqual(MainController.fallbackUrl, "N")) {
					strBuffer.append("N");
					strBuffer.append("&brandId=");
					strBuffer.append(MainController.getInstance().brandCode);
					
					strBuffer.append("&telco=");
					strBuffer.append(MainController.getInstance().getBrand());
					strBuffer.append("&ver=");
					strBuffer.append(MainController.getInstance().getAppVersion());
					strBuffer.append("&brand=");
					strBuffer.append(MainController.getInstance().getPlatformName());
					// phone and dist are left out entirely when their values are null or empty.
					if (MainController.getInstance().getPhoneNumber() != null
							&& !MainController.getInstance().getPhoneNumber().equals("")) {
						strBuffer.append("&phone=");
						strBuffer.append(MainController.getInstance().getPhoneNumber());
					}
					if (MainController.getInstance().getBuildDate() != null
							&& !MainController.getInstance().getBuildDate().equals("")) {
						strBuffer.append("&dist=");
						strBuffer.append(MainController.getInstance().getBuildDate());

					}
					
					strBuffer.append("&model=");
					strBuffer.append(MainController.getInstance().getDeviceModel());
					
				} else {
					strBuffer.append(MainController.fallbackUrl);
				}

				// Match-polling types 1 and 46 add counters, the alarm count and the three stored
				// ids for the current match index.
				if (requestType == 1
						|| requestType == 46) {
					strBuffer.append("&upc=");
					strBuffer.append(--updateCounter);
					strBuffer.append("&rqc=");
					// Sends the current navDepth, then increments it for the next request.
					strBuffer.append(MainController.getInstance().navDepth++);
					strBuffer.append("&alc=");
					// Alarms are keyed by the current match index written as a decimal string.
					matchData = (MatchData) (MainController.getInstance()
							.getAlarmConfig().alarms.get(Integer
							.toString(MatchesScreen.currentMatchIndex)));
					if (matchData != null) {
						try {
							alertCount = Integer.parseInt(matchData.overs);
						} catch (Exception e) {
							alertCount = -1;
						}

					}
					strBuffer.append(alertCount);
					strBuffer.append("&pid=");
					strBuffer.append(MainController.getInstance()
							.getSettingsStore().getValue(1,
									MatchesScreen.currentMatchIndex));
					strBuffer.append("&qid=");
					strBuffer.append(MainController.getInstance()
							.getSettingsStore().getValue(2,
									MatchesScreen.currentMatchIndex));
					strBuffer.append("&mid=");
					strBuffer.append(MainController.getInstance()
							.getSettingsStore().getValue(3,
									MatchesScreen.currentMatchIndex));
				}
				// Every type except 19 and 29 sends the three values ParamUtil holds at keys 30,
				// 31 and 32.
				if(requestType != 19 && requestType != 29) {
					strBuffer.append("&gpid=");
					MainController.getInstance().getSettingsStore();
					strBuffer.append(ParamUtil.get(30));
					strBuffer.append("&gqid=");
					MainController.getInstance().getSettingsStore();
					strBuffer.append(ParamUtil.get(31));
					strBuffer.append("&gmid=");
					MainController.getInstance().getSettingsStore();
					strBuffer.append(ParamUtil.get(32));
				}

				// The ivu request header repeats the stored ivu value, or N when none is stored.
				String ivuValue = "N";
				if (MainController.fallbackUrl != null) {
					ivuValue = MainController.fallbackUrl;
				}
				/*Net Specific Detail*/
				
				try{
					String mcc = getMcc();
					String mnc = getMnc();
					strBuffer.append("&mcc=").append(mcc);
					strBuffer.append("&mnc=").append(mnc);
				}catch (Exception e) {}
				
				// Opens with read and write access and timeout exceptions enabled, so a stalled
				// connection can surface as an IOException handled below.
				connection = (HttpConnection) Connector.open(url,
						Connector.READ_WRITE, true);

				MainController.configureRequest(connection);
				connection.setRequestProperty("ivu", ivuValue);
				
				//send the access token in the request header
				
				if (MainController.getInstance().errorMessage != null) {
					connection.setRequestProperty("access_token", MainController.getInstance().errorMessage);
				}
				if(MainController.getInstance().userName != null){
					connection.setRequestProperty("uid", MainController.getInstance().userName);
				}
				if(MainController.getInstance().loginEmail != null){
					connection.setRequestProperty("fbuname", MainController.getInstance().loginEmail);
				}
		

				// A failed write is swallowed and the response code is still read.
				try {
					// Output the data to server
					outputStream = connection.openOutputStream();
					data = strBuffer.toString().getBytes();
					outputStream.write(data);
				} catch (Exception e) {
					
				}

				String urlWithData = url + strBuffer.toString();
				
				int responseCode = connection.getResponseCode();
				String paramMessage=null;
				if(connection.getHeaderField("parm")!=null)
					paramMessage=connection.getHeaderField("parm");
				int responseLength = (int) connection.getLength();

				// Any status other than 200 clears the cache and throws, so the IOException
				// handler sets needsRestart and shows the connectivity alert.
				if (responseCode != HttpConnection.HTTP_OK) {
					MainController.getInstance().getNetworkTask().clearCache();
					throw new IOException("Connection not found. Reason : "
							+ connection.getResponseMessage());
				} else {
					// invalid_accesstoken Y empties string 35.
					if(ImageLoader.isEqual("Y", connection.getHeaderField("invalid_accesstoken"))){
						MainController.getInstance().stringTable.setString("", 35);
					}
					String isError = connection.getHeaderField("isError");
					String ivuHeader = connection.getHeaderField("ivu");
					// A returned ivu replaces the stored value, which changes the next body, the
					// next ivu header and the update check below.
					if (ivuHeader != null) {
						MainController.fallbackUrl = ivuHeader;
					}
					if (ImageLoader.isEqual(connection.getHeaderField("india"), "y")) {
						MainController.getInstance().stringTable.setString("India", 11);
					}
					String countryCode = connection.getHeaderField("uc");
					// A non-empty uc header is saved as string 0 and sent as uc next time.
					if (!ImageLoader.isEmpty(countryCode)) {
						MainController.getInstance().stringTable.setString(countryCode, 0);
					}
					String vibrationHeader = connection.getHeaderField("ivb");
					if (vibrationHeader != null) {
						if (vibrationHeader.equals("N")) {
						} else {
						}
					}

					String authToken=connection.getHeaderField("access_token");
					String uid=connection.getHeaderField("uid");
					String fbuname=connection.getHeaderField("fbuname");
					if (connection.getHeaderField("newGIQReq") != null) {
						extendedProfile = connection.getHeaderField("newGIQReq");
						new WaitThread(this).start();
					}

					if(!ImageLoader.isEmpty(connection.getHeaderField("updateflags"))) {
						updateFlags = connection.getHeaderField("updateflags");
					}
					
					// The update runs only when the saved flags and the ivu value are both Y;
					// until then the flags stay stored.
					if(ImageLoader.isEqual(updateFlags, "y") && ImageLoader.isEqual(MainController.fallbackUrl, "Y")) {
						MainController.getInstance().getPreferences();
						ApiRequests.update();
						updateFlags = null;						
					}

					if (responseCount < 3) {
						responseCount++;
					}
					
					//read input stream and decode it unless it is marked as simple data
					inputStream = connection.openInputStream();
					// The body is wrapped in DataDecoderStream unless issimpledata is present and
					// not N.
					if (connection.getHeaderField("issimpledata") == null
							|| connection.getHeaderField("issimpledata").equals(
									"N")) {
						inputStream = new DataDecoderStream(inputStream);
					}
					
					//write new access token if not empty
					if(!ImageLoader.isEmpty(authToken)){
						MainController.getInstance().errorMessage = authToken;
					}
					
					if(!ImageLoader.isEmpty(uid)){
						MainController.getInstance().userName = uid;
					}
					if(!ImageLoader.isEmpty(fbuname)){
						MainController.getInstance().loginEmail = fbuname;
					}
					// Adds the request body's byte length to the running total.
					MainController.getInstance().bytesSent = MainController
							.getInstance().bytesSent+ data.length;

					if (isError != null && isError.equals("Y")) {
						MainController.getInstance().getNetworkTask().clearCache();//clear the cache
						showAlert(5, "Info", "Error Message", true);
					}

					if ((requestType == 1)
							|| (requestType == 46)) {
						String updateCount = connection
								.getHeaderField("upc");
						// The server's upc becomes the base for the next pre-decrement.
						if (!ImageLoader.isEmpty(updateCount)) {
							updateCounter = Integer.parseInt(updateCount);
						}

						matchData = (MatchData) MainController.getInstance()
								.getAlarmConfig().alarms.get(Integer
								.toString(MatchesScreen.currentMatchIndex));
						if (matchData != null) {
							// The alarm's overs takes the alertCount header as is, including null,
							// which later parses to -1.
							matchData.overs = connection.getHeaderField("alertCount");
						}
						String tickerMessage = connection.getHeaderField("tckr");
						if (tickerMessage != null) {
							Menu.showTicker(tickerMessage);
						}
					}
					pendingRequest = connection.getHeaderField("newReq");

					// parse the data and update the screen only if the
					// response is for latest request
					
					MainController.getInstance().getNetworkTask().clearCache();//clear the cache
					
					// Quiz urls and these settings-related types deactivate the match screen and
					// hand the body to the settings state without the timestamp check.
					if((url.indexOf("general-info-quiz") > 0) || requestType == 17
							|| requestType == 18
							|| requestType == 19
							|| requestType == 22
							|| requestType == 24
							|| requestType == 29
							|| requestType == 30
							|| requestType == 34
							|| requestType == 33
							|| requestType == 31
							|| requestType == 32
							|| requestType == 64)
					{
						// these requests skip the latest timestamp check
						MainController.getInstance().getMatchScreen().active = false;
						MainController.getInstance().getSettingsState().handleResponse(inputStream);
												
					}else{
						// Other types reach the handler only if this thread is still active and
						// current.
						if (active
								&& (MainController.getInstance().lastTimestamp == timestamp)) {
							responseHandler.handleResponse(inputStream);
						}
					}
				}
			} catch (SecurityException e) {
				// Polling types wait one interval and retry; any other type is marked inactive and
				// the finally block ends the loop.
				MainController.getInstance().getNetworkTask().clearCache();
				showAlert(5, "Error Message", "Application not authorized to access internet", true);
				if ((requestType == 1) || (requestType == 10) || (requestType == 46))
					pause(Integer.parseInt(MainController.getInstance().getRefreshSeconds())* 1000);
				else
					// free-up resources
					active = false;
				}

			catch (IOException exception) {
				MainController.getInstance().getNetworkTask().clearCache();
				 // Marks the controller for restart after a connection failure or non-200
				 // response.
				 MainController.getInstance().needsRestart=true;
				 showAlert(5, "Error","Internet connection is not available. Your internet settings for Java applications must be activated. If problem presists then please check your GPRS/Internet connectivity.", true);
					if ((requestType == 1) || (requestType == 10) || (requestType == 46))
						pause(Integer.parseInt(MainController.getInstance().getRefreshSeconds())* 1000);
					else
						// free-up resources
						active = false;
			} catch (Exception e) {
				 // Other failures only clear the cache; the finally block still decides whether to
				 // loop.
				 e.printStackTrace();
				 MainController.getInstance().getNetworkTask().clearCache();
			}
			finally {
				// Streams and the connection are closed on every pass, success or failure, before
				// the follow-up request is sent.
				Runtime.getRuntime().gc();
				System.gc();
				try {
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
					if (connection != null)
						connection.close();
					
					// Sent after this connection closes, so the follow-up request runs on its own.
					if(pendingRequest !=null)
						ApiRequests.sendRequest(pendingRequest);
					
					// Types 1, 10 and 46 wait one refresh interval and send again; any other type
					// ends after one pass.
					if ((requestType == 1) || (requestType == 10) || (requestType == 46))
						pause(Integer.parseInt(MainController.getInstance().getRefreshSeconds())* 1000);
					else
						// free-up resources
						break;
				} catch (Exception e) {
					 MainController.getInstance().getNetworkTask().clearCache();
				}
			}
		}
	}
        
        /**
         * Ignores i and flag; the settings state always gets 5 and true.
         */
        private void showAlert(int i, String s, String s32, boolean flag ) {
    			MainController.getInstance().getSettingsState().showAlert(5, s, s32, true);
    			
    	}
        
       // Reads the IMSI from vendor-specific system properties.
       private static String getImsi() {
        	// Tries each property key in turn and keeps the first value that is neither null,
        	// empty nor the text "null"; returns "" when none qualifies.
        	String sImsi = "";
			try{
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("IMSI");
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("phone.imsi");
				//For Nokia
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("com.nokia.mid.mobinfo.IMSI");
				//For Nokia
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("com.nokia.mid.imsi");
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("com.sonyericsson.imsi");
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("IMSI");
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("com.samsung.imei");
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("com.siemens.imsi");
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("com.nokia.mid.mobinfo.IMSI");
				if(sImsi == null || sImsi.equals("null") || sImsi.equals(""))
					sImsi = System.getProperty("imsi");
			}catch (Exception e) {
			}
			if(sImsi == null){
				return "";
			}
			return sImsi;
		}

		// Reads the mobile country code, falling back to the IMSI prefix.
		private static String getMcc() {
			// Same first-match rule as getImsi: each fallback runs only while the value is still
			// null, empty or "null", and each property read catches its own exception.
			String sMcc = "";
			try{
				try {
					if(sMcc.equals("null") || sMcc.equals(""))
						sMcc = System.getProperty("phone.mcc");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try{
						sMcc = System.getProperty("com.sonyericsson.net.mcc");
					}catch (Exception e) {
						e.printStackTrace();
					}
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						// Takes the first three IMSI digits, so IMSI 123456789 gives 123; an IMSI
						// shorter than three characters throws, is caught, and the next key is
						// tried.
						sMcc = getImsi().equals("")?"":getImsi().substring(0, 3);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						sMcc = System.getProperty("com.samsung.imei");
					} catch (Exception e) {
						e.printStackTrace();
					}
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						sMcc = System.getProperty("com.siemens.imsi");
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						sMcc = System.getProperty("com.nokia.mid.mcc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				//For Nokia
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						sMcc = System.getProperty("com.nokia.mid.mcc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				//For Nokia
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						sMcc = System.getProperty("com.nokia.mid.countrycode");
					} catch (Exception e) {
						e.printStackTrace();
					}
			
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						sMcc = System.getProperty("com.nokia.mcc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						sMcc = System.getProperty("com.nokia.mid.mcc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				if(sMcc == null || sMcc.equals("null") || sMcc.equals(""))
					try {
						sMcc = System.getProperty("mcc");
					} catch (Exception e) {
						e.printStackTrace();
					}
			}catch (Exception e) {
			}
			if(sMcc == null){
				return "";
			}
			return sMcc;
		}
        
		// Reads the mobile network code, falling back to the IMSI digits after the country code.
		private static String getMnc() {
			// Same first-match rule as getMcc, with the IMSI fallback tried early.
			String sMnc = "";
			try{
				try {
					if(sMnc.equals("null") || sMnc.equals(""))
					sMnc = System.getProperty("phone.mnc");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(sMnc == null || sMnc.equals("null") || sMnc.equals(""))
					try {
						// Takes the two digits after the country code, so IMSI 123456789 gives 45;
						// a shorter IMSI throws and the next key is tried.
						sMnc = getImsi().equals("")?"":getImsi().substring(3, 5);
					} catch (Exception e) {
						e.printStackTrace();
					}
				if(sMnc == null || sMnc.equals("null") || sMnc.equals(""))
					try{
						sMnc = System.getProperty("com.sonyericsson.net.mnc");
					}catch (Exception e) {
						e.printStackTrace();
					}
				if(sMnc == null || sMnc.equals("null") || sMnc.equals(""))
					try {
						sMnc = getImsi().equals("")?"":getImsi().substring(3, 5);
					} catch (Exception e) {
						e.printStackTrace();
					}
				if(sMnc == null || sMnc.equals("null") || sMnc.equals(""))
					try {
						sMnc = System.getProperty("com.samsung.mnc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				if(sMnc == null || sMnc.equals("null") || sMnc.equals(""))
					try {
						sMnc = System.getProperty("com.siemens.mnc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				if(sMnc == null || sMnc.equals("null") || sMnc.equals(""))
					try {
						sMnc = System.getProperty("com.nokia.mid.mnc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				//For nokia
				if(sMnc == null || sMnc.equals("null") || sMnc.equals(""))
					try {
						sMnc = System.getProperty("com.nokia.mid.networkid");
					} catch (Exception e) {
						e.printStackTrace();
					}
				if(sMnc == null || sMnc.equals("null") || sMnc.equals(""))
					try {
						sMnc = System.getProperty("mnc");
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				
			}catch (Exception e) {
			}
			if(sMnc == null){
				return "";
			}
			return sMnc;
		}
}
