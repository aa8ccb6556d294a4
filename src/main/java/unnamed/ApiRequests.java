/*
 * Turns each screen's data need into a server call. A static method records the screen path with
 * MainController.openLink and builds a key=value&... parameter string from its arguments and from
 * global state such as screen size and MatchesScreen.selectedMatchId. It then creates a
 * RequestTask from a job code, that string, a URL under baseUrl and MainController's
 * lastTimestamp, and starts it, so the call returns while the request runs on its own thread. When
 * a DataListener or ImageStore is passed, the task is set as its response handler and handed to
 * its handleResult before it starts. openDownloadItem and updateTeamFlags start no task and do
 * their work on the calling thread.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.UnsupportedEncodingException;

public final class ApiRequests {

    /**
     * Static job code shared by sendPollReply and sendQuizReply. sendQuizReply stores 29.
     * sendPollReply stores 19 only when the settings alert type is POOL, and otherwise sends
     * whatever value the previous call left behind, starting from 0.
     */
    private static byte requestJobCode = 0;
    /**
     * Prefix for every endpoint URL built here. It is public and read at each call, so reassigning
     * it changes all later requests but not tasks that were already created.
     */
    public static String baseUrl = "http://api.example/service/";

    /**
     * Fetches series types for the id in arg1, sent as tid, under job code 46. requestCommentary
     * uses the same code, so a handler cannot tell the two replies apart by job code alone.
     */
    public static void requestSeriesTypes(DataListener dataListener, int arg1) {
        MainController.openLink("/SeriesWiseResult");
        StringBuffer requestParams = new StringBuffer();
        requestParams.append("jc=");
        requestParams.append(46);
        requestParams.append("&tid=");
        requestParams.append(arg1);
        // The timestamp is stored on MainController first and then read back for the task, so the
        // task and any later reader of lastTimestamp see the same value.
        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
        String url = baseUrl + "/recentmatches/recent-series-types.action";
        RequestTask requestThread = new RequestTask(46, requestParams
                .toString(), url, MainController.getInstance().lastTimestamp);
        // startDelay is pinned to 0 here, whereas requestCommentary copies its caller's delay into
        // the same field.
        requestThread.startDelay = 0;
        requestThread.setResponseHandler(dataListener);
        // The task is handed to the listener before running is set and before start(), so the
        // listener already holds it and the flag is already true when the new thread first runs.
        // Most methods below keep this same order.
        dataListener.handleResult(requestThread);
        requestThread.running = true;
        requestThread.start();
    }
    
	/**
	 * Loads commentary for matchIndex under job code 46. The caller's delay goes to startDelay
	 * unchanged, so passing 0 gives the same setup as requestSeriesTypes.
	 */
	public static void requestCommentary(DataListener dataListener, int matchIndex, int delay) {
		MainController.openLink("/Commentary");

		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(46);
		requestParams.append("&mi=");
		requestParams.append(matchIndex);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/commentry.action";
		RequestTask requestThread = new RequestTask(46, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.startDelay = delay;
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Sends no parameter string at all: the task receives null rather than an empty string. Job
	 * code 5 is shared with many other endpoints in this class.
	 */
	public static void requestLeaderBoardSeasons(DataListener dataListener) {
		MainController.openLink("/LeaderBoardSeasonsList");
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/seasons-list.action";
		RequestTask requestThread = new RequestTask(5, null,
				url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Requests one news item by newsId. The channel is fixed to 12, and the image resolution is
	 * derived from MainController's static screen size and bold font rather than from the
	 * screenWidth argument.
	 */
	public static void requestNewsDetail(DataListener dataListener, int newsId, int screenWidth) {
		MainController.openLink("/NewsDetail");

		String jobCodeString = new StringBuffer().append("jc=")
				.append(37).toString();
		StringBuffer requestParams = new StringBuffer();
		requestParams.append(jobCodeString);
		// Side effect outside this class: ReplyScreen.featureLevel is set to the same 37 as the
		// job code before the request goes out.
		ReplyScreen.featureLevel = 37;
		requestParams.append("&channelId=");
		requestParams.append("12");		
		requestParams.append("&newsItemId=");
		requestParams.append(newsId);
		requestParams.append("&res=");
		// Width is two thirds of the screen, computed as a shift and an integer divide; for
		// example, a width of 240 gives 480 / 3 = 160.
		requestParams.append((MainController.screenWidth << 1) / 3);
		requestParams.append("_");
		// Height leaves room for two bars, each 21 + bold font height + 4 pixels. With a 320-pixel
		// screen and a 15-pixel font that is 320 - 40 * 2 = 240, so res becomes "160_240".
		requestParams.append(MainController.screenHeight
				- (21
						+ MainController.getInstance().getBoldFont()
								.getHeight() + 4) * 2);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/news/detail-news.action";
		RequestTask requestThread = new RequestTask(37, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Sends only uid, with no jc key in the string. Job code 44 is also used by registerUser,
	 * signInUser and requestForgetPassword.
	 */
	public static void requestUserProfile(DataListener dataListener, int userId) {
		MainController.openLink("/restoreProfile");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("uid=");
		requestParams.append(userId);
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/user/load-user-profile.action";
		RequestTask requestThread = new RequestTask(44, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Page size is fixed at 8, and page is sent as pn. Job code 8 is the same one
	 * requestRecentMatches uses.
	 */
	public static void requestMatchHighlights(DataListener dataListener, int matchId, int page) {
		MainController.openLink("/MatchHighlights");

		StringBuffer requestParams = new StringBuffer();
		requestParams.append("&mi=");
		requestParams.append(matchId);
		requestParams.append("&pn=");
		requestParams.append(page);
		requestParams.append("&psize=");
		requestParams.append(8);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/match-high-light.action";
		RequestTask requestThread = new RequestTask(8, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * teamName is appended as given, without URL encoding, so a name containing spaces or &
	 * reaches the string unchanged.
	 */
	public static void requestWagonWheelGraph(DataListener dataListener, int matchID, int playerID, String teamName) {
		MainController.openLink("/WagonWheelGraph");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(4);
		requestParams.append("&mi=");
		requestParams.append(matchID);
		requestParams.append("&pid=");
		requestParams.append(playerID);
		requestParams.append("&tn=");
		requestParams.append(teamName);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth);
		requestParams.append("_");
		// Height drops a 27-pixel strip; for example, a 240x320 screen gives res "240_293".
		requestParams.append(MainController.screenHeight - 27);		
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/wagon-graph.action";
		RequestTask requestThread = new RequestTask(4, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Pages through news on channel 12 by sending currentOffset as lastNewsItemId. The resolution
	 * is the literal "32_32" whatever the screen size.
	 */
	public static void requestNewsList(DataListener dataListener, int screenWidth, int currentOffset) {
		MainController.openLink("/NewsList");

		String jobCodeString = new StringBuffer().append("jc=")
				.append(36).toString();
		StringBuffer requestParams = new StringBuffer();
		requestParams.append(jobCodeString);
		requestParams.append("&channelId=");
		requestParams.append(12);				
		requestParams.append("&lastNewsItemId=");
		requestParams.append(currentOffset);
		requestParams.append("&res=");
		requestParams.append("32_32");
				
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/news/news-item.action";
		RequestTask requestThread = new RequestTask(36, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Fetches the download categories under job code 42, with jc as the only parameter.
	 */
	public static void requestDownloadsSection(DataListener dataListener) {
		MainController.openLink("/DownloadsSection");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(42);
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/download/download-catagory.action";
		RequestTask requestThread = new RequestTask(42, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Opens a download directly rather than through a RequestTask: the parameters are joined onto
	 * the URL as a query, so id 7 yields baseUrl + "/downloader.action?jc=41&fid=7&ivu=Y".
	 */
	public static void openDownloadItem(int id) {
		MainController.openLink("/DownloadItem");
		String url = baseUrl + "/downloader.action";
		StringBuffer param = new StringBuffer();
		param.append(url);
		param.append("?");
		param.append("jc=");
		param.append(41);
		param.append("&fid=");
		param.append(id);
		param.append("&ivu=");
		param.append("Y");
		String finalUrl = param.toString();
		try {
			// An id of -1 skips the platform request, but the openLink call above has already
			// recorded /DownloadItem.
			if (id != -1)
				MainMidlet.performPlatformRequest(finalUrl);
		} catch (Exception e) {			
			// Any exception from the platform request is swallowed and answered with a screen
			// flash, so callers get no error back.
			MainController.getInstance().flashScreen();
		}
	}

	/**
	 * Requests one page of a download category. It adds the device model from MainController, the
	 * full screen size, the caller's page size as pSize and the type string as tRes.
	 */
	public static void requestDownloadsItemList(DataListener dataListener, int id,
			int page, int size, String type) {
		MainController.openLink("/DownloadsItemList");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(40);
		requestParams.append("&cid=");
		requestParams.append(id);
		requestParams.append("&dc=");
		requestParams.append(MainController.getInstance().getDeviceModel());
		requestParams.append("&pn=");
		requestParams.append(page);
		requestParams.append("&tRes=");
		requestParams.append(type);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth);
		requestParams.append("_");
		requestParams.append(MainController.screenHeight);
		requestParams.append("&pSize=");
		requestParams.append(size);
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/download/download-selected-cat-list.action";
		RequestTask requestThread = new RequestTask(40, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Submits a poll answer: option goes as ua, id as pid, and source as email. The match comes
	 * from MatchesScreen.selectedMatchId, and isLoading is set true before the request is built.
	 */
	public static void sendPollReply(int option, int id, String source) {
		MainController.openLink("/PollReply");
		MainController.getInstance().isLoading = true;
		StringBuffer requestParams = new StringBuffer();
		String url = null;

		// The job code and url are only assigned inside this branch; the parameter string is built
		// the same way whichever branch runs.
		if (MainController.getInstance().getSettingsState().alertType == MainController
				.getInstance().getSettingsState().POOL) {
			requestJobCode = 19;
			url = baseUrl + "/pool/pool-reply.action";
		}
		requestParams.append("jc=");
		requestParams.append(requestJobCode);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth);
		requestParams.append("_");
		requestParams.append(MainController.screenHeight);
		requestParams.append("&ua=");
		requestParams.append(option);
		requestParams.append("&pid=");
		requestParams.append(id);
		requestParams.append("&mi=");
		requestParams.append(MatchesScreen.selectedMatchId);
		requestParams.append("&email=");
		requestParams.append(source);
		// No response handler is attached and lastTimestamp is not refreshed, so the task carries
		// whatever timestamp the last refreshing call stored.
		RequestTask requestThread = new RequestTask(requestJobCode,
				requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Only handleSpecificAlert calls this. source is the poll id from the alert store and is sent
	 * as pid for the selected match.
	 */
	private static void requestPoll(String source) {
		MainController.openLink("/Poll");
		MainController.getInstance().isLoading = true;
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(18);
		requestParams.append("&pid=");
		requestParams.append(source);
		requestParams.append("&mi=");
		requestParams.append(MatchesScreen.selectedMatchId);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth);
		requestParams.append("_");
		requestParams.append(MainController.screenHeight);
		String url = baseUrl + "/pool/pool.action";
		RequestTask requestThread = new RequestTask(18,
				requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Submits a quiz answer under job code 29, storing that code in the shared requestJobCode that
	 * sendPollReply also reads. Like sendPollReply, it attaches no handler and reuses the existing
	 * timestamp.
	 */
	public static void sendQuizReply(int option, int id, String source) {
		MainController.openLink("/QuizReply");
		MainController.getInstance().isLoading = true;
		StringBuffer requestParams = new StringBuffer();
		requestJobCode = 29;
		String url = baseUrl + "/quiz/quiz-reply.action";
		requestParams.append("jc=");
		requestParams.append(requestJobCode);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth);
		requestParams.append("_");
		requestParams.append(MainController.screenHeight);
		requestParams.append("&ua=");
		requestParams.append(option);
		requestParams.append("&qid=");
		requestParams.append(id);
		requestParams.append("&email=");
		requestParams.append(source);
		requestParams.append("&mi=");
		requestParams.append(MatchesScreen.selectedMatchId);
		RequestTask requestThread = new RequestTask(requestJobCode,
				requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Fetches a quiz: source goes as qid and index as fl. The pro flag is written straight to
	 * isLoading, so callers choose whether the loading state is shown; handleSpecificAlert passes
	 * 1 and true.
	 */
	public static void requestQuiz(String source, int index, boolean pro) {
		MainController.openLink("/Quiz");
		MainController.getInstance().isLoading = pro;
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(24);
		requestParams.append("&qid=");
		requestParams.append(source);
		requestParams.append("&fl=");
		requestParams.append(index);
		requestParams.append("&mi=");
		requestParams.append(MatchesScreen.selectedMatchId);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth);
		requestParams.append("_");
		requestParams.append(MainController.screenHeight);
		String url = baseUrl + "/quiz/quiz.action";
		RequestTask requestThread = new RequestTask(24,
				requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.running = true;
		requestThread.start();
	}

    /**
     * Registers a user under job code 44. Email, name, user name and password are URL-encoded as
     * UTF-8, while phone, age, sex and state are appended as given. isLoading is cleared rather
     * than set.
     */
    public static void registerUser(DataListener dataListener, String phone, String email, String name, String age, String sex,
    		String state, String uname, String password) {

        MainController.openLink("/UserRegistration");
        MainController.getInstance().isLoading = false;
         
        String jobcode = "jc=" + 44;
        StringBuffer requestParams = new StringBuffer();
        try {
            requestParams.append(jobcode);
            requestParams.append("&phone=");
            requestParams.append(phone);
            requestParams.append("&email=");
            // The encoded strings with labels built on this and similar lines are not used
            // afterwards; each value is encoded a second time when it is appended.
            String emailEnc = UrlEncoder.encode(email, "utf-8");
            emailEnc = new StringBuffer().append("encoded email: ").append(emailEnc).toString();
            requestParams.append(UrlEncoder.encode(email, "utf-8"));
            String nameEnc = UrlEncoder.encode(name, "utf-8");
            nameEnc = new StringBuffer().append("encoded name: ").append(nameEnc).toString();
            requestParams.append("&name=");
            requestParams.append(UrlEncoder.encode(name, "utf-8"));
            requestParams.append("&age=");
            requestParams.append(age);
            requestParams.append("&sex=");
            requestParams.append(sex);
            requestParams.append("&state=");
            requestParams.append(state);
            requestParams.append("&uname=");
            String unameEnc = UrlEncoder.encode(uname, "utf-8");
            unameEnc = new StringBuffer().append("encoded userName: ").append(unameEnc).toString();
            requestParams.append(UrlEncoder.encode(uname, "utf-8"));
            requestParams.append("&pass=");
            String passwordEnc = UrlEncoder.encode(password, "utf-8");
            passwordEnc = new StringBuffer().append("encoded password: ").append(passwordEnc).toString();
            requestParams.append(UrlEncoder.encode(password, "utf-8"));

            requestParams.append("&ma=");
            // The ma value is string-table entry 26, read from MainController at call time.
            requestParams.append(MainController.getInstance().stringTable.get(26));

        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
        String url = baseUrl + "/user/user-reg.action";
        RequestTask requestThread = new RequestTask(44, requestParams
                .toString(), url, MainController.getInstance().lastTimestamp);
        requestThread.setResponseHandler(dataListener);
        dataListener.handleResult(requestThread);
        requestThread.running = true;
        requestThread.start();
    }

    /**
     * Sends all values as given, without encoding, and in positional order: the second through
     * eighth arguments fill name, phone, age, sex, uname, pass and state in turn, whatever their
     * parameter names.
     */
    public static void updateBasicProfile(DataListener dataListener, String email, String result, String discover, String date,
    		String period, String name, String phone, String password) {

        MainController.openLink("/UpdateBasicProfile");
        MainController.getInstance().isLoading = false;
        String jobcode = "jc=" + 47;
        StringBuffer requestParams = new StringBuffer();
        requestParams.append(jobcode);
        requestParams.append("&email=");
        requestParams.append(email);

        requestParams.append("&name=");
        requestParams.append(result);
        requestParams.append("&phone=");
        requestParams.append(discover);
        requestParams.append("&age=");
        requestParams.append(date);
        requestParams.append("&sex=");
        requestParams.append(period);
        requestParams.append("&uname=");
        requestParams.append(name);
        requestParams.append("&pass=");
        requestParams.append(phone);

        requestParams.append("&state=");
        requestParams.append(password);

        requestParams.append("&ma=");
        requestParams.append(MainController.getInstance().stringTable.get(26));

        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
        String url = baseUrl + "/user/user-pro-update.action";
        RequestTask requestThread = new RequestTask(47, requestParams
                .toString(), url, MainController.getInstance().lastTimestamp);
        requestThread.setResponseHandler(dataListener);
        dataListener.handleResult(requestThread);
        requestThread.running = true;
        requestThread.start();
    }

	/**
	 * Only handleSpecificAlert calls this. source is sent as mid and matchIndex as mi; the GM
	 * alert passes -1 for the match index.
	 */
	private static void requestMessage(String source, int matchIndex) {
		MainController.openLink("/Message");
		MainController.getInstance().isLoading = true;
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(22);
		requestParams.append("&mid=");
		requestParams.append(source);
		requestParams.append("&mi=");
		requestParams.append(matchIndex);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth);
		requestParams.append("_");
		requestParams.append(MainController.screenHeight);
		String url = baseUrl + "/message/message.action";
		RequestTask requestThread = new RequestTask(22,
				requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Polls the live score for matchId. menuMode goes as minfo, and the long delay is copied into
	 * startDelay, as in requestCurrentMatches.
	 */
	public static void requestLiveScoreCard(DataListener dataListener, int matchId, long delay) {
		MainController.openLink("/LiveScoreCard");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(1);
		requestParams.append("&mi=");
		requestParams.append(matchId);
		requestParams.append("&minfo=");
		requestParams.append(MainController.getInstance().menuMode);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/live-update.action";
		RequestTask requestThread = new RequestTask(1, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.startDelay = delay;
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Lists live matches under job code 10, with startDelay taken from the caller.
	 */
	public static void requestCurrentMatches(DataListener dataListener, long delay) {
		MainController.openLink("/CurrentMatches");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(10);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/live-matches.action";
		RequestTask requestThread = new RequestTask(10, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.startDelay = delay;
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

    /**
     * Posts user feedback or a comment. The subject and description are URL-encoded, then optional
     * fields and screen-dependent paging fields are added according to the screen in
     * CurrentScreen.pendingScreen.
     */
    public static void sendSuggestion(DataListener dataListener, String source1, String source2, String source3, String result,
    		String metadata) {
        StringBuffer requestParams = new StringBuffer();
        // An encoding failure is swallowed and leaves the raw text in place. A null subject or
        // description is skipped by the encoder and later appended by StringBuffer as the text
        // "null".
        try {
            if (source1 != null) {
                source1 = UrlEncoder.encode(source1, "utf-8");
            }
            if (source2 != null) {
                source2 = UrlEncoder.encode(source2, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        requestParams.append("suggsub=");
        requestParams.append(source1);
        requestParams.append("&suggdesc=");
        requestParams.append(source2);
        // metadata is appended directly after suggdesc with no separator of its own, so the caller
        // must begin it with "&" or it joins the description value.
        requestParams.append(metadata);
        if (source3 != null) {
            requestParams.append("&cid=");
            requestParams.append(source3);
        }
        if (result != null) {
            requestParams.append("&st=");
            requestParams.append(result);
        }
        // For a comment screen, the page size is the home screen's visible row count.
        if (CurrentScreen.pendingScreen instanceof CommentScreen) {
            MainController.openLink("/Comment");
            requestParams.append("&psize=");
            requestParams.append(MainController.getInstance().getHomeScreen().getVisibleRowCount());
        }
        // For a reply screen, MainController.title is sent as the parent comment id and psize is
        // -1. The getConfigStore() result is not used.
        if (CurrentScreen.pendingScreen instanceof CommentsReplyScreen) {
            MainController.openLink("/CommentsReply");
            requestParams.append("&pCommId=");
            requestParams.append(MainController.getInstance().title);
            requestParams.append("&psize=");
            MainController.getInstance().getConfigStore();
            requestParams.append(-1);
        } else {
            MainController.openLink("/CC-UserFeedBack");
        }

        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
        String url = baseUrl + "/user/user-suggestion.action";
        RequestTask requestThread = new RequestTask(14, requestParams
                .toString(), url, MainController.getInstance().lastTimestamp);
        requestThread.setResponseHandler(dataListener);
        dataListener.handleResult(requestThread);
        requestThread.running = true;
        requestThread.start();
    }

	/**
	 * First page view of a leaderboard season: sid is fixed at -1.
	 * requestLeaderBoardSeasonsDetailSorted sends the same request with a caller-chosen sid.
	 */
	public static void requestLeaderBoardSeasonsDetail(DataListener dataListener, int pageNumberInt, int pageSizeInt, String categoryTitle) {
		MainController.openLink("/LeaderBoardSeasonsDetail");
	    MainController.getInstance().lastTimestamp = System.currentTimeMillis();
	    String url = baseUrl + "/leader-board.action";
	    StringBuffer requestParams = new StringBuffer();
		requestParams.append("pn=");
		requestParams.append(pageNumberInt);
		requestParams.append("&ps=");
		requestParams.append(pageSizeInt);
		requestParams.append("&sid=");
		requestParams.append(-1);
		requestParams.append("&cName=");
		requestParams.append(categoryTitle);
		RequestTask requestThread = new RequestTask(5, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

    /**
     * Pages through the user's points with pn and ps only. It sends no jc key, under the shared
     * job code 5.
     */
    public static void requestMyPoints(DataListener dataListener, int pageNumberInt, int pageSizeInt) {
        MainController.openLink("/MyPoints");
        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
        String url = baseUrl + "/my-points.action";
        StringBuffer requestParams = new StringBuffer();
        requestParams.append("pn=");
        requestParams.append(pageNumberInt);
        requestParams.append("&ps=");
        requestParams.append(pageSizeInt);
        RequestTask requestThread = new RequestTask(5, requestParams
                .toString(), url, MainController.getInstance().lastTimestamp);
        requestThread.setResponseHandler(dataListener);
        dataListener.handleResult(requestThread);
        requestThread.running = true;
        requestThread.start();
    }

    /**
     * Same request as requestLeaderBoardSeasonsDetail, but id replaces the fixed -1 as sid, and
     * the same /LeaderBoardSeasonsDetail link is recorded.
     */
    public static void requestLeaderBoardSeasonsDetailSorted(DataListener dataListener, int pageNumberInt,
    		int pageSizeInt, int id, String categoryTitle) {
        MainController.openLink("/LeaderBoardSeasonsDetail");
        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
        String url = baseUrl + "/leader-board.action";
        StringBuffer requestParams = new StringBuffer();
        requestParams.append("pn=");
        requestParams.append(pageNumberInt);
        requestParams.append("&ps=");
        requestParams.append(pageSizeInt);
        requestParams.append("&sid=");
        requestParams.append(id);
        requestParams.append("&cName=");
        requestParams.append(categoryTitle);
        RequestTask requestThread = new RequestTask(5, requestParams
                .toString(), url, MainController.getInstance().lastTimestamp);
        requestThread.setResponseHandler(dataListener);
        dataListener.handleResult(requestThread);
        requestThread.running = true;
        requestThread.start();
    }

	/**
	 * Lists recent matches with jc 8 as the only parameter; requestMatchHighlights shares this job
	 * code.
	 */
	public static void requestRecentMatches(DataListener dataListener) {
		MainController.openLink("/RecentMatches");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(8);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/recentmatches/recent-matches-list.action";
		RequestTask requestThread = new RequestTask(8, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Lists recent series results under job code 16, with jc as the only parameter.
	 */
	public static void requestResults(DataListener dataListener) {
		MainController.openLink("/Results");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(16);

		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/recentmatches/recent-series-list.action";
		RequestTask requestThread = new RequestTask(16, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * A null tId asks for the general calendar. Otherwise tId is added and the country schedule
	 * path is recorded; either way two links are recorded, /FixtureScreen first.
	 */
	public static void requestFixtureScreen(DataListener dataListener, String tId) {
		MainController.openLink("/FixtureScreen");		
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(2);
        if (tId != null) {
        	requestParams.append("&tId=");
        	requestParams.append(tId);
        	MainController.openLink("/CountrywiseSchedule");
        } else {
        	MainController.openLink("/Schedule");
        }
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/calendar.action";
		RequestTask requestThread = new RequestTask(2, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Full scorecard of a live match, sent with jc 7 and mi only, unlike the recent-match variant
	 * that also sends menuMode.
	 */
	public static void requestFullScoreCardLive(DataListener dataListener, int matchId) {
		MainController.openLink("/FullScoreCard-LiveMatch");

		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(7);
		requestParams.append("&mi=");
		requestParams.append(matchId);
				
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/full-score-card.action";
		RequestTask requestThread = new RequestTask(7, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Full scorecard of a finished match under job code 9, with menuMode sent as minfo.
	 */
	public static void requestFullScoreCardRecent(DataListener dataListener, int matchId) {
		MainController.openLink("/FullScoreCard-RecentMatch");

		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(9);
		requestParams.append("&mi=");
		requestParams.append(matchId);
		requestParams.append("&minfo=");
		requestParams.append(MainController.getInstance().menuMode);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/recentmatches/recent-match-data.action";
		RequestTask requestThread = new RequestTask(9, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * The graph height subtracts MainController.yOffset. For example, 240x320 with a yOffset of 30
	 * sends res "240_290", and graphID goes as gc.
	 */
	public static void requestMatchGraph(DataListener dataListener, int matchID, int graphID) {
		MainController.openLink("/MatchGraph");

		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(3);
		requestParams.append("&mi=");
		requestParams.append(matchID);
		requestParams.append("&gc=");
		requestParams.append(graphID);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth);
		requestParams.append("_");
		requestParams.append(MainController.screenHeight - MainController.yOffset);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/overs-graph-data.action";
		RequestTask requestThread = new RequestTask(3, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Squad list for one team in a match; teamName is appended without encoding.
	 */
	public static void requestSquadsList(DataListener dataListener, String teamName, int matchIndex) {
		MainController.openLink("/SquadsList");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(26);
		requestParams.append("&mi=");
		requestParams.append(matchIndex);
		requestParams.append("&tn=");
		requestParams.append(teamName);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/squad.action";
		RequestTask requestThread = new RequestTask(26, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Sets running before attaching the handler, unlike its neighbours, but both steps still come
	 * before start(). teamName and runType are appended as given.
	 */
	public static void requestPlayerProfile(DataListener dataListener, int playerId, int matchId,
			String teamName, String runType) {
		MainController.openLink("/PlayerProfile");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(21);
		requestParams.append("&pid=");
		requestParams.append(playerId);
		requestParams.append("&mi=");
		requestParams.append(matchId);
		requestParams.append("&tn=");
		requestParams.append(teamName);
		requestParams.append("&rtype=");
		requestParams.append(runType);
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/live/player-profile.action";
		RequestTask requestThread = new RequestTask(21, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.running = true;
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.start();
	}

	/**
	 * Series data for tournamentId under job code 15. type and menuMode are sent alongside it.
	 */
	public static void requestTournamentResult(DataListener dataListener, int tournamentId, int type) {
		MainController.openLink("/TournamentResult");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jc=");
		requestParams.append(15);
		requestParams.append("&tid=");
		requestParams.append(tournamentId);
		requestParams.append("&minfo=");
		requestParams.append(MainController.getInstance().menuMode);
		requestParams.append("&type=");
		requestParams.append(type);
		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		String url = baseUrl + "/recentmatches/recent-series-data.action";
		RequestTask requestThread = new RequestTask(15, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * Dispatches on an alert code: text must not be null, because equals is called on it. The
	 * G-prefixed codes read their id from MessageStrings.fetchAd with 4, 5 or 6. The plain codes
	 * read the ad record from the settings store for slot 1, 2 or 3 and the selected match. Any
	 * other code only records the link.
	 */
	public static void handleSpecificAlert(String text){
		MainController.openLink("/SpecificAlertMessage");
        if ((text.equals("GP"))){
        	MainController.getInstance().getSettingsStore();
			requestPoll(MessageStrings.fetchAd(4));
        }else if ((text.equals("P"))){
        	requestPoll(MainController.getInstance().getSettingsStore().readAdRecord(1, MatchesScreen.selectedMatchId));                            	
        }else if ((text.equals("GQ"))){
        	MainController.getInstance().getSettingsStore();
			requestQuiz(MessageStrings.fetchAd(5), 1, true);        	
        }else if ((text.equals("Q"))){
        	requestQuiz(MainController.getInstance().getSettingsStore().readAdRecord(2, MatchesScreen.selectedMatchId), 1, true);        
        }else if ((text.equals("GM"))){
        	MainController.getInstance().getSettingsStore();
			requestMessage(MessageStrings.fetchAd(6), -1);        
        }else if ((text.equals("M"))){
        	requestMessage(MainController.getInstance().getSettingsStore().readAdRecord(3, MatchesScreen.selectedMatchId), MatchesScreen.selectedMatchId);        
        }    	
	}
	
	/**
	 * Uses the key jobcode instead of jc, with job code 100. The flag version comes from
	 * string-table entry 23.
	 */
	public static void requestApplicationHidden(DataListener dataListener) {
		MainController.openLink("/Application-Hidden");
		
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jobcode=");
		requestParams.append(100);
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth).append("_").append(MainController.screenHeight);
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		requestParams.append("&cs=");
		String s = MainController.getInstance().stringTable.get(28);
		// When string-table entry 28 is empty, MainController.padding is sent as cs; otherwise cs
		// is 0.
		if (s.equals("")){
			requestParams.append(MainController.padding);
		}else{
			requestParams.append(0);
		}	
		
		requestParams.append("&flagv=");
		requestParams.append(MainController.getInstance().stringTable.get(23));		
		String url = baseUrl + "/application-hidden-request.action";		
		RequestTask requestThread = new RequestTask(100, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

	/**
	 * pn and pSize are added only when positive, so passing 0 for either leaves that key out. For
	 * example, page 2 with size 0 sends "&pn=2" and no pSize. lastTab goes as mmid.
	 */
	public static void requestSeriesTab(DataListener dataListener, int matchId, int stype, String teamResult, int pageNumber, int pageSize) {
		MainController.openLink("/Series-Tab");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jobcode=");
		requestParams.append(5);
		requestParams.append("&mmid=");
		requestParams.append(MainController.getInstance().lastTab);
		requestParams.append("&smid=");
		requestParams.append(matchId);
		requestParams.append("&stype=");
		requestParams.append(stype);
		requestParams.append("&tres=");
		requestParams.append(teamResult);
		if(pageNumber>0){
			requestParams.append("&pn=");
			requestParams.append(pageNumber);
		}
		if(pageSize>0){
			requestParams.append("&pSize=");
			requestParams.append(pageSize);	
		}
		requestParams.append("&res=");
		requestParams.append(MainController.screenWidth).append("_").append(MainController.screenHeight);	
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();		
		String url = baseUrl + "/application-sub-menus.action";
		RequestTask requestThread = new RequestTask(5, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();	
	}

	/**
	 * A zero id leaves cid out. A non-null commentId switches to the detail view and sends it as
	 * pCommId. pageNumber is a string and is appended as given.
	 */
	public static void requestCommentsList(DataListener dataListener, int id, int stype, String pageNumber, String commentId, int pageSize) {

		StringBuffer requestParams = new StringBuffer();
		requestParams.append("jobcode=");
		requestParams.append(5);
		requestParams.append("&stype=");
		requestParams.append(stype);
		if(id!=0){
			requestParams.append("&cid=");
			requestParams.append(id);			
		}
		
		if(commentId!=null){
			MainController.openLink("/CommentsDetail");			
			requestParams.append("&pCommId=");
			requestParams.append(commentId);					
		}else{
			MainController.openLink("/CommentsList");						
		}
		requestParams.append("&pn=");
		requestParams.append(pageNumber);
		requestParams.append("&psize=");
		requestParams.append(pageSize);
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();		
		String url = baseUrl + "/user/view-user-comments.action";
		RequestTask requestThread = new RequestTask(5, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();	
	}

	/**
	 * Polls comment notifications with no parameters. The ImageStore acts as the handler, and the
	 * task reuses the stored timestamp.
	 */
	public static void requestPendingNotifications(ImageStore imageStore) {
		MainController.openLink("/PendingNotifications");		
		
		String url = baseUrl + "/user/comments-notification.action";
		RequestTask requestThread = new RequestTask(6, null, url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(imageStore);
		imageStore.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();	
		
	}

	/**
	 * Pages comment notifications under job code 13, the same code used by
	 * requestNotificationMessages, without refreshing lastTimestamp.
	 */
	public static void requestCommentsNotification(DataListener dataListener, int pageNumberInt, int pageSizeInt) {
		MainController.openLink("/CommentsNotification");
		String url = baseUrl + "/user/user-comments-notification.action";
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("&pn=");
		requestParams.append(pageNumberInt);
		requestParams.append("&psize=");
		requestParams.append(pageSizeInt);
		RequestTask requestThread = new RequestTask(13, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();
	}

    public static void requestNotificationMessages(DataListener dataListener, int pageNumber) {
        MainController.openLink("/NotificationMessages");
        String url = baseUrl + "/user/view-user-messages.action";
        StringBuffer requestParams = new StringBuffer();
        requestParams.append("&pn=");
        requestParams.append(pageNumber);
        requestParams.append("&psize=");
        // The page size is how many 32-pixel rows fit the update screen; for example, a height of
        // 320 gives 10, and 300 gives 9 after integer division.
        requestParams.append(MainController.getInstance().getUpdateScreen().screenHeight() / 32);
        RequestTask requestThread = new RequestTask(13, requestParams
                .toString(), url, MainController.getInstance().lastTimestamp);
        requestThread.setResponseHandler(dataListener);
        dataListener.handleResult(requestThread);
        requestThread.running = true;
        requestThread.start();
    }
	
    /**
     * User name and password are URL-encoded when possible, and any exception falls back to the
     * raw value. params is appended unchanged at the end, so it must carry its own "&" separators.
     */
    public static void signInUser(DataListener dataListener, String uName, String uPassword, String params) {
        MainController.openLink("/signInUser");
        String url = baseUrl + "/user/user-signin.action";
        
         StringBuffer requestParams = new StringBuffer();
         String tempUserName = uName;
         String tempUserPassword = uPassword;
         try {
             tempUserName = UrlEncoder.encode(uName, "utf-8");

         } catch (Exception e) {
         }

         try {
             tempUserPassword = UrlEncoder.encode(uPassword, "utf-8");
         } catch (Exception e) {
         }
         requestParams.append("&uname=");
         requestParams.append(tempUserName);
         requestParams.append("&pass=");
         requestParams.append(tempUserPassword);
         requestParams.append(params);        
        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
        RequestTask requestThread = new RequestTask(44, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
        requestThread.setResponseHandler(dataListener);
        dataListener.handleResult(requestThread);
        requestThread.running = true;
        requestThread.start();
    }

	/**
	 * The lookup type index goes as stype and the user's value as svalue, appended without
	 * encoding, under job code 44.
	 */
	public static void requestForgetPassword(DataListener dataListener, int degreeIndex, String userDegree) {
		MainController.openLink("/ForgetPassword");
		String url = baseUrl + "/user/user-forgot-password.action";
		StringBuffer requestParams = new StringBuffer();		
		requestParams.append("&stype=");
		requestParams.append(degreeIndex);
		requestParams.append("&svalue=");
		requestParams.append(userDegree);
		RequestTask requestThread = new RequestTask(44, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();		
	}

	/**
	 * tres is always sent; rType is added only when result is non-null.
	 */
	public static void requestCountriesList(DataListener dataListener, String teamRes, String result) {
		MainController.openLink("/CountriesList");
        StringBuffer requestParams = new StringBuffer();
        requestParams.append("&tres=");
        requestParams.append(teamRes);
        if(result!=null) {
            requestParams.append("&rType=");
            requestParams.append(result);
        }
		String url = baseUrl + "/international-teams.action";
		RequestTask requestThread = new RequestTask(5, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();				
	}

	/**
	 * Match pulse for matchIndex. It does not refresh lastTimestamp.
	 */
	public static void requestMatchPulse(DataListener dataListener, int matchIndex) {
		MainController.openLink("/MatchPulse");
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("&mi=");
		requestParams.append(matchIndex);
		String url = baseUrl + "/live/match-pulse.action";
		RequestTask requestThread = new RequestTask(5, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();			
	}

	/**
	 * mi is the caller's string, but the over count comes from the alarm-config entry for the
	 * selected match. A missing entry, or overs that do not parse as an integer (for example
	 * "19.4"), yields -1, while "20" yields 20.
	 */
	public static void requestShareMatchAlert(DataListener dataListener, String sv) {
		MainController.openLink("/FB-ShareMatchAlert");		
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("&mi=");
		requestParams.append(sv);
		requestParams.append("&alc=");
		
		int count = -1;
		MatchData data = (MatchData)MainController.getInstance().getAlarmConfig().matchesById.get(Integer.toString(MatchesScreen.selectedMatchId));
		if(data!=null){
			try{
				count = Integer.parseInt(data.overs);
			}catch(Exception e){
				count = -1;
			}
		}
		requestParams.append(count);
		String url = baseUrl + "/fb/share-match-alert-image.action";
		RequestTask requestThread = new RequestTask(5, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.setResponseHandler(dataListener);
		dataListener.handleResult(requestThread);
		requestThread.running = true;
		requestThread.start();					
	}

	/**
	 * Clears isLoading; prid is sent only when non-null, so a null prid sends an empty parameter
	 * string.
	 */
	public static void requestIccRankingType(DataListener dataListener, String prid) {
		MainController.openLink("/ICCRankingType");
		MainController.getInstance().isLoading = false;		
		StringBuffer requestParams = new StringBuffer();		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		if(prid!=null){
			requestParams.append("&prid=");
			requestParams.append(prid);
		}
	    String url = baseUrl + "/rank-type.action";
	    RequestTask requestThread = new RequestTask(5, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
	    requestThread.setResponseHandler(dataListener);
	    dataListener.handleResult(requestThread);
	    requestThread.running = true;
	    requestThread.start();						
	}

	/**
	 * Either filter may be null and is then left out; prid is appended before rt.
	 */
	public static void requestTeamOrPlayerRanking(DataListener dataListener, String rt, String prid) {
		MainController.openLink("/TeamOrPlayerRanking");
		MainController.getInstance().isLoading = false;		
		StringBuffer requestParams = new StringBuffer();		
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
		if(prid!=null){
			requestParams.append("&prid=");
			requestParams.append(prid);
		}
		if(rt!=null){
			requestParams.append("&rt=");
			requestParams.append(rt);
		}
	    String url = baseUrl + "/icc-ranking.action";
	    RequestTask requestThread = new RequestTask(5, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
	    requestThread.setResponseHandler(dataListener);
	    dataListener.handleResult(requestThread);
	    requestThread.running = true;
	    requestThread.start();							
	}

	
	/**
	 * The caller's StringBuffer is appended to in place, so reusing one buffer across calls would
	 * accumulate repeated pn keys.
	 */
	public static void requestLoadExtendedProfile(DataListener dataListener, 
			StringBuffer requestParams, String pn) {
		MainController.openLink("/LoadExtendedProfile");
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
	    requestParams.append("&pn=");
	    requestParams.append(pn);
	    String url = baseUrl + "/user/load-user-extended-profile.action";
	    RequestTask requestThread = new RequestTask(5, requestParams.toString(), url, MainController.getInstance().lastTimestamp);
	    requestThread.setResponseHandler(dataListener);
	    dataListener.handleResult(requestThread);
	    requestThread.running = true;
	    requestThread.start(); 	    		
	}

	/**
	 * Same endpoint as requestLoadExtendedProfile, with save added. The caller's buffer is also
	 * modified in place here.
	 */
	public static void requestUpdateExtendedProfile(DataListener dataListener,
		StringBuffer requestParams, String pn, String save) {
		MainController.openLink("/UpdateExtendedProfile");
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
	    requestParams.append("&pn=");
	    requestParams.append(pn);
	    requestParams.append("&save=");
	    requestParams.append(save);
		String url = baseUrl + "/user/load-user-extended-profile.action";
	    RequestTask requestThread = new RequestTask(5, requestParams
	        .toString(), url, MainController.getInstance().lastTimestamp);
	    requestThread.setResponseHandler(dataListener);
	    dataListener.handleResult(requestThread);
	    requestThread.running = true;
	    requestThread.start();		
	}

	/**
	 * Sets isLoading true and fixes startDelay at 30000. No handler is attached, and the stored
	 * timestamp is reused.
	 */
	public static void requestExtendedProfileQuiz(String newGIQReq, String giqid,
			long delay) {
		MainController.openLink("/ExtendedProfileQuiz");
		MainController.getInstance().isLoading = true;
		StringBuffer requestParams = new StringBuffer();
		requestParams.append("newGIQReq=");
		requestParams.append(newGIQReq);
		requestParams.append("&giqid=");
		requestParams.append(giqid);
		String url = baseUrl + "/quiz/general-info-quiz.action";
		RequestTask requestThread = new RequestTask(24, requestParams
				.toString(), url, MainController.getInstance().lastTimestamp);
		requestThread.startDelay = 30000;
		requestThread.running = true;
		requestThread.start();		
	}

	/**
	 * Adds qid, giqid and newGIQReq to the caller's buffer in place before sending it under job
	 * code 5.
	 */
	public static void requestExtendedProfileQuizReply(DataListener dataListener, String qid, String giqid,
		String newGIQReq, StringBuffer requestParams) {
		MainController.openLink("/ExtendedProfileQuizReply");
		MainController.getInstance().lastTimestamp = System.currentTimeMillis();
	    requestParams.append("&qid=");
	    requestParams.append(qid);
	    requestParams.append("&giqid=");
	    requestParams.append(giqid);
	    requestParams.append("&newGIQReq=");
	    requestParams.append(newGIQReq);
	    String url = baseUrl + "/quiz/general-info-quiz-reply.action";
	    RequestTask requestThread = new RequestTask(5, requestParams
	        .toString(), url, MainController.getInstance().lastTimestamp);
	    requestThread.setResponseHandler(dataListener);
	    dataListener.handleResult(requestThread);
	    requestThread.running = true;
	    requestThread.start();				
	}

	/**
	 * Runs synchronously on the calling thread: the preferences object posts the flag version and
	 * a fixed "20_14" resolution, and loads the reply. Any exception is printed and swallowed.
	 */
	public static void updateTeamFlags() {
		MainController.openLink("/TeamFlagsUpdate");
	    StringBuffer requestParams = new StringBuffer();
	    requestParams.append("&flagsv=");
	    requestParams.append(MainController.getInstance().stringTable.get(23));
	    requestParams.append("&tres=");
	    requestParams.append("20_14");
		String url = baseUrl + "/download/update-teams-flags.action";		
		try {
			MainController.getInstance().getPreferences().loadData(MainController.getInstance().getPreferences().openPost(url, requestParams.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	/**
	 * Reports on the selected match with mi as the only parameter, under job code 5.
	 */
	public static void sendMatchStatus(DataListener dataListener) {
		MainController.openLink("/SendMatchStatus");
        MainController.getInstance().lastTimestamp = System.currentTimeMillis();
	    StringBuffer requestParams = new StringBuffer();
		String url = baseUrl + "/live/send-match-status.action";		
	    requestParams.append("&mi=");
	    requestParams.append(MatchesScreen.selectedMatchId);
	    RequestTask requestThread = new RequestTask(5, requestParams
		        .toString(), url, MainController.getInstance().lastTimestamp);
	    requestThread.setResponseHandler(dataListener);
	    dataListener.handleResult(requestThread);
	    requestThread.running = true;
	    requestThread.start();						
	}
}
