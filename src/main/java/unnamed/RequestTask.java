/*
 * Runs one HTTP request exchange on its own thread, and for the polling request types 1, 10 and 46
 * repeats it after a refresh interval. run() first waits or exits depending on controller state,
 * builds a key=value body from the passed parameters plus device, carrier and ad-record fields,
 * opens the connection with identity headers, then reads response headers that update controller
 * and static state before handing the body stream to the response handler or the settings state.
 * Static fields such as upcCount, mcc, mnc, newReq, currentUrl and updateFlags are shared by every
 * task instance.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.rennevan.autumn.main.MainController;

/**
 * One instance per request; the caller must set running (and optionally startDelay and a response
 * handler) before start(), because run() reads them on entry.
 */
public final class RequestTask extends Thread {

	/**
	 * Shared across tasks and raised by one on each response that reaches the header-reading step,
	 * but never past 3.
	 */
	public static int retryCount = 0;
	/**
	 * Sent as alc; stays -1 until a selected match's overs value parses, resets to -1 on a parse
	 * failure, and keeps its last value when no match is found.
	 */
	private int alertCount = -1;
	/**
	 * Milliseconds slept once before the first iteration, then reset to 0.
	 */
	public long startDelay = 0;
	private int requestType = -1;
	/**
	 * Pre-decremented before it is sent as upc, then overwritten by the server's upc header, so
	 * the server controls the counter between requests.
	 */
	public static int upcCount = 0;
	/**
	 * Compared with the controller's lastTimestamp; a mismatch ends the loop for most URLs and
	 * stops the response being delivered to the handler.
	 */
	private long sessionId = -1;
	private MatchData quizItem = null;

	/**
	 * Must be true before start(), otherwise the exit check in run() returns at once for URLs that
	 * contain neither "reply" nor "general-info-quiz" past index 0.
	 */
	public boolean running = false;
	private DataListener responseHandler = null;

	private HttpConnection connection = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;

	/**
	 * Leading part of the body; may be null, in which case the body starts with "&uc=".
	 */
	private String baseParams = null;
	/**
	 * Overwritten from the newReq header on every response that gets that far, and handed to
	 * ApiRequests in the finally block.
	 */
	public static String newReq = null;

	private String url = null;

	public RequestTask(int requestType, String request, String url, long sessionId) {
		this.sessionId = sessionId;
		baseParams = request;
		this.requestType = requestType;
		this.url = url;
	}

	public final void setResponseHandler(DataListener responseHandler) {
		this.responseHandler = responseHandler;
	}

	private static void sleepQuietly(final long msec) {
		try {
			Thread.sleep(msec);
		} catch (final Exception e) {
			// safe to ignore
		}
	}

