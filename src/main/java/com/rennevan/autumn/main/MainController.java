/*
 * Holds the one shared controller, created through getInstance, that owns the application's
 * screens, caches, record stores, fonts and commands, building most of them lazily on first
 * request. Navigation goes through canvas.showScreen, with pushScreen and popScreen keeping a back
 * stack of BaseScreen objects. showScreen picks an image screen from the static currentState and
 * asks ApiRequests for content with a "width_height" size key. Shared drawing helpers paint menus,
 * tabs, scroll bars and text fields, and cache measurements and tiled images in fields that later
 * getters read. showStartup, showMainMenu and handleLoginResult drive startup, the periodic
 * refresh timer, sign-in follow-ups and favourite-match alarm records.
 */
package com.rennevan.autumn.main;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.TextUtil;
import unnamed.ImageHolder;
import unnamed.TimeZoneSettings;
import unnamed.ScorecardScreen;
import unnamed.NotificationsScreen;
import unnamed.LiveMatchScreen;
import unnamed.ArchiveScreen;
import unnamed.ItemCache;
import unnamed.MessageScreen;
import unnamed.ApiRequests;
import unnamed.AdView;
import unnamed.PlayerProfileScreen;
import unnamed.SearchScreen;
import unnamed.ErrorScreen;
import unnamed.ScheduleSettingsScreen;
import unnamed.LeaderBoardScreen;
import unnamed.VideoScreen;
import unnamed.GameCanvas;
import unnamed.StatsScreen;
import unnamed.AlertScreen;
import unnamed.ChartScreen;
import unnamed.StringTable;
import unnamed.ProfileScreen;
import unnamed.PlayerScreen;
import unnamed.TeamScreen;
import unnamed.OverScreen;
import unnamed.InningsScreen;
import unnamed.BaseScreen;
import unnamed.LoginScreen;
import unnamed.MatchesScreen;
import unnamed.Animator;
import unnamed.ImageStore;
import unnamed.ResultScreen;
import unnamed.FlurryAgent;
import unnamed.ChoiceScreen;
import unnamed.SquadScreen;
import unnamed.NoticeScreen;
import unnamed.AppCommand;
import unnamed.CommentsReplyScreen;
import unnamed.Logger;
import unnamed.TournamentResultsScreen;
import unnamed.SplashScreen;
import unnamed.ProfileScreen2;
import unnamed.HighlightsScreen;
import unnamed.HelpScreen;
import unnamed.ProgressScreen;
import unnamed.SeriesScreen;
import unnamed.CountryWiseScreen;
import unnamed.TeamRankingCanvas;
import unnamed.ResultsCanvas;
import unnamed.InfoHolder;
import unnamed.LoginScreen2;
import unnamed.TextScreen;
import unnamed.RecentMatchesScreen;
import unnamed.SignInScreen;
import unnamed.MenuItem2;
import unnamed.ImageCache;
import unnamed.MatchPulseScreen;
import unnamed.CommentaryScreen;
import unnamed.ShareScreen;
import unnamed.SplashView;
import unnamed.ScoreSummary;
import unnamed.ReplyScreen;
import unnamed.RecordStorage2;
import unnamed.MessageStrings;
import unnamed.TeamStatsScreen;
import unnamed.PlayerStatsScreen;
import unnamed.CommentListScreen;
import unnamed.KeySetupCanvas;
import unnamed.MenuListScreen;
import unnamed.RequestTask;
import unnamed.Callbacks;
import unnamed.ResultListScreen;
import unnamed.CommentScreen;
import unnamed.ExitScreen;
import unnamed.SplitResult;
import unnamed.CurrentScreen;
import unnamed.CalendarScreen;
import unnamed.Fonts;
import unnamed.DeviceUtil;
import unnamed.Preferences;
import unnamed.ResourceLoader;
import unnamed.ProfileView;
import unnamed.MainMenu;

public final class MainController {
    /**
     * Vertical shift used by drawSplash to lift the centred background and by getPanelTop to turn
     * the last menu top into a panel top.
     */
    public static int yOffset = 30;
    public String sortOrder = "N";
    public String title;
    public int selectedIndex = -1;
    public int pageIndex = 1;

    /**
     * Selects the branch taken by showScreen; any value without its own case, including the
     * initial -1, falls to the default image screen.
     */
    public static int currentState = -1;
    public int lastTab = -1;
    public static int padding = 5;