	/**
	 * Each loop pass is one full request and response; only the polling types pass through the
	 * finally block's sleep and loop again, all others return there.
	 */
	public final void run() {

		if (startDelay != 0) {
			sleepQuietly(startDelay);
			startDelay = 0;
		}

		while (true) {
			// A type 1 request waits while the match screen is inactive, and a general-info-quiz
			// request waits while the controller is loading; e.g. a refresh setting of "30" sleeps
			// 30 * 1000 = 30000 ms before checking again.
			if ((requestType == 1 && !MainController.getInstance().getMatchScreen().active)
					|| (MainController.getInstance().isLoading && url.endsWith("/quiz/general-info-quiz.action"))) {
				sleepQuietly(Integer.parseInt(MainController.getInstance().getRefreshSeconds()) * 1000);
				continue;
			}

			// Ends the task when it is neither a reply nor a general-info-quiz URL and it is stale
			// (sessionId no longer matches lastTimestamp) or no longer running.
			if (url.indexOf("reply") == -1 && (MainController.getInstance().lastTimestamp != sessionId || !running)
					&& url.indexOf("general-info-quiz") <= 0) {
				return;
			}
			try {
				// In these states the loading flag is just cleared; otherwise the network task is
				// started with the handler before the request is sent.
				if (MainController.getInstance().isLoading || url.endsWith("/quiz/general-info-quiz.action")
						|| url.endsWith("/quiz/general-info-quiz-reply.action") || MainController.getInstance().started
						|| MainController.getInstance().canvas.inMenu || MainController.isDataLoaded
						|| requestType == 100 || requestType == 6 || requestType == 65) {
					MainController.getInstance().isLoading = false;
				} else {
					MainController.getInstance().getNetworkTask().start3(responseHandler);
				}
				// Kept in a static so the request text and other code see the URL of the latest
				// request from any task.
				currentUrl = url;
				byte[] pData = null;
				StringBuffer sb = new StringBuffer();
				if (baseParams != null) {
					sb.append(baseParams);
				}
				sb.append("&uc=" + MainController.getInstance().stringTable.get(0));
				// The tz key is appended in every case, so its value is empty when the stored
				// setting is anything other than "0".
				sb.append("&tz=");
				String timeZoneId;
				// the time zone is only sent while the stored setting is "0"
				if ((timeZoneId = MainController.getInstance().stringTable.get(15)).equals("0")) {
					sb.append(MainController.getTimeZoneId());
				}
				sb.append("&ivu=");
				// When a fallback value other than "N" is known, only that value is sent;
				// otherwise "N" is sent together with the full set of device and build fields.
				if (MainController.fallbackUrl != null && !TextUtil.equalsText(MainController.fallbackUrl, "N")) {
					sb.append(MainController.fallbackUrl);
				} else {
					sb.append("N");
					sb.append("&brandId=");
					sb.append(MainController.getInstance().brandCode);
					sb.append("&telco=");
					sb.append(MainController.getDistributionChannel());
					sb.append("&ver=");
					sb.append(MainController.getInstance().getVersion());
					sb.append("&brand=");
					sb.append(MainController.getVendor());
					if (MainController.getInstance().getPhoneNumber() != null && !MainController.getInstance().getPhoneNumber().equals("")) {
						sb.append("&phone=");
						sb.append(MainController.getInstance().getPhoneNumber());
					}
					if (MainController.getBuildDate() != null && !MainController.getBuildDate().equals("")) {
						sb.append("&dist=");
						sb.append(MainController.getBuildDate());
					}
					sb.append("&model=");
					sb.append(MainController.getInstance().getDeviceModel());
				}
				// Types 1 and 46 add match-specific counters; e.g. upcCount 5 sends upc=4 and
				// leaves 4 stored, while navDepth 2 sends rqc=2 and leaves 3.
				if (requestType == 1 || requestType == 46) {
					sb.append("&upc=");
					sb.append(--upcCount);
					sb.append("&rqc=");
					sb.append(MainController.getInstance().navDepth++);
					sb.append("&alc=");
					// Looks up the selected match by its id as a string, so alc reflects the overs
					// value stored on that match.
					quizItem = (MatchData) MainController.getInstance().getAlarmConfig().matchesById.get(Integer.toString(MatchesScreen.selectedMatchId));
					if (quizItem != null) {
						try {
							alertCount = Integer.parseInt(quizItem.overs);
						} catch (Exception e) {
							alertCount = -1;
						}
					}
					sb.append(alertCount);
					sb.append("&pid=");
					sb.append(MainController.getInstance().getSettingsStore().readAdRecord(
							1, MatchesScreen.selectedMatchId));
					sb.append("&qid=");
					sb.append(MainController.getInstance().getSettingsStore().readAdRecord(
							2, MatchesScreen.selectedMatchId));
					sb.append("&mid=");
					sb.append(MainController.getInstance().getSettingsStore().readAdRecord(
							3, MatchesScreen.selectedMatchId));
				}
				// The three global ad records are left out only for types 19 and 29.
				if (requestType != 19 && requestType != 29) {
					sb.append("&gpid=");
					sb.append(MainController.getInstance().getSettingsStore().fetchAd(30));
					sb.append("&gqid=");
					sb.append(MainController.getInstance().getSettingsStore().fetchAd(31));
					sb.append("&gmid=");
					sb.append(MainController.getInstance().getSettingsStore().fetchAd(32));
				}

				String ivu;
				if (MainController.fallbackUrl != null) {
					ivu = MainController.fallbackUrl;
				} else {
					ivu = "N";
				}

				// mcc and mnc are static caches: the property lookups run only while the cached
				// value is empty, and any exception leaves the cache as it was.
				try {
					if (TextUtil.isEmpty(mcc)) {
						mcc = getMcc();
					}

				} catch (Exception e) {
				}

				try {
					if (TextUtil.isEmpty(mnc))
						mnc = getMnc();
				} catch (Exception e) {
				}

				if(!TextUtil.isEmpty(mcc))
					sb.append("&mcc=").append(mcc);
				
				if(!TextUtil.isEmpty(mnc))
					sb.append("&mnc=").append(mnc);
				
				// The third argument asks the connection to raise an exception on timeout instead
				// of blocking indefinitely.
				connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
				MainController.setRequestHeaders(connection);
				connection.setRequestProperty("ivu", ivu);
				
				// errorMessage holds the access token returned by an earlier response and is sent
				// back as the access_token header.
				if (MainController.getInstance().errorMessage != null) {
					String erm = "Resources.getResources().access_token: " + MainController.getInstance().errorMessage;
					connection.setRequestProperty("access_token", MainController.getInstance().errorMessage);
				}
				
				if (MainController.getInstance().userName != null) {
					connection.setRequestProperty("uid", MainController.getInstance().userName);
				}
				if (MainController.getInstance().loginEmail != null) {
					connection.setRequestProperty("fbuname", MainController.getInstance().loginEmail);
				}
				try {
					outputStream = connection.openOutputStream();
					pData = sb.toString().getBytes();
					outputStream.write(pData);
				} catch (Exception e) {
				}

				final String request = "Request::" + currentUrl + sb.toString();
				// Asking for the response code sends the request and blocks until the status line
				// arrives.
				final int responseCode = connection.getResponseCode();
				String paramHeader = null;
				if (connection.getHeaderField("parm") != null) {
					paramHeader = connection.getHeaderField("parm");
				}
				final int len = (int) connection.getLength();
				// A non-200 status becomes an IOException, handled below like a lost connection.
				if (responseCode != HttpConnection.HTTP_OK) {
					MainController.getInstance().getNetworkTask().cancel();
					throw new IOException("Connection not found. Reason : " + connection.getResponseMessage());
				}

				// The server can flag the token as invalid, which clears string table slot 35.
				if (TextUtil.equalsText("Y", connection.getHeaderField("invalid_accesstoken"))) {
					MainController.getInstance().stringTable.set("", 35);
				}

				final String errorString = connection.getHeaderField("isError");
				String urlfallOver;
				// A returned ivu header replaces the fallback value, which decides what ivu fields
				// the next request sends.
				if ((urlfallOver = connection.getHeaderField("ivu")) != null) {
					MainController.fallbackUrl = urlfallOver;
				}

				String str;
				if (TextUtil.equalsText(str = connection.getHeaderField("india"), "y")) {
					MainController.getInstance().stringTable.set("India", 11);
				}
				// A non-empty uc header replaces slot 0, which is sent as uc on the next request.
				if (!TextUtil.isEmpty((str = connection.getHeaderField("uc")))) {
					MainController.getInstance().stringTable.set(str, 0);
				}
				
				if ((str = connection.getHeaderField("ivb")) != null) {
					if (str.equals("N")) {
					} else {
					}
				}
				final String token = connection.getHeaderField("access_token");
				final String mUserId = connection.getHeaderField("uid");
				final String emailId = connection.getHeaderField("fbuname");

				String newGIQReq = "newGIQReq";

				// The header's value is stored statically and a DelayedRedirectThread is started
				// with this task.
				if (connection.getHeaderField(newGIQReq) != null) {
					extendedProfile = connection.getHeaderField(newGIQReq);
					new DelayedRedirectThread(this).start();
				}

				// The flag survives across requests in a static field and is acted on only once
				// the fallback value is "Y", after which it is cleared.
				if (!TextUtil.isEmpty(connection.getHeaderField("updateflags"))) {
					updateFlags = connection.getHeaderField("updateflags");
				}

				if ((TextUtil.equalsText(updateFlags, "y") && TextUtil.equalsText(MainController.fallbackUrl, "Y"))) {
					MainController.getInstance().getPreferences();
					ApiRequests.updateTeamFlags();
					updateFlags = null;
				}

				if (RequestTask.retryCount < 3) {
					RequestTask.retryCount++;
				}
				inputStream = connection.openInputStream();

				// The body is wrapped in DataDecoderStream unless issimpledata is present and not
				// "N"; e.g. "Y" leaves the raw stream.
				if (connection.getHeaderField("issimpledata") == null
						|| connection.getHeaderField("issimpledata").equals("N")) {
					inputStream = new DataDecoderStream(inputStream);
				}

				// Identity headers are stored only when non-empty, so an absent header keeps the
				// previous value for the next request's headers.
				if (!TextUtil.isEmpty(token)) {
					MainController.getInstance().errorMessage = token;
				}
				if (!TextUtil.isEmpty(mUserId)) {
					MainController.getInstance().userName = mUserId;
				}
				if (!TextUtil.isEmpty(emailId)) {
					MainController.getInstance().loginEmail = emailId;
				}

				// Adds the size of the body sent to the controller's running total.
				MainController.getInstance().retryCount += pData.length;

				if (errorString != null && errorString.equals("Y")) {
					MainController.getInstance().getNetworkTask().cancel();
					showMessage(5, "Info", "Error Message", true);
				}
				// For types 1 and 46 the server's counters are read back: upc into upcCount,
				// alertCount onto the selected match, and tckr into the live status line.
				if (requestType == 1 || requestType == 46) {
					String atc;
					if (!TextUtil.isEmpty((atc = connection.getHeaderField("upc")))) {
						upcCount = Integer.parseInt(atc);
					}
					quizItem = (MatchData) MainController.getInstance().getAlarmConfig().matchesById.get(Integer.toString(MatchesScreen.selectedMatchId));

					if (quizItem != null) {
						quizItem.overs = connection.getHeaderField("alertCount");

					}
					
					if ((atc = connection.getHeaderField("tckr")) != null) {
						LiveMatchScreen.setStatusMessage(atc);
					}
					
				}
				newReq = connection.getHeaderField("newReq");
				// General-info-quiz URLs and the listed types feed the settings state and
				// deactivate the match screen; other types reach the handler only while this task
				// is current or the handler is a MainMenu or ImageStore.
				if (url.indexOf("general-info-quiz") <= 0 && requestType != 17 && requestType != 18 && requestType != 19
						&& requestType != 19 && requestType != 22 && requestType != 24 && (requestType != 29)
						&& (requestType != 30) && requestType != 34 && requestType != 33
						&& requestType != 31
						&& requestType != 32 && requestType != 64) {
					if ((running && MainController.getInstance().lastTimestamp == sessionId)
							|| responseHandler instanceof MainMenu || responseHandler instanceof MainMenu
							|| (Object) responseHandler instanceof ImageStore) {
						MainController.getInstance().getNetworkTask().cancel();
						responseHandler.loadData(inputStream);
					}
				} else {
					MainController.getInstance().getMatchScreen().active = false;
					MainController.getInstance().getSettingsState().loadData(inputStream);
				}
			} catch (final SecurityException e) {
				MainController.getInstance().getNetworkTask().cancel();
				showMessage(5, "Error Message", "Application not authorized to access internet", true);
				if (requestType == 1 || requestType == 10 || requestType == 46) {
					sleepQuietly(Integer.parseInt(MainController.getInstance().getRefreshSeconds()) * 1000);
				} else {
					running = false;
				}

			} catch (final IOException e) {
				MainController.getInstance().getNetworkTask().cancel();
				MainController.getInstance().needsReload = true;

				showMessage(5, "Error",
						"Internet connection is not available. Your internet settings for Java applications must be activated. If problem presists then please check your GPRS/Internet connectivity.",
						true);
				if (requestType == 1 || requestType == 10 || requestType == 46) {
					sleepQuietly(Integer.parseInt(MainController.getInstance().getRefreshSeconds()) * 1000);
				} else {
					running = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MainController.getInstance().getNetworkTask().cancel();
			} finally {
				// Streams and the connection are closed on every path, before newReq is handled
				// and the loop either sleeps or returns.
				Runtime.getRuntime().gc();
				System.gc();

				try {
					if (outputStream != null) {
						outputStream.close();
					}

					if (inputStream != null) {
						inputStream.close();
					}

					if (connection != null) {
						connection.close();
					}
					if (newReq != null) {
						ApiRequests.handleSpecificAlert(newReq);
					}

					// polling request types repeat after the refresh interval, all others end here
					if (requestType == 1 || requestType == 10 || requestType == 46) {
						sleepQuietly(Integer.parseInt(MainController.getInstance().getRefreshSeconds()) * 1000);
					} else {
						return;
					}
				} catch (Exception e) {
					MainController.getInstance().getNetworkTask().cancel();
				}
			}
		}
	}

	/**
	 * Static, so it holds the URL of whichever task last started a request.
	 */
	public static String currentUrl =null;

	/**
	 * Holds the last newGIQReq header value for use outside this task.
	 */
	public static String extendedProfile = null;
	private static String updateFlags = null;

	/**
	 * Messages are suppressed when the handler is an ImageStore, so image loads fail without
	 * showing a dialog.
	 */
	private void showMessage(int type, String title, String msg, boolean visible) {
		if (!((Object) responseHandler instanceof ImageStore)) {
			MainController.getInstance().getSettingsState().showMessage(5, title, msg, true);
		}
	}

	// Reads the IMSI from the vendor-specific system properties
	private static String getImsi() {
		// Each property is tried in turn and null, the text "null" and "" all count as missing;
		// the result is "" rather than null.
		String x = "";
		try {
			if ((x = System.getProperty("IMSI")) == null || x.equals("null") || x.equals("")) {
				x = System.getProperty("phone.imsi");
			}
			if (x == null || x.equals("null") || x.equals("")) {
				x = System.getProperty("com.nokia.mid.mobinfo.IMSI");
			}
			if (x == null || x.equals("null") || x.equals("")) {
				x = System.getProperty("com.nokia.mid.imsi");
			}
			if (x == null || x.equals("null") || x.equals("")) {
				x = System.getProperty("com.sonyericsson.imsi");
			}
			if (x == null || x.equals("null") || x.equals("")) {
				x = System.getProperty("IMSI");
			}
			if (x == null || x.equals("null") || x.equals("")) {
				x = System.getProperty("com.samsung.imei");
			}
			if (x == null || x.equals("null") || x.equals("")) {
				x = System.getProperty("com.siemens.imsi");
			}
			if (x == null || x.equals("null") || x.equals("")) {
				x = System.getProperty("com.nokia.mid.mobinfo.IMSI");
			}
			if ((x == null || x.equals("null") || x.equals("")) && (x == null || x.equals("null") || x.equals(""))) {
				x = System.getProperty("imsi");
			}
		} catch (Exception e) {
		} finally {
			if (x == null)
				x = "";
		}
		return x;
	}

	/**
	 * Cached carrier codes, filled by getMcc and getMnc the first time run() finds them empty.
	 */
	public static String mcc;
	public static String mnc;

	/**
	 * Tries a series of properties, falling back to the first three characters of the IMSI; e.g.
	 * an IMSI of "310150123456789" gives "310". Each failed lookup is printed and the next is
	 * tried, and null becomes "".
	 */
	public static String getMcc() {
		String x = "";
		try {
			
			if (x.equals("null") || x.equals("")) {
				try { x = System.getProperty("phone.mcc"); } catch(Exception e) { e.printStackTrace(); }
			}
			if ((x == null || x.equals("null") || x.equals(""))
					&& (x == null || x.equals("null") || x.equals("")))
				try { x = System.getProperty("com.sonyericsson.net.mcc"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = getImsi().equals("") ? "" : getImsi().substring(0, 3); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.samsung.imei"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.siemens.imsi"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.nokia.mid.mcc"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.nokia.mid.mcc"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.nokia.mid.countrycode"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.nokia.mcc"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.nokia.mid.mcc"); } catch(Exception e) { e.printStackTrace(); }
			if ((x == null || x.equals("null") || x.equals(""))
					&& (x == null || x.equals("null") || x.equals("")))
				try { x = System.getProperty("mcc"); } catch(Exception e) { e.printStackTrace(); }
			
			
		} catch (Exception e) {

		}

		finally {
			if (x == null)
				x = "";
		}
		return x;

	}

	/**
	 * Works like getMcc, but its IMSI fallback takes the two characters after the country code;
	 * e.g. "310150123456789" gives "15". An IMSI shorter than five characters throws inside the
	 * guarded call and the next property is tried.
	 */
	public static String getMnc() {
		String x = "";
		try {
			if (x.equals("null") || x.equals("")) {
				try { x = System.getProperty("phone.mnc"); } catch(Exception e) { e.printStackTrace(); }
			}
			if (x == null || x.equals("null") || x.equals(""))
				try { x = getImsi().equals("") ? "" : getImsi().substring(3, 5); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.sonyericsson.net.mnc"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = getImsi().equals("") ? "" : getImsi().substring(3, 5); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.samsung.mnc"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.siemens.mnc"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.nokia.mid.mnc"); } catch(Exception e) { e.printStackTrace(); }
			if (x == null || x.equals("null") || x.equals(""))
				try { x = System.getProperty("com.nokia.mid.networkid"); } catch(Exception e) { e.printStackTrace(); }
			if ((x == null || x.equals("null") || x.equals(""))
					&& (x == null || x.equals("null") || x.equals("")))
				try { x = System.getProperty("mnc"); } catch(Exception e) { e.printStackTrace(); }
		} catch (Exception e) {

		}

		finally {
			// Guarantees callers never get null, so run() can test the result with
			// TextUtil.isEmpty.
			if (x == null)
				x = "";
		}

		return x;
	}
}