    /**
     * Back stack for popScreen; it is static but is only created in the constructor, which
     * getInstance runs once.
     */
    private static Vector screenStack;
    public String userName;
    public String loginEmail = "";
    public String loginPassword = "";
    public String errorMessage;
    /**
     * Stored as text; getRefreshSeconds passes it through String.valueOf, so a null set here comes
     * back as the string "null".
     */
    private String refreshSeconds = "30";
    public BaseScreen currentScreen = null;
    public Display display = null;
    public GameCanvas canvas = null;
    public MainMidlet midlet = null;
    public MainMenu menuModel = null;
    public ImageCache imageCache = null;
    public StringTable stringTable = null;
    private MessageStrings settingsStore = null;
    public SplashScreen networkTask = null;
    public KeySetupCanvas keySetupCanvas = null;
    public LiveMatchScreen matchScreen = null;
    private AdView logScreen = null;
    private ExitScreen exitScreen = null;
    public MatchesScreen alarmConfig = null;
    public RecentMatchesScreen scheduleScreen = null;
    public TournamentResultsScreen taskRunner = null;
    public CalendarScreen warnScreen = null;
    public PlayerStatsScreen playerStatsScreen = null;
    public ScorecardScreen scoreScreen = null;
    public TeamStatsScreen teamStatsScreen = null;
    public ResultsCanvas scoreCardScreen = null;
    public PlayerProfileScreen scoreboardScreen = null;
    public ArchiveScreen archiveScreen = null;
    public SquadScreen squadScreen = null;
    public AlertScreen settingsState = null;
    public StatsScreen statsScreen = null;
    public CommentListScreen commentListScreen = null;
    public ProfileScreen2 favoritesScreen = null;
    public LoginScreen loginForm = null;
    public SignInScreen signInScreen = null;
    public SignInScreen facebookLoginForm = null;
    public ShareScreen shareScreen = null;
    private RecordStorage2 recordStorage = null;
    public ImageHolder imageHolder = null;
    private ImageStore imageStore;
    public DeviceUtil updateScreen;
    public MessageScreen menuScreen;
    public NotificationsScreen splashScreen;
    private Callbacks screenCache;
    public CommentaryScreen popupScreen = null;
    private NoticeScreen noticeScreen = null;
    public ResultScreen resultScreen = null;
    public CurrentScreen recentScreen = null;
    public ScoreSummary scoreSummary = null;
    public ScheduleSettingsScreen commentScreen = null;
    public MenuListScreen menuListScreen = null;
    public TimeZoneSettings listScreen = null;
    public HighlightsScreen highlightsScreen = null;
    public InningsScreen inningsScreen = null;
    public CountryWiseScreen matchListScreen = null;
    private SplashView splashView = null;
    public ChoiceScreen recordScreen = null;
    public ProfileScreen profileScreen = null;
    public LeaderBoardScreen newsScreen = null;
    public SeriesScreen seriesScreen = null;
    private ProgressScreen progressScreen = null;
    public ReplyScreen replyScreen = null;
    public OverScreen overScreen = null;
    public ResourceLoader resourceLoader = null;
    public ItemCache itemCache = null;
    public TeamRankingCanvas favoritesStore = null;
    public ProfileView shareDialog = null;
    public VideoScreen videoScreen = null;
    public TextScreen textScreen = null;
    public CommentScreen homeScreen = null;
    public CommentsReplyScreen configStore = null;
    public SearchScreen searchScreen = null;
    private LoginScreen2 loginScreen = null;
    public TeamScreen teamScreen = null;
    private ErrorScreen errorScreen = null;
    private ResultListScreen signInScreen2 = null;
    private HelpScreen helpScreen = null;
    public PlayerScreen playerScreen = null;
    private ChartScreen chartScreen = null;
    private Preferences preferences = null;
    private Logger logger = null;
    /**
     * The Animator is stopped on every popScreen so it does not keep running for the screen being
     * left.
     */
    public Timer timer = new Timer();
    public Animator ticker = new Animator();
    /**
     * Built on the first getTeamIndex call and kept for the life of the controller.
     */
    private Hashtable teamCodes = null;
    public int retryCount = 0;
    public int errorCount = 0;
    /**
     * Starts at -1 so code reading it can tell that no timestamp has been recorded yet.
     */
    public long lastTimestamp = -1L;
    public boolean isLoading = false;
    public boolean started = false;
    public boolean hasNetwork = false;
    public boolean isPaused = false;
    public static boolean isDataLoaded = false;
    /**
     * Set only while flashScreen runs its repaint loop, so other code can check whether that loop
     * is in progress.
     */
    public static boolean isRepainting = false;
    public String pathSeparator = "/";
    public int navDepth = 0;
    /**
     * Declared before the static initializer, so its null default is already in place when that
     * block calls getInstance and is not reset afterwards.
     */
    private static MainController instance = null;
    public static String fallbackUrl = null;
    public boolean isDemo = false;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean debugMode = false;
    public static boolean isSimulator = false;
    /**
     * Passed to the platform by exitApp just before the midlet exits.
     */
    public static String pendingUrl = "";
    public String brandCode = "5";
    /**
     * The remaining flags and nextScreen are set elsewhere and read by handleLoginResult to decide
     * where to go once sign-in finishes.
     */
    public boolean needsReload = false;
    private Font boldFont = null;
    private Font smallFont = null;
    public int menuMode = 0;
    public boolean isVisible = true;
    public boolean stateChanged = false;
    /**
     * Menu id that resumePendingAction uses to tell a poll reply from a quiz reply.
     */
    public int currentMenuId = 0;
    public BaseScreen nextScreen = null;
    public boolean fromSettings = false;
    public final AppCommand visitCommand = new AppCommand("Visit");
    public final AppCommand closeCommand = new AppCommand("Close");
    public final AppCommand yesCommand = new AppCommand("Yes");
    public final AppCommand noCommand = new AppCommand("No");
    public final AppCommand selectCommand = new AppCommand("Select");
    public final AppCommand signInCommand = new AppCommand("Sign In");
    /**
     * This command shares the label "Select" with selectCommand, and the second "Reply" and
     * "Update" commands do the same, so handlers have to tell them apart by object identity.
     */
    public final AppCommand confirmSelectCommand = new AppCommand("Select");
    public final AppCommand backCommand = new AppCommand("Back");
    public final AppCommand commentsCommand = new AppCommand("Comments");
    public final AppCommand exitCommand = new AppCommand("Exit");
    public final AppCommand cancelCommand = new AppCommand("Cancel");
    public final AppCommand replyCommand = new AppCommand("Reply");
    public final AppCommand replyPostCommand = new AppCommand("Reply");
    public final AppCommand menuCommand = new AppCommand("Menu");
    public final AppCommand okCommand = new AppCommand("Ok");
    public final AppCommand shareCommand = new AppCommand("Share");
    public final AppCommand updateCommand = new AppCommand("Update");
    public final AppCommand updateAllCommand = new AppCommand("Update");
    public final AppCommand saveCommand = new AppCommand("Save");
    public final AppCommand downloadCommand = new AppCommand("Download");
    public final AppCommand nextCommand = new AppCommand("Next");
    public final AppCommand gotoCommand = new AppCommand("GoTo");
    public final AppCommand sendCommand = new AppCommand("Send");
    /**
     * These commands are blank finals that the constructor assigns.
     */
    public final AppCommand wagonWheelCommand;
    public final AppCommand registerCommand;
    public final AppCommand highlightsCommand;
    public final AppCommand dateWiseCommand;
    public final AppCommand seriesWiseCommand;
    public final AppCommand squadsCommand;
    public final AppCommand skipCommand;
    public final AppCommand restoreCommand;
    public MatchPulseScreen webViewScreen;
    public ItemCache secondaryItemCache;
    /**
     * Height of the bold menu font, fixed once when the class is initialised.
     */
    public static final int fontHeight;
    /**
     * Created on demand by startRefreshTimer; a second timer separate from the public timer field.
     */
    private Timer pollTimer = null;
    private TimerTask refreshTask = null;
    /**
     * The four menu measurements are written by drawMenuBox and drawMenuTree and read back by the
     * getters after a draw; they describe the last box drawn.
     */
    private int menuRowHeight = 0;
    private int menuBoxHeight = 0;
    private int menuMaxTextWidth = 0;
    private int menuTopY = 0;
    /**
     * Tiled scroll-bar images cached by drawTiledBackground until clearScrollImages drops them.
     */
    private Image blankImageH = null;
    private Image blankImageV = null;

    static {
        // Class initialisation creates the singleton here, so the fonts exist before any other
        // code reads fontHeight.
        getInstance().getSmallFont().getHeight();
        fontHeight = getInstance().getBoldFont().getHeight();
    }

    /**
     * Private so getInstance is the only way to build the controller; it also creates the shared
     * back stack.
     */
    private MainController() {
        new AppCommand("View");
        wagonWheelCommand = new AppCommand("Wagon Wheel");
        registerCommand = new AppCommand("Register");
        highlightsCommand = new AppCommand("Highlights");
        dateWiseCommand = new AppCommand("Date Wise");
        seriesWiseCommand = new AppCommand("Series Wise");
        squadsCommand = new AppCommand("Squads");
        skipCommand = new AppCommand("Skip");
        restoreCommand = new AppCommand("Restore");
        screenStack = new Vector();
    }

    /**
     * Each getX below creates its object on the first call and returns that same object
     * afterwards; the private getters that take recreate build a new object whenever recreate is
     * true, replacing the one held.
     */
    public final CommentScreen getHomeScreen() {
        if (homeScreen == null) {
            homeScreen = new CommentScreen();
        }
        return homeScreen;
    }

    public final CommentsReplyScreen getConfigStore() {
        if (configStore == null) {
            configStore = new CommentsReplyScreen();
        }
        return configStore;
    }

    /**
     * showScreen calls this with true to get a fresh screen and set its title, then with false to
     * reuse that same object for the request.
     */
    private SearchScreen getSearchScreen(boolean recreate) {
        if (searchScreen == null || recreate) {
            searchScreen = new SearchScreen();
        }
        return searchScreen;
    }

    private LoginScreen2 getLoginScreen(boolean recreate) {
        if (loginScreen == null || recreate) {
            loginScreen = new LoginScreen2();
        }
        return loginScreen;
    }

    private TeamScreen getTeamScreen(boolean recreate) {
        if (teamScreen == null || recreate) {
            teamScreen = new TeamScreen();
        }
        return teamScreen;
    }

    /**
     * Public, unlike the other recreate getters; popScreen also clears the field so the next call
     * builds a new screen.
     */
    public final ErrorScreen getErrorScreen(boolean recreate) {
        if (errorScreen == null || recreate) {
            errorScreen = new ErrorScreen();
        }
        return errorScreen;
    }

    private ResultListScreen getSignInScreen2(boolean recreate) {
        if (signInScreen2 == null || recreate) {
            signInScreen2 = new ResultListScreen();
        }
        return signInScreen2;
    }

    private HelpScreen getHelpScreen(boolean recreate) {
        if (helpScreen == null || recreate) {
            helpScreen = new HelpScreen();
        }
        return helpScreen;
    }

    private PlayerScreen getPlayerScreen(boolean recreate) {
        if (playerScreen == null || recreate) {
            playerScreen = new PlayerScreen();
        }
        return playerScreen;
    }

    private ChartScreen getChartScreen(boolean recreate) {
        if (chartScreen == null || recreate) {
            chartScreen = new ChartScreen();
        }
        return chartScreen;
    }

    public final Logger getLogger() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }

    public final Callbacks getScreenCache() {
        if (screenCache == null) {
            screenCache = new Callbacks();
        }
        return screenCache;
    }

    public final ScheduleSettingsScreen getCommentScreen() {
        if (commentScreen == null) {
            commentScreen = new ScheduleSettingsScreen();
        }
        return commentScreen;
    }

    public final TeamRankingCanvas getFavoritesStore() {
        if (favoritesStore == null) {
            favoritesStore = new TeamRankingCanvas();
        }
        return favoritesStore;
    }

    public final ItemCache getItemCache() {
        if (itemCache == null) {
            itemCache = new ItemCache();
        }
        return itemCache;
    }

    public final ProfileView getShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ProfileView();
        }
        return shareDialog;
    }

    public final VideoScreen getVideoScreen() {
        if (videoScreen == null) {
            videoScreen = new VideoScreen();
        }
        return videoScreen;
    }

    public final ResourceLoader getResourceLoader() {
        if (resourceLoader == null) {
            resourceLoader = new ResourceLoader();
        }
        return resourceLoader;
    }

    public final ProfileScreen getProfileScreen() {
        if (profileScreen == null) {
            profileScreen = new ProfileScreen();
        }
        return profileScreen;
    }

    public final OverScreen getOverScreen() {
        if (overScreen == null) {
            overScreen = new OverScreen();
        }
        return overScreen;
    }

    public final LeaderBoardScreen getNewsScreen() {
        if (newsScreen == null) {
            newsScreen = new LeaderBoardScreen();
        }
        return newsScreen;
    }

    public final ProgressScreen getProgressScreen() {
        if (progressScreen == null) {
            progressScreen = new ProgressScreen();
        }
        return progressScreen;
    }

    public final CountryWiseScreen getMatchListScreen() {
        if (matchListScreen == null) {
            matchListScreen = new CountryWiseScreen();
        }
        return matchListScreen;
    }

    public final InningsScreen getInningsScreen() {
        if (inningsScreen == null) {
            inningsScreen = new InningsScreen();
        }
        return inningsScreen;
    }

    public final ChoiceScreen getRecordScreen() {
        if (recordScreen == null) {
            recordScreen = new ChoiceScreen();
        }
        return recordScreen;
    }

    public final HighlightsScreen getHighlightsScreen() {
        if (highlightsScreen == null) {
            highlightsScreen = new HighlightsScreen();
        }
        return highlightsScreen;
    }

    public final SeriesScreen getSeriesScreen() {
        if (seriesScreen == null) {
            seriesScreen = new SeriesScreen();
        }
        return seriesScreen;
    }

    public final TimeZoneSettings getListScreen() {
        if (listScreen == null) {
            listScreen = new TimeZoneSettings();
        }
        return listScreen;
    }

    public final ReplyScreen getReplyScreen() {
        if (replyScreen == null) {
            replyScreen = new ReplyScreen();
        }
        return replyScreen;
    }

    public final ScoreSummary getScoreSummary() {
        if (scoreSummary == null) {
            scoreSummary = new ScoreSummary();
        }
        return scoreSummary;
    }

    public final CurrentScreen getRecentScreen() {
        if (recentScreen == null) {
            recentScreen = new CurrentScreen();
        }
        return recentScreen;
    }

    public final NoticeScreen getNoticeScreen() {
        if (noticeScreen == null) {
            noticeScreen = new NoticeScreen();
        }
        return noticeScreen;
    }

    public final CommentaryScreen getPopupScreen() {
        if (popupScreen == null) {
            popupScreen = new CommentaryScreen();
        }
        return popupScreen;
    }

    public final ImageHolder getImageHolder() {
        if (imageHolder == null) {
            imageHolder = new ImageHolder();
        }
        return imageHolder;
    }

    public final TextScreen getTextScreen() {
        if (textScreen == null) {
            textScreen = new TextScreen();
        }
        return textScreen;
    }

    /**
     * Lazy singleton; the first call runs the constructor, and with it every instance field
     * initializer (timers, commands).
     */
    public static MainController getInstance() {
        if (instance == null) {
            instance = new MainController();
        }
        return instance;
    }

    public final ImageCache getImageCache() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }

    public final CommentListScreen getCommentListScreen() {
        if (commentListScreen == null) {
            commentListScreen = new CommentListScreen();
        }
        return commentListScreen;
    }

    public final KeySetupCanvas getKeySetupCanvas() {
        if (keySetupCanvas == null) {
            keySetupCanvas = new KeySetupCanvas();
        }
        return keySetupCanvas;
    }

    public final SquadScreen getSquadScreen() {
        if (squadScreen == null) {
            squadScreen = new SquadScreen();
        }
        return squadScreen;
    }

    public final StatsScreen getStatsScreen() {
        if (statsScreen == null) {
            statsScreen = new StatsScreen();
        }
        return statsScreen;
    }

    public final RecordStorage2 getRecordStorage() {
        if (recordStorage == null) {
            recordStorage = new RecordStorage2();
        }
        return recordStorage;
    }

    public final CalendarScreen getWarnScreen() {
        if (warnScreen == null) {
            warnScreen = new CalendarScreen();
        }
        return warnScreen;
    }

    public final TeamStatsScreen getTeamStatsScreen() {
        if (teamStatsScreen == null) {
            teamStatsScreen = new TeamStatsScreen();
        }
        return teamStatsScreen;
    }

    public final SplashScreen getNetworkTask() {
        if (networkTask == null) {
            networkTask = new SplashScreen();
        }
        return networkTask;
    }

    public final ResultsCanvas getScoreCardScreen() {
        if (scoreCardScreen == null) {
            scoreCardScreen = new ResultsCanvas();
        }
        return scoreCardScreen;
    }

    public final LiveMatchScreen getMatchScreen() {
        if (matchScreen == null) {
            matchScreen = new LiveMatchScreen();
        }
        return matchScreen;
    }

    public final ExitScreen getExitScreen() {
        if (exitScreen == null) {
            exitScreen = new ExitScreen();
        }
        return exitScreen;
    }

    public final AdView getLogScreen() {
        if (logScreen == null) {
            logScreen = new AdView();
        }
        return logScreen;
    }

    public final MessageStrings getSettingsStore() {
        if (settingsStore == null) {
            settingsStore = new MessageStrings();
        }
        return settingsStore;
    }

    public final MatchesScreen getAlarmConfig() {
        if (alarmConfig == null) {
            alarmConfig = new MatchesScreen();
        }
        return alarmConfig;
    }

    public final RecentMatchesScreen getScheduleScreen() {
        if (scheduleScreen == null) {
            scheduleScreen = new RecentMatchesScreen();
        }
        return scheduleScreen;
    }

    public final MenuListScreen getMenuListScreen() {
        if (menuListScreen == null) {
            menuListScreen = new MenuListScreen();
        }
        return menuListScreen;
    }

    public final TournamentResultsScreen getTaskRunner() {
        if (taskRunner == null) {
            taskRunner = new TournamentResultsScreen();
        }
        return taskRunner;
    }

    public final PlayerStatsScreen getPlayerStatsScreen() {
        if (playerStatsScreen == null) {
            playerStatsScreen = new PlayerStatsScreen();
        }
        return playerStatsScreen;
    }

    public final ScorecardScreen getScoreScreen() {
        if (scoreScreen == null) {
            scoreScreen = new ScorecardScreen();
        }
        return scoreScreen;
    }

    public final PlayerProfileScreen getScoreboardScreen() {
        if (scoreboardScreen == null) {
            scoreboardScreen = new PlayerProfileScreen();
        }
        return scoreboardScreen;
    }

    public final ResultScreen getResultScreen() {
        if (resultScreen == null) {
            resultScreen = new ResultScreen();
        }
        return resultScreen;
    }

    public final ArchiveScreen getArchiveScreen() {
        if (archiveScreen == null) {
            archiveScreen = new ArchiveScreen();
        }
        return archiveScreen;
    }

    public final AlertScreen getSettingsState() {
        if (settingsState == null) {
            settingsState = new AlertScreen();
        }
        return settingsState;
    }

    public final ProfileScreen2 getFavoritesScreen() {
        if (favoritesScreen == null) {
            favoritesScreen = new ProfileScreen2();
        }
        return favoritesScreen;
    }

    /**
     * Returns the LoginScreen held in loginForm, despite the getter's name.
     */
    public final LoginScreen getFixtureScreen() {
        if (loginForm == null) {
            loginForm = new LoginScreen();
        }
        return loginForm;
    }

    /**
     * Every call, not only the first, turns the shared static facebookMode on and reloads the
     * fields from loginEmail and loginPassword, with three input fields.
     */
    public final SignInScreen getFacebookLoginForm() {
        if (facebookLoginForm == null) {
            facebookLoginForm = new SignInScreen();
            facebookLoginForm.title = "Facebook Login";
        }
        // facebookMode is static and shared with the plain sign-in form, so whichever of the two
        // getters ran last decides the mode.
        SignInScreen.facebookMode = true;
        facebookLoginForm.setCredentials(loginEmail, loginPassword);
        SignInScreen.facebookMode = true;
        facebookLoginForm.fieldCount = 3;
        return facebookLoginForm;
    }

    public final SignInScreen getSignInScreen() {
        if (signInScreen == null) {
            signInScreen = new SignInScreen();
            signInScreen.title = "Login";
        }
        // Unlike the Facebook form, credentials come from string-table entries 3 and 8, and the
        // shared static mode is switched off.
        signInScreen.setCredentials(stringTable.getValue(3), stringTable.getValue(8));
        SignInScreen.facebookMode = false;
        return signInScreen;
    }

    public final ShareScreen getShareScreen() {
        if (shareScreen == null) {
            shareScreen = new ShareScreen();
        }
        return shareScreen;
    }

    public final DeviceUtil getUpdateScreen() {
        if (updateScreen == null) {
            updateScreen = new DeviceUtil();
        }
        return updateScreen;
    }

    public final MessageScreen getMenuScreen() {
        if (menuScreen == null) {
            menuScreen = new MessageScreen();
        }
        return menuScreen;
    }

    public final ImageStore getImageStore() {
        if (imageStore == null) {
            imageStore = new ImageStore();
        }
        return imageStore;
    }

    public final NotificationsScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new NotificationsScreen();
        }
        return splashScreen;
    }

    public final Preferences getPreferences() {
        if (preferences == null) {
            preferences = new Preferences();
        }
        return preferences;
    }

    public final MatchPulseScreen getWebViewScreen() {
        if (webViewScreen == null) {
            webViewScreen = new MatchPulseScreen();
        }
        return webViewScreen;
    }

    public final ItemCache getSecondaryItemCache() {
        if (secondaryItemCache == null) {
            secondaryItemCache = new ItemCache();
        }
        return secondaryItemCache;
    }

    /**
     * Any exception from the platform request is swallowed, so a failed open gives the caller no
     * signal.
     */
    public static void openUrl(String url) {
        try {
            MainMidlet.performPlatformRequest(url);
        } catch (Exception e) {
        }
    }

    /**
     * 64, 0 and 8 are the MIDP constants for a proportional face, plain style and small size.
     */
    public final Font getSmallFont() {
        if (smallFont == null) {
            smallFont = Font.getFont(64, 0, 8);
        }
        return smallFont;
    }

    /**
     * Same face and size as the small font, but with style 1, which is bold in MIDP.
     */
    public final Font getBoldFont() {
        if (boldFont == null) {
            boldFont = Font.getFont(64, 1, 8);
        }
        return boldFont;
    }

    // Repeats the action that was waiting for the user to sign in.
    public final void resumePendingAction() {
        // The two id groups choose between a poll reply and a quiz reply; ids 10 and 11 take their
        // value from the settings screen, and the others parse string-table entry 6, which throws
        // NumberFormatException if that entry is not a number.
        AlertScreen settings = getSettingsState();
        if (currentMenuId == 17 || currentMenuId == 10 || currentMenuId == 8) {
            canvas.inMenu = false;
            int id;
            if (currentMenuId == 10) {
                id = settings.savedValue;
            } else {
                id = Integer.parseInt(stringTable.getValue(6));
            }
            InfoHolder info = settings.getSelectedItem();
            // Sends the reply for the currently selected settings item, with string-table entry 2
            // as the third argument.
            ApiRequests.sendPollReply(info.key, id, stringTable.getValue(2));
        } else if (currentMenuId == 16 || currentMenuId == 11 || currentMenuId == 15) {
            int id;
            if (currentMenuId == 11) {
                id = settings.pendingValue;
            } else {
                id = Integer.parseInt(stringTable.getValue(6));
            }
            InfoHolder info = settings.getSelectedItem();
            ApiRequests.sendQuizReply(info.key, id, stringTable.getValue(2));
            // In this branch the menu flag is cleared only after the reply request, while the poll
            // branch clears it before the request.
            canvas.inMenu = false;
        }
    }

    /**
     * Shows the menu model, fires the one-time hidden-application request, starts polling when a
     * user or token is stored, and finally puts the canvas on the display.
     */
    public final void showMainMenu() {
        if (menuModel == null) {
            menuModel = new MainMenu();
        }
        canvas.showScreen(menuModel, 0);
        // The midlet's isMenuLoaded flag makes this request happen only once per run, however
        // often the menu is shown again.
        if (!midlet.isMenuLoaded) {
            midlet.isMenuLoaded = true;
            ApiRequests.requestApplicationHidden(menuModel);
        }
        String user = stringTable.getValue(3);
        String token = stringTable.getValue(35);
        // Either a stored user name (entry 3) or a token (entry 35) is enough to start the refresh
        // timer.
        if (!TextUtil.isEmpty(user) || !TextUtil.isEmpty(token)) {
            startRefreshTimer();
        }
        display.setCurrent(canvas);
    }

    /**
     * Fills the fixed screenWidth by screenHeight area, then centres the background on the real
     * canvas and lifts it by yOffset; for example, a 240x320 canvas with a 100x80 image gives x 70
     * and y 120 - 30 = 90.
     */
    public static void drawSplash(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        Image image = getInstance().getImageCache().getBackground();
        graphics.drawImage(image, (getInstance().canvas.getWidth() - image.getWidth()) / 2,
                (getInstance().canvas.getHeight() - image.getHeight()) / 2 - yOffset, 0);
    }

    /**
     * Only clears the fixed screenWidth by screenHeight area to a flat colour; it draws no image.
     */
    public static void drawBackground(Graphics graphics) {
        graphics.setColor(15396341);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    // Starts the 30 second refresh task once.
    public final void startRefreshTimer() {
        // Safe to call repeatedly: the timer and the task are each created once, so later calls
        // neither reschedule nor add a second task.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new RefreshTask(this);
            // First run after 30 seconds, then every 30 seconds, whatever refreshSeconds holds.
            pollTimer.schedule(refreshTask, 30000L, 30000L);
        }
    }

    /**
     * Masking replaces each character with '*', and the focused field gets a '|' caret; for
     * example "abc", masked and focused, draws as "***|".
     */
    public final void drawMaskedField(Graphics graphics, int x, int y, int width, String text, int focusIndex, int fieldIndex, boolean masked) {
        if (masked) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                buffer.append("*");
            }
            text = buffer.toString();
        }
        if (focusIndex == fieldIndex) {
            text = new StringBuffer().append(text).append("|").toString();
        }
        // The clip is one impact-font line plus 5 pixels tall, so long text is cut off at the
        // field width; it is reset to the full canvas afterwards so later drawing is not clipped.
        graphics.setClip(x, y, width, Fonts.getImpactFont().getHeight() + 5);
        (Fonts.current = Fonts.getTextFont()).setStyle(0);
        TextUtil.drawString(text, x + 3, y + 3, graphics);
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Like drawMaskedField without masking or caret; the clip width is right minus margin, and the
     * height uses the menu font.
     */
    public final void drawLabel(Graphics graphics, int x, int y, int margin, String text, int right) {
        graphics.setClip(x, y, right - margin, Fonts.getMenuFont().getHeight() + 5);
        (Fonts.current = Fonts.getTextFont()).setStyle(0);
        TextUtil.drawString(text, x + 3, y + 3, graphics);
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public final String getRefreshSeconds() {
        return String.valueOf(refreshSeconds);
    }

    public final void setRefreshSeconds(String seconds) {
        refreshSeconds = seconds;
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Marks the live match screen active before showing it and requesting the scorecard for the
     * match held in MatchesScreen.selectedMatchId.
     */
    public final void showScorecard() {
        getMatchScreen().active = true;
        canvas.showScreen(getMatchScreen(), 0);
        ApiRequests.requestLiveScoreCard(getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
    }

    /**
     * Clearing the scroller and flagging a redraw makes the commentary screen start fresh instead
     * of keeping the previous scroll state.
     */
    public final void showCommentary() {
        getPopupScreen().needsRedraw = true;
        getPopupScreen().scroller = null;
        canvas.showScreen(getPopupScreen(), 0);
        ApiRequests.requestCommentary(getPopupScreen(), MatchesScreen.selectedMatchId, 3000);
    }

    /**
     * Call this before switching away, because it stores the current screen and not the one about
     * to be shown.
     */
    public final void pushScreen() {
        screenStack.addElement(currentScreen);
    }

    /**
     * With entries on the stack, the top one becomes current, is shown and is then removed; with
     * an empty stack, the app falls back to the main menu through resetScreen, which needs
     * menuModel to exist, and drops the error screen.
     */
    public final void popScreen() {
        ticker.stop();
        if (!screenStack.isEmpty() && screenStack.size() > 0) {
            currentScreen = (BaseScreen) screenStack.lastElement();
            canvas.showScreen(currentScreen, 0);
            screenStack.removeElement(screenStack.lastElement());
            return;
        }
        screenStack.removeAllElements();
        currentScreen = null;
        resetScreen();
        errorScreen = null;
    }

    // Opens the image screen that matches the current state.
    public final void showScreen(int index, int tag, BaseScreen screen, String title) {
        // The screen argument is only remembered as currentScreen for pushScreen; the screen
        // actually shown is chosen from currentState.
        this.currentScreen = screen;
        switch (currentState) {
            case 1:
                showDefaultImage(index, tag, title);
                return;
            case 2:
                // Each case recreates its target screen, sets the title and requests content with
                // a fixed "width_height" size key such as "170_150".
                getLoginScreen(true).title = title;
                ApiRequests.requestSeriesTab(getLoginScreen(false), index, tag, "", 0, 0);
                return;
            case 3:
                getSearchScreen(true).title = title;
                ApiRequests.requestSeriesTab(getSearchScreen(false), index, tag, "32_32", 0, 0);
                return;
            case 4:
                getTeamScreen(true).title = title;
                ApiRequests.requestSeriesTab(getTeamScreen(false), index, tag, "170_150", 0, 0);
                return;
            case 5: {
                getSignInScreen2(true).title = title;
                // Size is derived from font heights; for example, a text font of 16 and a menu
                // font of 14 give a height of 50 and a width of 46, which become "50_46" after the
                // swap below.
                int height = Fonts.getTextFont().getHeight() + Fonts.getMenuFont().getHeight() + 20;
                int width = 2 * Fonts.getTextFont().getHeight() + Fonts.getMenuFont().getHeight();
                // On a short canvas, where half its height is below the box height, the box is
                // shrunk to a third of its height and half its width.
                if (canvas.getHeight() / 2 < height) {
                    height /= 3;
                    width /= 2;
                }
                // The swap makes sure the first number in the key is never smaller than the
                // second.
                if (width < height) {
                    int swap = height;
                    height = width;
                    width = swap;
                }
                ApiRequests.requestSeriesTab(getSignInScreen2(false), index, tag,
                        new StringBuffer().append(width).append("_").append(height).toString(), 0, 0);
                return;
            }
            case 6: {
                getHelpScreen(true).title = title;
                // Half the canvas width by a third of its height; on 240x320 this gives 120 by 106
                // and so "120_106", and the swap only triggers on narrow, tall canvases.
                int width = canvas.getWidth() / 2;
                int height = canvas.getHeight() / 3;
                if (width < height) {
                    int swap = width;
                    width = height;
                    height = swap;
                }
                ApiRequests.requestSeriesTab(getHelpScreen(false), index, tag,
                        new StringBuffer().append(width).append("_").append(height).toString(), 0, 0);
                return;
            }
            case 7:
                getPlayerScreen(true).title = title;
                ApiRequests.requestSeriesTab(getPlayerScreen(false), index, tag, "28_17", 0, 0);
                return;
            case 19:
                getChartScreen(true).title = title;
                // The chart is the only case that sets a current index first and passes 1 and a
                // computed page size instead of two zeros.
                getChartScreen(false).setCurrentIndex(index);
                ApiRequests.requestSeriesTab(getChartScreen(false), index, tag, ChartScreen.getCellSizeKey(), 1, getChartScreen(false).computePageSize());
                return;
            default:
                showDefaultImage(index, tag, title);
                return;
        }
    }

    /**
     * Forces garbage collection before building a new error screen, so the old one's memory can be
     * reclaimed first, then requests with size key "31_27".
     */
    private void showDefaultImage(int index, int tag, String title) {
        System.gc();
        Runtime.getRuntime().gc();
        getErrorScreen(true).title = title;
        ApiRequests.requestSeriesTab(getErrorScreen(false), index, tag, "31_27", 0, 0);
    }

    /**
     * Same value that drawMenuBox and drawMenuTree use to fill the selected row.
     */
    public final int getHighlightColor() {
        return 3889560;
    }

    public final String getDeviceModel() {
        // Uses the "model" application property when it is present and non-empty, falls back to
        // the microedition.platform system property, and uses "Unknown" if both are missing.
        String model = midlet.getAppProperty("model");
        if (model == null || model.length() <= 0) {
            model = System.getProperty("microedition.platform");
        }
        if (model == null) {
            model = "Unknown";
        }
        return model;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    // Maps a team code to its flag index; unknown codes get 26.
    public final int getTeamIndex(String teamCode) {
        // Every lookup, including one with an unknown code, is first passed to the preferences
        // object.
        getPreferences().remember(teamCode);
        if (teamCodes == null) {
            teamCodes = new Hashtable();
            // Codes are case-sensitive; index 26 is never assigned in the table, so the fallback
            // below cannot clash with a known team, for example "KKR" gives 23 and "XYZ" gives 26.
            teamCodes.put("Pak", new Integer(0));
            teamCodes.put("Aus", new Integer(1));
            teamCodes.put("Eng", new Integer(2));
            teamCodes.put("WI", new Integer(3));
            teamCodes.put("Ind", new Integer(4));
            teamCodes.put("RSA", new Integer(5));
            teamCodes.put("Ban", new Integer(6));
            teamCodes.put("NZ", new Integer(7));
            teamCodes.put("Zim", new Integer(8));
            teamCodes.put("SL", new Integer(9));
            teamCodes.put("Ken", new Integer(10));
            teamCodes.put("Ned", new Integer(11));
            teamCodes.put("Ber", new Integer(12));
            teamCodes.put("Ire", new Integer(13));
            teamCodes.put("Can", new Integer(14));
            teamCodes.put("HK", new Integer(15));
            teamCodes.put("Sco", new Integer(16));
            teamCodes.put("UAE", new Integer(17));
            teamCodes.put("RCB", new Integer(18));
            teamCodes.put("CSK", new Integer(19));
            teamCodes.put("DD", new Integer(20));
            teamCodes.put("DC", new Integer(21));
            teamCodes.put("KXIP", new Integer(22));
            teamCodes.put("KKR", new Integer(23));
            teamCodes.put("MI", new Integer(24));
            teamCodes.put("RR", new Integer(25));
            teamCodes.put("TT", new Integer(27));
            teamCodes.put("HYD", new Integer(28));
            teamCodes.put("VIC", new Integer(29));
            teamCodes.put("COB", new Integer(30));
            teamCodes.put("WYB", new Integer(31));
            teamCodes.put("SOM", new Integer(32));
            teamCodes.put("NSW", new Integer(33));
            teamCodes.put("OTG", new Integer(34));
            teamCodes.put("EAG", new Integer(35));
            teamCodes.put("SUS", new Integer(36));
            teamCodes.put("AFG", new Integer(37));
            teamCodes.put("LION", new Integer(38));
            teamCodes.put("SAR", new Integer(39));
            teamCodes.put("GUY", new Integer(40));
            teamCodes.put("CEN", new Integer(41));
            teamCodes.put("WAR", new Integer(42));
            teamCodes.put("PUNE", new Integer(43));
            teamCodes.put("KOC", new Integer(44));
        }
        Object value = teamCodes.get(teamCode);
        int index;
        if (value != null) {
            index = ((Integer) value).intValue();
        } else {
            index = 26;
        }
        return index;
    }

    /**
     * Draws a tab made of three parts: the left cap image, a middle strip of the given width, and
     * the cap mirrored at the right end; the selected and plain branches differ only in which
     * images they use.
     */
    public final void drawCarousel(Graphics graphics, int width, int x, int y, int index, int selectedIndex) {
        if (index == selectedIndex) {
            graphics.drawImage(getImageCache().getSelectedTab(), x, y, 0);
            // Clipping to the requested width trims the strip, which is always as wide as the
            // canvas, down to the tab body.
            graphics.setClip(x + getImageCache().getSelectedTab().getWidth(), y, width, getImageCache().getSelectedTab().getHeight());
            ImageCache cache = getImageCache();
            int canvasWidth = canvas.getWidth();
            if (cache.selectedTabStrip == null) {
                // The strip is built once by cropping the cap's last pixel column and repeating it
                // across the canvas width, then cached in the ImageCache for later calls.
                Image slice = Image.createImage(cache.getSelectedTab(), cache.getSelectedTab().getWidth() - 1, 0, 1, cache.getSelectedTab().getHeight(), 0);
                cache.selectedTabStrip = Image.createImage(canvasWidth, slice.getHeight());
                Graphics stripGraphics = cache.selectedTabStrip.getGraphics();
                for (int column = 0; column < canvasWidth; column++) {
                    stripGraphics.drawImage(slice, column, 0, 0);
                }
            }
            graphics.drawImage(cache.selectedTabStrip, x + getImageCache().getSelectedTab().getWidth(), y, 0);
            graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            // Transform 2 is the MIDP mirror transform, which flips the left cap horizontally to
            // form the right end at x + width + cap width.
            graphics.drawRegion(getImageCache().getSelectedTab(), 0, 0, getImageCache().getSelectedTab().getWidth(), getImageCache().getSelectedTab().getHeight(), 2,
                    x + width + getImageCache().getSelectedTab().getWidth(), y, 0);
            return;
        }
        graphics.drawImage(getImageCache().getTab(), x, y, 0);
        graphics.setClip(x + getImageCache().getTab().getWidth(), y, width, getImageCache().getTab().getHeight());
        ImageCache cache = getImageCache();
        int canvasWidth = canvas.getWidth();
        if (cache.tabStrip == null) {
            // For the plain tab, the cropped column takes its height from the text-field image
            // rather than from the tab image.
            Image slice = Image.createImage(cache.getTab(), cache.getTab().getWidth() - 1, 0, 1, cache.getTextFieldLeft().getHeight(), 0);
            cache.tabStrip = Image.createImage(canvasWidth, slice.getHeight());
            Graphics stripGraphics = cache.tabStrip.getGraphics();
            for (int column = 0; column < canvasWidth; column++) {
                stripGraphics.drawImage(slice, column, 0, 0);
            }
        }
        graphics.drawImage(cache.tabStrip, x + getImageCache().getTab().getWidth(), y, 0);
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        graphics.drawRegion(getImageCache().getTab(), 0, 0, getImageCache().getTab().getWidth(), getImageCache().getTab().getHeight(), 2,
                x + width + getImageCache().getTab().getWidth(), y, 0);
    }

    /**
     * The box is anchored 27 pixels above the canvas bottom, with 15 pixels per row plus 10; for
     * example, 4 labels give a height of 70 and, on a 320-high canvas, a top of 223.
     */
    public final void drawMenuBox(Graphics graphics, String[] labels, int x, int selected) {
        int offset = 5;
        int maxWidth = 0;
        menuRowHeight = 15;
        int boxHeight = labels.length * 15 + 10;
        menuBoxHeight = boxHeight;
        for (int i = 0; i < labels.length; i++) {
            if (maxWidth < Fonts.getMenuFont().stringWidth(labels[i])) {
                maxWidth = Fonts.getMenuFont().stringWidth(labels[i]);
            }
        }
        menuMaxTextWidth = maxWidth;
        menuTopY = canvas.getHeight() - 27 - menuBoxHeight;
        // The box is always drawn at x 5, while the row highlight and text use the x argument.
        GameCanvas.drawButton(graphics, 5, menuTopY, maxWidth + 20, boxHeight, 15329764, true);
        (Fonts.current = Fonts.getMenuFont()).setStyle(1);
        for (int i = 0; i < labels.length; i++) {
            if (i == selected) {
                graphics.setColor(3889560);
                // The highlight starts 3 pixels above each text baseline offset and is 17 pixels
                // tall, covering the 15-pixel row with a little margin.
                graphics.fillRect(x + 8, canvas.getHeight() - 27 - boxHeight + offset - 3, maxWidth + 5, 17);
                Fonts.current.setStyle(1);
            } else {
                Fonts.current.setStyle(0);
            }
            TextUtil.drawString(labels[i], x + 10, canvas.getHeight() - 27 - boxHeight + offset, graphics);
            offset += 15;
        }
    }

    // Draws the menu and each open submenu to the right of its parent.
    public final void drawMenuTree(Graphics graphics, TextUtil menu, int x, int selected, int top) {
        // Each loop pass draws one menu level; when the selected item has an open submenu, the
        // next pass draws that submenu, so the measurement fields end up describing the deepest
        // level drawn.
        while (true) {
            // On the first pass this reads whatever font was current before the call; later passes
            // read the menu font set at the end of the previous pass.
            int lineHeight = Fonts.current.getHeight() << 1;
            int offset = 5;
            int maxWidth = 0;
            menuRowHeight = 15;
            MenuItem2[] items = menu.getItems();
            int boxHeight;
            menuBoxHeight = boxHeight = items.length * 15 + 10;
            for (int i = 0; i < items.length; i++) {
                if (maxWidth < Fonts.getMenuFont().stringWidth(items[i].getLabel())) {
                    maxWidth = Fonts.getMenuFont().stringWidth(items[i].getLabel());
                }
            }
            menuMaxTextWidth = maxWidth;
            this.menuTopY = top;
            GameCanvas.drawButton(graphics, x, top, maxWidth + 20, boxHeight, 15329764, true);
            (Fonts.current = Fonts.getMenuFont()).setStyle(1);
            for (int i = 0; i < items.length; i++) {
                if (i == selected) {
                    graphics.setColor(3889560);
                    graphics.fillRect(x + 8, top + offset - 3, maxWidth + 5, 17);
                    Fonts.current.setStyle(1);
                } else {
                    Fonts.current.setStyle(0);
                }
                TextUtil.drawString(items[i].getLabel(), x + 10, top + offset, graphics);
                // Flagged items get a small right-pointing triangle at the right edge of the text:
                // 5 pixels wide and 10 tall, centred on half of lineHeight within the row.
                if (items[i].isFlagged()) {
                    int lowerX = x + maxWidth - 5 - 1;
                    int lowerY = 6 + lineHeight / 2 + 5 + top + offset - 15;
                    int upperX = x + maxWidth - 5 - 1;
                    int upperY = 6 + lineHeight / 2 - 5 + top + offset - 15;
                    int tipX = x + maxWidth - 1;
                    int tipY = 6 + lineHeight / 2 + top + offset - 15;
                    graphics.setColor(16777215);
                    graphics.fillTriangle(lowerX, lowerY, upperX, upperY, tipX, tipY);
                }
                offset += 15;
            }
            // Drawing stops at the first level whose selected item has no submenu or a closed one.
            if (menu.getSelected().getSubmenu() == null || !menu.getSelected().getSubmenu().isOpen()) {
                return;
            }
            TextUtil submenu = menu.getSelected().getExtra();
            int submenuSelected = menu.getSelected().getExtra().selectedIndex;
            // The submenu is moved down to the parent's selected row (15 pixels per row) and
            // placed 15 pixels to the right of the parent's text width.
            top += menu.selectedIndex * 15;
            selected = submenuSelected;
            x = x + maxWidth + 15;
            menu = submenu;
        }
    }

    public final int getPanelTop() {
        // Based on the last menu drawn; for example, a top of 223 gives 223 - 30 + 2 = 195.
        return menuTopY - yOffset + 2;
    }

    public final int getMenuRowHeight() {
        return menuRowHeight;
    }

    public final int getMenuBoxHeight() {
        return menuBoxHeight;
    }

    public final int getMenuWidth() {
        return menuMaxTextWidth + 10;
    }

    // The tiled images are built once and reused until clearScrollImages() is called.
    public final void drawTiledBackground(Graphics graphics, int x, int y, int trackHeight, int thumbHeight, int thumbOffset) {
        if (blankImageV == null) {
            blankImageV = Image.createImage(getImageCache().getScrollTrack().getWidth(), trackHeight);
            Graphics trackGraphics = blankImageV.getGraphics();
            // The tile is drawn once per pixel row, so each image becomes a column of the
            // requested height.
            for (int row = 0; row < trackHeight; row++) {
                trackGraphics.drawImage(getImageCache().getScrollTrack(), 0, row, 0);
            }
        }
        graphics.drawImage(blankImageV, x, y, 0);
        if (blankImageH == null) {
            blankImageH = Image.createImage(getImageCache().getScrollButton().getWidth(), thumbHeight);
            Graphics thumbGraphics = blankImageH.getGraphics();
            for (int row = 0; row < thumbHeight; row++) {
                thumbGraphics.drawImage(getImageCache().getScrollButton(), 0, row, 0);
            }
        }
        // The thumb is placed relative to the bottom of its height plus the offset, so an offset
        // equal to thumbHeight lines it up with the track top.
        graphics.drawImage(blankImageH, x, y - thumbHeight + thumbOffset, 0);
    }

    public final void clearScrollImages() {
        blankImageH = null;
        blankImageV = null;
    }

    /**
     * Needs menuModel, created by showMainMenu; it clears the pending request URL, the pager and
     * the selection, and marks the app as not started before showing the menu.
     */
    public final void resetScreen() {
        RequestTask.currentUrl = null;
        canvas.setCommands(selectCommand, exitCommand, true);
        menuModel.pager = null;
        menuModel.resetSelection();
        started = false;
        canvas.showScreen(menuModel, 0);
    }

    public final String getPhoneNumber() {
        // MIDlet.getAppProperty returns null when the property is not defined, so callers may get
        // null here and from getVersion.
        return midlet.getAppProperty("phone");
    }

    public static String getBuildDate() {
        return "20-06-2012";
    }

    public static String getVendor() {
        return "acme";
    }

    public static String getDistributionChannel() {
        return "generic";
    }

    public final String getVersion() {
        return midlet.getAppProperty("MIDlet-Version");
    }

    public static String getDeviceGroup() {
        return "generic";
    }

    public final void exitApp() {
        try {
            // The finally block runs in every case, including after the return in the catch, so
            // the midlet always exits, after a screen flash when the request fails.
            MainMidlet.performPlatformRequest(pendingUrl);
        } catch (Exception e) {
            flashScreen();
            return;
        } finally {
            midlet.exit();
        }
    }

    // Returns the time stored in the first favourite match record, or "" if there is none.
    private String readNextAlarmTime() {
        // Empty result when the FavoriteMatches store has no records; otherwise the second
        // "_"-separated field of the first record, so "a_5000_b" gives "5000".
        String value = new String();
        if (!getRecordStorage().isEmpty("FavoriteMatches")) {
            int recordId = getRecordStorage().getRecordIds("FavoriteMatches")[0];
            byte[] data = getRecordStorage().readRecord("FavoriteMatches", recordId);
            SplitResult parts = TextUtil.parseFields(new String(data, 0, data.length), "_", false);
            value = parts.elementAt(1).toString();
        }
        return value;
    }

    public final boolean registerAlarm() {
        // The time comes from the first favourite-match record, is parsed before the try, and is
        // registered for the midlet class; the result is true only when registration succeeds.
        long alarmTime = Long.parseLong(readNextAlarmTime());
        try {
            PushRegistry.registerAlarm("com.rennevan.autumn.main.MainMidlet", alarmTime);
            Date date = new Date(alarmTime);
            Logger.getInstance();
            new StringBuffer().append("Alaram Time::").append(date.toString()).toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Shows the splash, then the first-run or main screen, and drops favourite match alarms that are already due.
    public final void showStartup() {
        try {
            // serviceRepaints forces the key-setup canvas to paint before the thread sleeps, so it
            // is visible for the full two seconds.
            display.setCurrent(getKeySetupCanvas());
            getKeySetupCanvas().repaint();
            getKeySetupCanvas().serviceRepaints();
            Thread.sleep(2000L);
            canvas.loadKeys();
            // An empty entry 21 leads to the splash view and then first-run setup; an empty entry
            // 22 is set to "1" so the progress screen in front of the list screen appears only
            // once.
            if (TextUtil.isEmpty(stringTable.getValue(21))) {
                if (splashView == null) {
                    splashView = new SplashView();
                }
                display.setCurrent(splashView);
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }
                if (TextUtil.isEmpty(stringTable.getValue(22))) {
                    stringTable.setValue("1", 22);
                    getProgressScreen().setSourceScreen(getListScreen());
                    canvas.showScreen(getProgressScreen(), 0);
                    display.setCurrent(canvas);
                } else {
                    canvas.showScreen(getListScreen(), 0);
                    display.setCurrent(canvas);
                }
            } else {
                showMainMenu();
            }
            display.setCurrent(canvas);
            getKeySetupCanvas().reset();
            boolean storeRemoved = false;
            // Due alarms are removed from the front: each pass checks the first record's time and
            // deletes that record if it is due, and the whole store is deleted once it is empty.
            if (!readNextAlarmTime().equals("")) {
                long now = new Date().getTime();
                int recordCount = 0;
                try {
                    // The record count is taken once before the loop, which caps the number of
                    // passes at the starting number of records.
                    recordCount = getRecordStorage().openStore("FavoriteMatches").getNumRecords();
                    RecordStorage2.closeStore(getRecordStorage().openStore("FavoriteMatches"));
                } catch (Exception e) {
                }
                for (int i = 0; i < recordCount; i++) {
                    if (now >= Long.parseLong(readNextAlarmTime())) {
                        int recordId = getRecordStorage().getRecordIds("FavoriteMatches")[0];
                        getRecordStorage().deleteRecord("FavoriteMatches", recordId);
                        if (getRecordStorage().isEmpty("FavoriteMatches")) {
                            getRecordStorage().deleteStore("FavoriteMatches");
                            storeRemoved = true;
                        }
                    }
                }
                // The sync thread starts only when records remain, that is, when the store was not
                // deleted.
                if (!storeRemoved) {
                    new SyncTask(this).start();
                }
            }
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
        }
    }

    public final void flashScreen() {
        // About one second of forced repaints, five of them 200 ms apart, with isRepainting set,
        // then a final normal repaint after the flag is cleared.
        isRepainting = true;
        canvas.setFullScreenMode(true);
        for (int i = 0; i < 5; i++) {
            canvas.refresh();
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
            }
        }
        isRepainting = false;
        canvas.refresh();
    }

    public final void handleLoginResult() {
        // stateChanged is cleared first, so each sign-in outcome is handled once; with a stored
        // user or token, the pending menu action is replayed before routing.
        if (stateChanged) {
            stateChanged = false;
            String user = getInstance().stringTable.getValue(3);
            String token = stringTable.getValue(35);
            if (!TextUtil.isEmpty(user) || !TextUtil.isEmpty(token)) {
                getSettingsState().alertType = currentMenuId;
                resumePendingAction();
            }
            // The destination depends on the type of nextScreen, and fromSettings picks the
            // settings-origin variant, which sets the previous screens to the alarm-config screen.
            if (nextScreen instanceof LiveMatchScreen) {
                showScorecard();
            } else if (nextScreen instanceof ChoiceScreen) {
                if (fromSettings) {
                    getRecordScreen().previous = getAlarmConfig();
                    getMatchScreen().active = true;
                    ApiRequests.requestLiveScoreCard(getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
                } else {
                    menuMode = 1;
                    getRecordScreen().previous = getMatchScreen();
                    ApiRequests.requestLiveScoreCard(getRecordScreen(), MatchesScreen.selectedMatchId, 3000L);
                    canvas.showScreen(getRecordScreen(), 0);
                }
            } else {
                if (!(nextScreen instanceof CommentaryScreen)) {
                    canvas.showScreen(getMatchListScreen(), 0);
                    return;
                }
                if (fromSettings) {
                    menuMode = 0;
                    getMatchScreen().active = true;
                    getPopupScreen().previousScreen = getAlarmConfig();
                    ApiRequests.requestLiveScoreCard(getMatchScreen(), MatchesScreen.selectedMatchId, 3000L);
                    canvas.showScreen(getPopupScreen(), 0);
                } else {
                    getRecordScreen().previous = getMatchScreen();
                    ApiRequests.requestCommentary(getPopupScreen(), MatchesScreen.selectedMatchId, 3000);
                    canvas.showScreen(getPopupScreen(), 0);
                }
            }
        } else if (!(getFacebookLoginForm().previousScreen instanceof LiveMatchScreen) && !getRecentScreen().isPublishToFacebook()) {
            resetScreen();
        }
    }

    public final void loadBrand() {
        // Reads through a new storage object instead of the shared one from getRecordStorage; with
        // no Brand record the code falls back to "5", otherwise it uses the first record's bytes
        // decoded with the platform default encoding.
        RecordStorage2 storage = new RecordStorage2();
        if (storage.isEmpty("Brand")) {
            brandCode = new String();
            brandCode = "5";
            return;
        }
        byte[] data = storage.readRecord("Brand", storage.getRecordIds("Brand")[0]);
        brandCode = new String(data);
    }

    /**
     * Must be called while the connection is still in its setup state; after that, HttpConnection
     * rejects these calls with an IOException, which is passed on to the caller.
     */
    public static void setRequestHeaders(HttpConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "application/octet-stream");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
        connection.setRequestProperty("bt", "generic");
    }

    /**
     * Only logs the given name as an analytics event; nothing is opened.
     */
    public static void openLink(String event) {
        FlurryAgent.logEvent(event);
    }
}
