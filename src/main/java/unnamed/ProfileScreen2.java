/*
 * Runs a two-tab profile form drawn on a MIDP canvas. The basic tab handles sign-up or profile
 * update. The extended tab shows fields that the server sends one page at a time. Each field is a
 * native LCDUI TextBox, List or date chooser: the canvas only paints the current value, FIRE or a
 * tap hands the display to that screen, and its OK command returns to the canvas. loadData sends a
 * reply down one of two paths by showExtended: extended pages are parsed and cached in two
 * hashtables keyed by page number, while basic replies go to onRegisterResponse, which copies the
 * accepted values into the controller's string table. Scroll state is measured on the first paint
 * after resetScroll and is then shared by key, drag and tap handling.
 */
package unnamed;

import com.rennevan.autumn.main.MainController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;

/**
 * As a data listener it receives the owning request task through handleResult and the reply stream
 * through loadData. As the command listener of every pop-up editor it is told when editing ends.
 */
public final class ProfileScreen2 extends BaseScreen implements DataListener, CommandListener
{
    /**
     * Choices for the state list, which is built only when the stored country in slot 11 matches
     * India. The saved state in slot 14 is compared with these by exact equals, and a value that
     * matches none selects index 0.
     */
    private String[]  states = {"Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar",
                                "Chhattisgarh", "Goa", "Gujarat", "Haryana", "Himachal Pradesh",
                                "Jammu and Kashmir", "Jharkhand", "Karnataka", "Kerala", "Madhya Pradesh",
                                "Maharashtra", "Manipur", "Meghalaya", "Mizoram", "Nagaland", "Orissa",
                                "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Tripura", "Uttarakhand", "Uttar Pradesh", "West Bengal", "Other"
    };
    private TextBox   nameBox    = null;
    private TextBox   ageBox    = null;
    private List      genderList    = null;
    private TextBox   phoneBox    = null;
    private TextBox   emailBox    = null;
    private TextBox   userNameBox    = null;
    private TextBox   passwordBox    = null;
    private TextBox   confirmBox = null;
    private List      stateList    = null;
    /**
     * Counts the basic-form rows: eight boxes, plus one for the state list, plus one more when
     * signing up. Selection runs from 0 up to and including this value. It is also the Pager total
     * for the basic tab and the upper clamp for tapped rows.
     */
    private int       fieldCount   = 0;
    /**
     * Request task of the exchange in flight. Its running flag decides whether an extended reply
     * may still change the screen. Registration replies, exceptions, cancel and basic Back set the
     * flag false and drop the reference.
     */
    private RequestTask owner = null;
    private String[]  genders  = {"Male", "Female"};
    private String    phoneNumber = null;
    /**
     * Highlighted row. On the basic tab, indices 0 to 9 map to the cases in editCurrentField. On
     * the extended tab it indexes the current page's screens, from 0 to pageCount - 1.
     */
    private int       selectedIndex   = 0;
    /**
     * Read by the constructor, so it must be set before the screen is built. When true it picks
     * the update title, tab label and update command and keeps the opt-in stored in slot 26. When
     * false it picks sign-up and adds the extra selectable row.
     */
    public  static boolean     isUpdate       = false;
    private String    marketingPrompt = "Use this information for marketing purposes:";
    private String    termsPrompt = "By submitting this form, I am granting my acceptance to the terms"
            + " and conditions listed on the Cricket Companion website";
    /**
     * Wrapped once in the constructor. paintBasicForm only walks the lines, stepping down by the
     * check image height for each one.
     */
    private String[]  termsLines  = null;
    private String[]  marketingLines = null;
    /**
     * Scroll state counted in rowHeight units. minScroll is how many rows fit on the screen,
     * maxScroll is how many the content needs, and scrollRange is their difference. scrollPos
     * starts at minScroll and moves between the two. A maxScroll of 0 marks the state as unset, so
     * the next paint measures all four again.
     */
    private int       maxScroll   = 0;
    private int       scrollPos   = 0;
    private int       minScroll   = 0;
    private int       scrollRange = 0;
    /**
     * Vertical gap added under each basic row. The row pitch is the tab image height plus this
     * value, both in painting and in tap hit-testing.
     */
    private int       rowGap      = 5;
    private Pager     scrollBar;
    /**
     * Left edge of the value column: the width of the "Password*: " label plus 25 px.
     * paintExtendedForm overwrites it with 10, and paintBasicForm sets it back on every paint.
     */
    private int       labelWidth  = Fonts.getTahomaBoldFont().stringWidth("Password*: ") + 25;
    private int       valueWidth  = this.getWidth() - this.labelWidth - 18;
    private int       rowHeight;
    /**
     * Rows that fit below an 84 px band, where one row is the tab image height plus rowGap. For
     * example, a 320 px screen with a 21 px tab image gives (320 - 84) / 26 = 9. Up and down key
     * handling compares selectedIndex with this before moving scrollPos.
     */
    private int       visibleRows = (this.getHeight() - 84) / (MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap);
    /**
     * Holds "Y" or "N" once toggled. It starts as "Y" for sign-up or as string-table slot 26 for
     * update. It decides which half of the check image is shown, and a successful reply writes it
     * back to slot 26.
     */
    private String    marketingOptIn = "";
    private TabMenu   tabMenu;
    /**
     * Marks which tab is active. It also decides how loadData parses a reply, so the tab switch
     * sets it before the extended request is sent.
     */
    private boolean   showExtended=false;
    /**
     * Set by Back on the extended tab. From then on every extended reply leaves the tab and
     * repeats Back on the basic path. Nothing here resets it.
     */
    private boolean   submitted;
    /**
     * currentPage and maxPage come from each extended reply, and applyMenuChoice changes
     * currentPage ahead of the reply. pageCount is the number of field records in the last reply
     * and sizes fieldValues, rowHeights and rowTops.
     */
    private int maxPage;
    private int   currentPage;
    private int     pageCount;
    /**
     * Entry highlighted in the page menu, and that menu's labels, rebuilt on every paint.
     * applyMenuChoice maps index 0 to Open, 1 to Next and 2 to Previous.
     */
    private int menuIndex;
    private String[]     menuItems;
    /**
     * One "&id=value" fragment per extended field. paintExtendedForm refreshes them, and Next,
     * Previous and Back join the non-null ones into the request body, so only values painted since
     * their last edit are sent.
     */
    private String[]   fieldValues;
    private SplitResult extendedFields;
    /**
     * Height of a single-line extended row. After the constructor it is also rowHeight, the unit
     * of every scroll step.
     */
    private static int       defaultRowHeight=40;
    /**
     * Null before any extended update. Next and Previous set it to "Y" and extended Back sets it
     * to "y", and loadData reads the reply layout according to it.
     */
    private String pendingAction;
    /**
     * Pixel shift used by the last render. It is zero when unscrolled and negative after scrolling
     * down; taps on the basic tab use it to turn a screen y back into a row.
     */
    private int     scrollOffset;
    /**
     * Page caches keyed by the page number as text. One holds ContentRecord entries and the other
     * holds the editor screen built for the record at the same position.
     */
    private Hashtable  fieldsByPage;
    private Hashtable  screensByPage;
    /**
     * Snapshot taken by applyMenuChoice just before a page request, so cancel can roll back. A
     * pendingPage of -1 means no page navigation has happened on this screen yet.
     */
    private int pendingPage = -1;
    private Hashtable  savedFieldsByPage = null;
    private Hashtable  savedScreensByPage = null;
    /**
     * Screen y and height of each extended row from the last paint, with the scroll offset
     * included. onPointerPressed hit-tests extended taps against these.
     */
    private int[] rowHeights;
    private int[] rowTops;
    
    /**
     * Builds every basic-form editor, pre-fills each one from its string-table slot, and gives
     * each an OK command routed back to commandAction. fieldCount is counted up along the way.
     */
    public ProfileScreen2() {
        if (ProfileScreen2.isUpdate) {
            this.title = "My Profile";
        }
        else {
            this.title = "Sign up";
        }
        // Temporary value. The end of the constructor replaces it with defaultRowHeight, which is
        // the scroll unit actually used.
        this.rowHeight = 21 + this.rowGap;
        if (ProfileScreen2.isUpdate) {
            // On update the stored choice is kept. On sign-up the box starts checked.
            this.marketingOptIn = MainController.getInstance().stringTable.getValue(26);
        }
        else {
            this.marketingOptIn = "Y";
        }
        // Wrap width leaves the 10 px right margin and the 14 px left indent that paintBasicForm
        // uses for the prompt text.
        this.termsLines = TextUtil.wrapText(this.termsPrompt, Fonts.getTahomaFont(), this.getWidth() - 10 - 14);
        this.marketingLines = TextUtil.wrapText(this.marketingPrompt, Fonts.getTahomaBoldFont(), this.getWidth() - 10 - 14);
        // Constraint 0 is TextField.ANY, with a 28-character limit. A null slot 10 leaves the box
        // empty.
        this.nameBox = new TextBox("Name:", "", 28, 0);
        final String value = MainController.getInstance().stringTable.getValue(10);
        if (value != null) {
            this.nameBox.setString(value);
        }
        this.nameBox.addCommand(new Command("OK", 4, 1));
        this.nameBox.setCommandListener(this);
        ++this.fieldCount;
        // Constraint 2 is TextField.NUMERIC and the box holds at most 3 characters. validateForm
        // later parses it as an integer.
        this.ageBox = new TextBox("Age:", "", 3, 2);
        final String value2 = MainController.getInstance().stringTable.getValue(12);
        if (value2 != null) {
            this.ageBox.setString(value2);
        }
        this.ageBox.addCommand(new Command("OK", 4, 1));
        this.ageBox.setCommandListener(this);
        ++this.fieldCount;
        // List type 1 is List.EXCLUSIVE. Any stored gender other than "Male" selects the second
        // entry, and an empty slot keeps the list's default selection.
        this.genderList = new List("Gender:", 1, this.genders, (Image[])null);
        final String value3 = MainController.getInstance().stringTable.getValue(13);
        if (!TextUtil.isEmpty(value3)) {
            if (value3.equals("Male")) {
                this.genderList.setSelectedIndex(0, true);
            }
            else {
                this.genderList.setSelectedIndex(1, true);
            }
        }
        this.genderList.addCommand(new Command("OK", 4, 1));
        this.genderList.setCommandListener(this);
        ++this.fieldCount;
        // Constraint 3 is TextField.PHONENUMBER. The value is locked to read-only only when slot 1
        // already holds a number at this point.
        this.phoneBox = new TextBox("Phone Number*:", "", 15, 3);
        final String value4 = MainController.getInstance().stringTable.getValue(1);
        if (!TextUtil.isEmpty(value4)) {
            this.phoneBox.setString(value4);
            // a stored phone number can no longer be edited
            this.phoneBox.setConstraints(131072);
        }
        this.phoneBox.addCommand(new Command("OK", 4, 1));
        this.phoneBox.setCommandListener(this);
        ++this.fieldCount;
        // Constraint 1 is TextField.EMAILADDR, with room for 50 characters.
        this.emailBox = new TextBox("Email Address*:", "", 50, 1);
        final String value5 = MainController.getInstance().stringTable.getValue(2);
        if (!TextUtil.isEmpty(value5)) {
            this.emailBox.setString(value5);
        }
        this.emailBox.addCommand(new Command("OK", 4, 1));
        this.emailBox.setCommandListener(this);
        ++this.fieldCount;
        // Like the phone number, a user name already stored in slot 3 becomes uneditable, so
        // editCurrentField skips it.
        this.userNameBox = new TextBox("User Name*:", "", 28, 0);
        final String value6 = MainController.getInstance().stringTable.getValue(3);
        if (!TextUtil.isEmpty(value6)) {
            this.userNameBox.setString(value6);
            this.userNameBox.setConstraints(131072);
        }
        this.userNameBox.addCommand(new Command("OK", 4, 1));
        this.userNameBox.setCommandListener(this);
        ++this.fieldCount;
        // When slot 1 is null, the phone number falls back to the MIDlet's "phone" application
        // property. A non-empty result is written back to slot 1 and into the box. A number taken
        // from the property stays editable, because the lock above was decided before this.
        this.phoneNumber = MainController.getInstance().stringTable.getValue(1);
        if (this.phoneNumber == null) {
            this.phoneNumber = MainController.getInstance().midlet.getAppProperty("phone");
        }
        if (!TextUtil.isEmpty(this.phoneNumber)) {
            MainController.getInstance().stringTable.setValue(this.phoneNumber, 1);
            this.phoneBox.setString(this.phoneNumber);
        }
        // Constraint 65536 is the TextField.PASSWORD flag on top of ANY, so the editor masks
        // input. paintBasicForm masks the value on the canvas too.
        this.passwordBox = new TextBox("Password*:", "", 20, 65536);
        final String value7 = MainController.getInstance().stringTable.getValue(8);
        if (value7 != null) {
            this.passwordBox.setString(value7);
        }
        this.passwordBox.addCommand(new Command("OK", 4, 1));
        this.passwordBox.setCommandListener(this);
        ++this.fieldCount;
        this.confirmBox = new TextBox("Confirm Password*:", "", 20, 65536);
        final String value8 = MainController.getInstance().stringTable.getValue(9);
        if (value8 != null) {
            this.confirmBox.setString(value8);
        }
        this.confirmBox.addCommand(new Command("OK", 4, 1));
        this.confirmBox.setCommandListener(this);
        ++this.fieldCount;
        // The state list exists only when slot 11 matches India. paintBasicForm and
        // editCurrentField test for the list before using it.
        final String value9 = MainController.getInstance().stringTable.getValue(11);
        if (value9 != null && TextUtil.matches(value9, "India")) {
            this.stateList = new List("State:", 1, this.states, (Image[])null);
            final String value10 = MainController.getInstance().stringTable.getValue(14);
            int selectedIndex = 0;
            for (int i = 0; i < this.states.length; ++i) {
                if (this.states[i].equals(value10)) {
                    selectedIndex = i;
                    break;
                }
            }
            this.stateList.setSelectedIndex(selectedIndex, true);
            this.stateList.addCommand(new Command("OK", 4, 1));
            this.stateList.setCommandListener(this);
            ++this.fieldCount;
        }
        // Adds one selectable row for sign-up, so selection can reach index 9 when there is no
        // state list.
        if (!ProfileScreen2.isUpdate) {
            ++this.fieldCount;
        }
        this.rowHeight = ProfileScreen2.defaultRowHeight;
        this.fieldsByPage = new Hashtable();
        this.screensByPage = new Hashtable();
    }
    
    /**
     * Keeps the task that carries the current request, so replies, cancel and Back can check or
     * clear its running flag.
     */
    public final void handleResult(final RequestTask owner) {
        this.owner = owner;
    }
    
    /**
     * Every pop-up editor has only an OK command, so any command means editing is finished. The
     * canvas is shown again, and the forced redraw reads the new value straight from the editor.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        this.needsRedraw = true;
        MainController.getInstance().display.setCurrent(this.getCanvas());
    }
    
    /**
     * Runs the checks in a fixed order. Only the first failure is reported, through the
     * settings-state message box, and the method then returns false.
     */
    private boolean validateForm() {
        boolean b = true;
        // Phone, email and name are required. Age, gender and state are never required, and an
        // empty user name is caught a little further down.
        if (this.phoneBox.getString().equals("") || this.emailBox.getString().equals("") || this.nameBox.getString().equals("")) {
            showFieldsRequiredError();
            b = false;
        }
        else if (this.phoneBox.getString().indexOf("#") > 0 || this.phoneBox.getString().indexOf("*") > 0) {
            // Reached when "#" or "*" appears after the first character. For example, "98#1" is
            // rejected here while "#981" gets past this test.
            MainController.getInstance().getSettingsState().showMessage(5, "Error", "Phone number is invalid.", true);
            b = false;
        }
        else if (this.emailBox.getString().indexOf("@") == -1 || this.emailBox.getString().substring(this.emailBox.getString().indexOf("@")).indexOf(".") == -1) {
            MainController.getInstance().getSettingsState().showMessage(5, "Error", "Email Address is invalid.", true);
            b = false;
        }
        else if (this.userNameBox.getString().trim().equals("")) {
            showFieldsRequiredError();
            b = false;
        }
        else if (this.userNameBox.getString().trim().length() < 3) {
            // Lengths are measured after trim. For example, "  ab " counts as 2 characters and is
            // too short.
            MainController.getInstance().getSettingsState().showMessage(5, "Error", "User Name is too short.", true);
            b = false;
        }
        else if (this.passwordBox.getString().trim().length() < 3) {
            MainController.getInstance().getSettingsState().showMessage(5, "Error", "Password is too short.", true);
            b = false;
        }
        else if (this.passwordBox.getString().trim().equals("") || this.confirmBox.getString().trim().equals("")) {
            showFieldsRequiredError();
            b = false;
        }
        else if (!this.passwordBox.getString().equals(this.confirmBox.getString())) {
            // The comparison is made on the untrimmed strings, so leading or trailing spaces must
            // match in both boxes.
            MainController.getInstance().getSettingsState().showMessage(5, "Error", "Passwords do not match.", true);
            b = false;
        }
        else if (!TextUtil.isEmpty(this.ageBox.getString()) && Integer.parseInt(this.ageBox.getString()) <= 0) {
            // An empty age passes. Otherwise the text must parse to a positive integer, so "0" is
            // rejected.
            MainController.getInstance().getSettingsState().showMessage(5, "Error", "Age is invalid.", true);
            b = false;
        }
        // Runs whatever the outcome, so an opt-in of "Y" reaches slot 26 even when the form is
        // rejected. "N" is stored only by onRegisterResponse after a successful reply.
        if (TextUtil.matches(this.marketingOptIn, "Y")) {
            MainController.getInstance().stringTable.setValue(this.marketingOptIn, 26);
        }
        return b;
    }
    
    /**
     * Sends a reply down one of two paths by tab: extended replies are parsed here, and
     * registration or basic-update replies go to onRegisterResponse. An IOException ends parsing
     * quietly, keeping whatever state was set before it.
     */
    public final void loadData(final InputStream inputStream) {
        if (this.showExtended) {
            final DataReader dataReader = new DataReader();
            try {
                // A page body is read when no action is pending or the action is "Y". Lowercase
                // "y" (Back) skips the page body and reads only the trailing int below.
                if (ProfileScreen2.this.pendingAction == null || TextUtil.matches(ProfileScreen2.this.pendingAction, "Y")) {
                    // A leading int of 1 means a page follows. Any other value is followed by a
                    // message type, a title and a text.
                    final int int1 = dataReader.readInt(inputStream);
                    if (int1 == 1) {
                        ProfileScreen2.this.currentPage = dataReader.readInt(inputStream);
                        ProfileScreen2.this.maxPage = dataReader.readInt(inputStream);
                        ProfileScreen2.this.pageCount = dataReader.readInt(inputStream);
                        // Each of the pageCount records is five strings: id, name, initial value
                        // (logo), type code (date) and "/"-separated options (venue). rowHeights
                        // and rowTops are sized to match and are filled in by paintExtendedForm.
                        ProfileScreen2.this.fieldValues = new String[ProfileScreen2.this.pageCount];
                        final SplitResult splitResult = new SplitResult();
                        final SplitResult splitResult2 = new SplitResult();
                        ProfileScreen2.this.rowHeights = new int[ProfileScreen2.this.pageCount];
                        ProfileScreen2.this.rowTops = new int[ProfileScreen2.this.pageCount];
                        // screen is declared outside the loop, so a type code not handled below
                        // adds the previous record's screen again, or null for the first record.
                        Screen screen = null;
                        for (int i = 0; i < ProfileScreen2.this.pageCount; ++i) {
                            final ContentRecord contentRecord = new ContentRecord();
                            contentRecord.id = dataReader.readString(inputStream);
                            contentRecord.name = dataReader.readString(inputStream);
                            contentRecord.logo = dataReader.readString(inputStream);
                            contentRecord.date = dataReader.readString(inputStream);
                            contentRecord.venue = dataReader.readString(inputStream);
                            splitResult.add(contentRecord);
                            final StringBuffer sb = new StringBuffer();
                            sb.append(contentRecord.id);
                            sb.append(" ");
                            sb.append(contentRecord.name);
                            sb.append(" ");
                            sb.append(contentRecord.logo);
                            sb.append(" ");
                            sb.append(contentRecord.date);
                            sb.append(" ");
                            sb.append(contentRecord.venue);
                            sb.toString();
                            // field type: "0"/"3" text, "1" number, "2" date, "4" choice list
                            if (!contentRecord.date.equals("0") && !contentRecord.date.equals("3")) {
                                // Type "1" is a numeric field: constraint 5 is TextField.DECIMAL,
                                // with at most 50 characters, pre-filled with the initial value.
                                if (contentRecord.date.equals("1")) {
                                    screen = new TextBox(contentRecord.name, contentRecord.logo, 50, 5);
                                    screen.addCommand(new Command("OK", 4, 1));
                                    screen.setCommandListener(ProfileScreen2.this);
                                }
                                else if (contentRecord.date.equals("2")) {
                                    // Mode 1 is DateField.DATE. The chooser keeps the server's
                                    // value as its tag until the user picks a date, and
                                    // paintExtendedForm then rebuilds the tag from the picked
                                    // date.
                                    final DateField dateField = new DateField("Date", 1);
                                    final DateChooser dateChooser = new DateChooser("Date");
                                    dateField.setItemCommandListener(dateChooser);
                                    dateChooser.setDateField(dateField);
                                    dateChooser.setTag(contentRecord.logo);
                                    (screen = dateChooser).addCommand(new Command("OK", 4, 1));
                                    screen.setCommandListener(ProfileScreen2.this);
                                }
                                else if (contentRecord.date.equals("4")) {
                                    // Options come from venue split on "/". For example, venue
                                    // "Yes/No" with initial value "No" selects index 1. The loop
                                    // does not stop at a match, so the last equal option wins.
                                    final String[] splitText = TextUtil.splitStrings(contentRecord.venue, "/");
                                    screen = new List(contentRecord.name, 1, splitText, (Image[])null);
                                    if (contentRecord.logo != null) {
                                        for (int j = 0; j < splitText.length; ++j) {
                                            if (contentRecord.logo.equals(splitText[j])) {
                                                ((List)screen).setSelectedIndex(j, true);
                                            }
                                        }
                                    }
                                    screen.addCommand(new Command("OK", 4, 1));
                                    screen.setCommandListener(ProfileScreen2.this);
                                }
                            }
                            else {
                                // Types "0" and "3" both get a 200-character free-text box. Only
                                // painting tells them apart.
                                screen = new TextBox(contentRecord.name, contentRecord.logo, 200, 0);
                                screen.addCommand(new Command("OK", 4, 1));
                                screen.setCommandListener(ProfileScreen2.this);
                            }
                            splitResult2.add(screen);
                        }
                        // Stored under the page number as text, for example "2". Loading the same
                        // page again replaces both entries.
                        ProfileScreen2.this.screensByPage.put("" + ProfileScreen2.this.currentPage, splitResult2);
                        ProfileScreen2.this.fieldsByPage.put("" + ProfileScreen2.this.currentPage, splitResult);
                        // After Back, the reply that carries the saved page leaves the extended
                        // tab and repeats Back. Since showExtended is now false, that Back takes
                        // the basic route out of the screen.
                        if (ProfileScreen2.this.submitted) {
                            ProfileScreen2.this.showExtended = false;
                            ProfileScreen2.this.onCommand(MainController.getInstance().backCommand);
                        }
                        // Only a request that is still running may change the screen. A
                        // currentPage beyond maxPage means the last page has been stored, so the
                        // controller resets, reports success and drops its cached login and
                        // favorites screens.
                        if (ProfileScreen2.this.owner != null && ProfileScreen2.this.owner.running) {
                            if (ProfileScreen2.this.currentPage <= ProfileScreen2.this.maxPage) {
                                MainController.getInstance().canvas.showScreen(ProfileScreen2.this, 0);
                                return;
                            }
                            MainController.getInstance().resetScreen();
                            MainController.getInstance().getSettingsState().showMessage(5, "Info", "Your data has been stored successfully.", true);
                            MainController.getInstance().loginForm = null;
                            MainController.getInstance().favoritesScreen = null;
                        }
                    }
                    else {
                        // Failure layout: message type, title and text, shown over this screen.
                        final int int2 = dataReader.readInt(inputStream);
                        final String string = dataReader.readString(inputStream);
                        final String string2 = dataReader.readString(inputStream);
                        MainController.getInstance().getSettingsState().showMessage(int2, string, string2, true);
                        MainController.getInstance().canvas.showScreen(ProfileScreen2.this, 0);
                    }
                }
                // Any request sent with an action leaves one more int after any page body. It is
                // read and discarded, and then the submitted flag decides between leaving the
                // screen and showing it again.
                if (ProfileScreen2.this.pendingAction != null) {
                    dataReader.readInt(inputStream);
                    if (ProfileScreen2.this.submitted) {
                        ProfileScreen2.this.showExtended = false;
                        ProfileScreen2.this.onCommand(MainController.getInstance().backCommand);
                        return;
                    }
                    if (ProfileScreen2.this.owner != null && ProfileScreen2.this.owner.running) {
                        MainController.getInstance().canvas.showScreen(ProfileScreen2.this, 0);
                    }
                }
            }
            catch (IOException ex) {}
        }
        else {
            this.onRegisterResponse(inputStream);
        }
    }
    
    /**
     * Parses the reply to a sign-up or basic update. A leading int of 1 means success. Only then
     * are the form values copied into the string table and the next screen chosen. Any other
     * status shows the server's message, and any exception unlocks the phone and user name boxes.
     */
    private void onRegisterResponse(final InputStream inputStream) {
        try {
            final DataReader dataReader = new DataReader();
            final int int1 = dataReader.readInt(inputStream);
            if (int1 == 1) {
                // A sign-up reply first carries a string that is stored in slot 0. Update replies
                // start straight with the message fields.
                if (!ProfileScreen2.isUpdate) {
                    final String string = dataReader.readString(inputStream);
                    MainController.getInstance().stringTable.setValue(string, 0);
                }
                final int int2 = dataReader.readInt(inputStream);
                final String string2 = dataReader.readString(inputStream);
                final String string3 = dataReader.readString(inputStream);
                // Values reach the string table only after the server accepts them. The password
                // is stored in both slot 8 and slot 9, which pre-fill the password and confirm
                // boxes next time.
                MainController.getInstance().stringTable.setValue(this.nameBox.getString(), 10);
                MainController.getInstance().stringTable.setValue(this.phoneBox.getString(), 1);
                MainController.getInstance().stringTable.setValue(this.emailBox.getString(), 2);
                MainController.getInstance().stringTable.setValue(this.userNameBox.getString(), 3);
                MainController.getInstance().stringTable.setValue(this.passwordBox.getString(), 8);
                MainController.getInstance().stringTable.setValue(this.passwordBox.getString(), 9);
                // Once accepted, the user name becomes read-only, so editCurrentField no longer
                // opens it.
                this.userNameBox.setConstraints(131072);
                if (this.ageBox != null) {
                    MainController.getInstance().stringTable.setValue(this.ageBox.getString(), 12);
                }
                if (this.genderList != null) {
                    MainController.getInstance().stringTable.setValue(this.genderList.getString(this.genderList.getSelectedIndex()), 13);
                }
                if (this.stateList != null && !TextUtil.isEmpty(this.stateList.getString(this.stateList.getSelectedIndex()))) {
                    MainController.getInstance().stringTable.setValue(this.stateList.getString(this.stateList.getSelectedIndex()), 14);
                }
                // Registration is marked done, and the request and network task are released
                // before the next screen is chosen.
                MainMidlet.isRegistered = true;
                if (this.owner != null) {
                    this.owner.running = false;
                    this.owner = null;
                }
                MainController.getInstance().getNetworkTask().cancel();
                MainController.getInstance().stringTable.setValue(this.marketingOptIn, 26);
                // Order of navigation: first a screen parked on the canvas; then a pending main
                // menu or comment screen, for which a suggestion request is sent with "&fb=N";
                // otherwise the update reset or the post-login flow.
                if (MainController.getInstance().canvas.pendingScreen != null) {
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().canvas.pendingScreen, 0);
                    showResult(int2, string2, string3);
                    MainController.getInstance().canvas.pendingScreen = null;
                }
                else if (CurrentScreen.pendingScreen instanceof MainMenu) {
                    // The suggestion's subject and details are read from the controller's recent
                    // screen after the menu is shown.
                    showResult(int2, string2, string3);
                    MainController.getInstance().canvas.showScreen(MainController.getInstance().menuModel, 0);
                    ApiRequests.sendSuggestion(MainController.getInstance().getRecentScreen(), MainController.getInstance().getRecentScreen().subjectBox.getString(), MainController.getInstance().getRecentScreen().detailsBox.getString(), "-1", "1", "&fb=N");
                }
                else if (CurrentScreen.pendingScreen instanceof CommentScreen || CurrentScreen.pendingScreen instanceof CommentsReplyScreen) {
                    // Here the pending comment screen itself is passed as the listener, along with
                    // the controller's selected and page indices as text.
                    showResult(int2, string2, string3);
                    ApiRequests.sendSuggestion((DataListener)CurrentScreen.pendingScreen, null, MainController.getInstance().getRecentScreen().detailsBox.getString(), Integer.toString(MainController.getInstance().selectedIndex), Integer.toString(MainController.getInstance().pageIndex), "&fb=N");
                }
                else {
                    // An update returns to the controller's reset screen. A sign-up runs the login
                    // result handling, with a canvas refresh on either side.
                    if (ProfileScreen2.isUpdate) {
                        showResult(int2, string2, string3);
                        MainController.getInstance().resetScreen();
                    }
                    else {
                        showResult(int2, string2, string3);
                        MainController.getInstance().canvas.refresh();
                        MainController.getInstance().handleLoginResult();
                        MainController.getInstance().canvas.refresh();
                    }
                }
                // Only a new sign-up starts the refresh timer.
                if (!ProfileScreen2.isUpdate) {
                    MainController.getInstance().startRefreshTimer();
                }
                MainController.getInstance().favoritesScreen = null;
                System.gc();
                Runtime.getRuntime().gc();
            }
            else {
                final int int2 = dataReader.readInt(inputStream);
                final String string2 = dataReader.readString(inputStream);
                final String string3 = dataReader.readString(inputStream);
                // Status 29 carries a count followed by that many labels. Each becomes an
                // InfoHolder keyed 1..n with the first selected. restoreCommand then requests a
                // profile by the chosen key, and confirmSelectCommand copies the chosen label into
                // the user name box.
                if (int2 == 29) {
                    final int int3 = dataReader.readInt(inputStream);
                    Vector vector = null;
                    for (int i = 0; i < int3; ++i) {
                        final InfoHolder infoHolder = new InfoHolder();
                        infoHolder.key = i + 1;
                        infoHolder.label = dataReader.readString(inputStream);
                        if (vector == null) {
                            vector = new Vector();
                        }
                        if (i == 0) {
                            infoHolder.selected = true;
                        }
                        vector.addElement(infoHolder);
                    }
                    MainController.getInstance().getSettingsState().setChoices(vector);
                    MainController.getInstance().canvas.showScreen(this, 0);
                }
                else if (int2 == 12) {
                    // Statuses 12 and 22 each carry one more string, stored in
                    // MainController.pendingUrl before the message is shown.
                    MainController.pendingUrl = dataReader.readString(inputStream);
                }
                else if (int2 == 22) {
                    MainController.pendingUrl = dataReader.readString(inputStream);
                }
                MainController.getInstance().getNetworkTask().cancel();
                // For status 29, the message is shown after this screen has been shown again with
                // the new choices.
                MainController.getInstance().getSettingsState().showMessage(int2, string2, string3, true);
                if (this.owner != null) {
                    this.owner.running = false;
                    this.owner = null;
                }
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
        catch (Exception ex) {
            // Any exception, including a short or malformed stream, releases the request. It also
            // clears both locked boxes and makes them editable again: constraint 3 restores
            // PHONENUMBER and 0 restores ANY.
            if (this.owner != null) {
                this.owner.running = false;
                this.owner = null;
            }
            MainController.getInstance().getNetworkTask().cancel();
            this.phoneBox.setString("");
            this.phoneBox.setConstraints(3);
            this.userNameBox.setString("");
            this.userNameBox.setConstraints(0);
        }
    }
    
    private static void showResult(final int n, final String s, final String s2) {
        MainController.getInstance().getSettingsState().showMessage(n, s, s2, true);
    }
    
    public final void cancel() {
        // Releases the request before deciding whether to leave the tab or roll back the page.
        if (this.owner != null) {
            this.owner.running = false;
            this.owner = null;
        }
        if (this.showExtended) {
            // With no page navigation since the tab opened, the request being cancelled is the
            // initial load, so the screen goes back to the basic tab.
            if (this.pendingPage == -1) {
                this.showExtended = false;
                this.selectedIndex = 0;
                this.tabMenu.selectPrevious();
                return;
            }
            // Next and Previous change currentPage before their reply arrives, so this restores
            // the page and caches saved by applyMenuChoice.
            this.currentPage = this.pendingPage;
            if (this.savedFieldsByPage != null) {
                this.fieldsByPage = this.savedFieldsByPage;
            }
            if (this.savedScreensByPage != null) {
                this.screensByPage = this.savedScreensByPage;
            }
        }
        // Not reached on the early return that leaves the extended tab.
        MainController.getInstance().lastTimestamp = 0L;
    }
    
    public final void refreshCommands() {
        // On the extended tab, started marks the page menu as open. While it is open the softkeys
        // are select and highlights. While it is closed they are cancel, which opens the menu, and
        // back.
        if (this.showExtended) {
            if (MainController.getInstance().started) {
                this.getCanvas().setCommands(MainController.getInstance().selectCommand, MainController.getInstance().highlightsCommand, true);
            }
            else {
                this.getCanvas().setCommands(MainController.getInstance().cancelCommand, MainController.getInstance().backCommand, true);
            }
        }
        else if (!ProfileScreen2.isUpdate) {
            this.getCanvas().setCommands(MainController.getInstance().registerCommand, MainController.getInstance().backCommand, true);
        }
        else {
            this.getCanvas().setCommands(MainController.getInstance().updateCommand, MainController.getInstance().backCommand, true);
        }
    }
    
    /**
     * Draws only the page menu overlay; the form itself comes from render. Page 1 gets Open/Next,
     * maxPage gets Open/Previous and other pages get all three, so a single page of one shows
     * Open/Next.
     */
    public final void paint(final Graphics graphics) {
        if (this.showExtended && MainController.getInstance().started) {
            if (this.currentPage == 1) {
                this.menuItems = new String[] { "Open", "Next" };
            }
            else if (this.currentPage == this.maxPage) {
                this.menuItems = new String[] { "Open", "Previous" };
            }
            else {
                this.menuItems = new String[] { "Open", "Next", "Previous" };
            }
            if (MainController.getInstance().started) {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().selectCommand, MainController.getInstance().highlightsCommand, true);
            }
            else {
                MainController.getInstance().canvas.setCommands(MainController.getInstance().cancelCommand, MainController.getInstance().backCommand, true);
            }
            MainController.getInstance().drawMenuBox(graphics, this.menuItems, this.getOffsetX(), this.menuIndex);
        }
    }
    
    protected final void onKeyPressed(final int n) {
        // While a canvas pop-up is up, keys go to the settings state instead of moving the form.
        if (this.getCanvas().inMenu) {
            MainController.getInstance().getSettingsState().handleKey(n);
            this.getCanvas().refresh();
            return;
        }
        switch (this.getCanvas().getGameAction(n)) {
            case Canvas.UP: {
                if (!this.showExtended) {
                    // On the basic tab the view scrolls only once the highlight is below
                    // visibleRows. For example, with visibleRows 9 and selection 10, UP lowers
                    // both scrollPos and the highlight. When scrollPos is already at minScroll,
                    // only the highlight moves.
                    if (this.scrollRange > 0 && this.scrollPos > this.minScroll) {
                        if (this.selectedIndex > this.visibleRows) {
                            --this.scrollPos;
                        }
                        if (this.selectedIndex > 0) {
                            --this.selectedIndex;
                            this.scrollBar.scrollUp();
                        }
                        this.needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                        return;
                    }
                    if (this.selectedIndex > 0) {
                        --this.selectedIndex;
                        this.scrollBar.scrollUp();
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                        return;
                    }
                    break;
                }
                else {
                    if (MainController.getInstance().started) {
                        // With the page menu open, UP and DOWN only move the highlighted menu
                        // entry, bounded by the current item count.
                        if (this.menuIndex > 0) {
                            --this.menuIndex;
                            this.needsRedraw = true;
                            this.getCanvas().refresh();
                            return;
                        }
                        break;
                    }
                    else {
                        // Extended pages use the opposite test: the view scrolls while the
                        // highlight is above visibleRows.
                        if (this.scrollRange > 0 && this.scrollPos > this.minScroll) {
                            if (this.selectedIndex < this.visibleRows) {
                                --this.scrollPos;
                            }
                            if (this.selectedIndex > 0) {
                                --this.selectedIndex;
                                this.scrollBar.scrollUp();
                            }
                            this.needsRedraw = true;
                            MainController.getInstance().canvas.refresh();
                            return;
                        }
                        if (this.selectedIndex > 0) {
                            --this.selectedIndex;
                            this.scrollBar.scrollUp();
                            this.needsRedraw = true;
                            this.getCanvas().refresh();
                            return;
                        }
                        break;
                    }
                }
            }
            case Canvas.DOWN: {
                if (!this.showExtended) {
                    if (this.scrollRange > 0 && this.scrollPos < this.maxScroll) {
                        if (this.selectedIndex > this.visibleRows) {
                            ++this.scrollPos;
                        }
                        // Selection may reach fieldCount itself. editCurrentField shows what
                        // indices 8 and 9 open.
                        if (this.selectedIndex < this.fieldCount) {
                            ++this.selectedIndex;
                            this.scrollBar.scrollDown();
                        }
                        this.needsRedraw = true;
                        MainController.getInstance().canvas.refresh();
                        return;
                    }
                    if (this.selectedIndex < this.fieldCount) {
                        ++this.selectedIndex;
                        this.scrollBar.scrollDown();
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                        return;
                    }
                    break;
                }
                else {
                    if (MainController.getInstance().started) {
                        if (this.menuIndex < this.menuItems.length - 1) {
                            ++this.menuIndex;
                            this.needsRedraw = true;
                            this.getCanvas().refresh();
                            return;
                        }
                        break;
                    }
                    else {
                        // Extended selection stops at the page's last field, pageCount - 1.
                        if (this.scrollRange > 0 && this.scrollPos < this.maxScroll) {
                            if (this.selectedIndex < this.visibleRows) {
                                ++this.scrollPos;
                            }
                            if (this.selectedIndex < this.pageCount - 1) {
                                ++this.selectedIndex;
                                this.scrollBar.scrollDown();
                            }
                            this.needsRedraw = true;
                            MainController.getInstance().canvas.refresh();
                            return;
                        }
                        if (this.selectedIndex < this.pageCount - 1) {
                            ++this.selectedIndex;
                            this.scrollBar.scrollDown();
                            this.needsRedraw = true;
                            this.getCanvas().refresh();
                            return;
                        }
                        break;
                    }
                }
            }
            case Canvas.LEFT: {
                // Goes back to the basic tab. Unlike the tab tap, this keeps the scroll values, so
                // the next basic paint reuses them instead of measuring again.
                if (this.showExtended) {
                    this.selectedIndex = 0;
                    this.showExtended = !this.showExtended;
                    this.tabMenu.selectPrevious();
                    this.needsRedraw = true;
                    this.getCanvas().refresh();
                    return;
                }
                break;
            }
            case Canvas.RIGHT: {
                // The extended tab opens only when slot 2, the stored email, is non-empty.
                // showExtended is set before page 1 is requested, so loadData parses the reply as
                // an extended page.
                if (!this.showExtended) {
                    this.resetScroll();
                    final String value = MainController.getInstance().stringTable.getValue(2);
                    if (TextUtil.isEmpty(value)) {
                        MainController.getInstance().getSettingsState().showMessage(5, "Info", "You are not registered with Cricket Companion. Please register first.", true);
                        return;
                    }
                    this.selectedIndex = 0;
                    this.showExtended = !this.showExtended;
                    this.tabMenu.selectNext();
                    ApiRequests.requestLoadExtendedProfile(MainController.getInstance().getFavoritesScreen(), new StringBuffer(), "1");
                    return;
                }
                break;
            }
            case Canvas.FIRE: {
                // With the page menu closed, FIRE opens the highlighted field's editor. With it
                // open, FIRE closes the menu and runs the highlighted entry.
                if (!MainController.getInstance().started) {
                    this.editCurrentField();
                    return;
                }
                MainController.getInstance().started = false;
                this.applyMenuChoice();
                break;
            }
        }
    }
    
    protected final void onKeyRepeated(final int n) {
    }
    
    private static void showFieldsRequiredError() {
        MainController.getInstance().getSettingsState().showMessage(5, "Error", "Fields with * are mandatory.", true);
    }
    
    /**
     * Dispatches softkey and pop-up commands by identity against the controller's shared command
     * objects. Commands that match none are ignored.
     */
    protected final void onCommand(final AppCommand command2) {
        if (command2 == MainController.getInstance().selectCommand) {
            if (this.showExtended && MainController.getInstance().started) {
                MainController.getInstance().started = false;
                this.applyMenuChoice();
            }
        }
        else if (command2 == MainController.getInstance().cancelCommand) {
            // On the extended tab, cancel first opens the page menu. A second cancel closes it and
            // runs the highlighted entry.
            if (this.showExtended) {
                if (!MainController.getInstance().started) {
                    MainController.getInstance().started = true;
                    this.getCanvas().refresh();
                }
                else {
                    MainController.getInstance().started = false;
                    this.applyMenuChoice();
                }
            }
        }
        else if (command2 == MainController.getInstance().backCommand) {
            // Saves the current page with the lowercase "y" action before leaving. For example,
            // fieldValues {"&5=Ann", null, "&7=Male"} are sent as "&5=Ann&7=Male". The reply then
            // finishes the exit through loadData.
            if (this.showExtended) {
                this.submitted = true;
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < this.fieldValues.length; ++i) {
                    if (this.fieldValues[i] != null) {
                        sb.append(this.fieldValues[i]);
                    }
                }
                this.selectedIndex = 0;
                this.resetScroll();
                this.pendingAction = "y";
                ApiRequests.requestUpdateExtendedProfile(this, sb, "" + this.currentPage, this.pendingAction);
                return;
            }
            // Slot 35 is copied into the controller's errorMessage. Unless both slot 3 and slot 35
            // hold values, the refreshed fixture screen is shown; otherwise the controller resets.
            final String value = MainController.getInstance().stringTable.getValue(3);
            final String value2 = MainController.getInstance().stringTable.getValue(35);
            MainController.getInstance().errorMessage = value2;
            if (TextUtil.isEmpty(value) || TextUtil.isEmpty(value2)) {
                MainController.getInstance().getFixtureScreen().refreshOptions();
                this.getCanvas().showScreen(MainController.getInstance().getFixtureScreen(), 0);
            }
            else {
                MainController.getInstance().resetScreen();
            }
            if (this.owner != null) {
                this.owner.running = false;
                this.owner = null;
            }
            MainController.getInstance().favoritesScreen = null;
            System.gc();
            Runtime.getRuntime().gc();
        }
        else if (command2 == MainController.getInstance().registerCommand) {
            // The state is read only when slot 11 equals "India" exactly. All values are collected
            // first, and the request goes out only if validateForm passes.
            String string = "";
            if (MainController.getInstance().stringTable.getValue(11) != null && MainController.getInstance().stringTable.getValue(11).equals("India")) {
                string = this.stateList.getString(this.stateList.getSelectedIndex());
            }
            final String string2 = this.phoneBox.getString();
            final String string3 = this.emailBox.getString();
            final String string4 = this.nameBox.getString();
            final String string5 = this.ageBox.getString();
            final String string6 = this.genderList.getString(this.genderList.getSelectedIndex());
            final String string7 = this.userNameBox.getString();
            final String string8 = this.passwordBox.getString();
            if (this.validateForm()) {
                MainController.getInstance().display.setCurrent(this.getCanvas());
                ApiRequests.registerUser(this, string2, string3, string4, string5, string6, string, string7, string8);
            }
        }
        else if (command2 == MainController.getInstance().okCommand) {
            // Closes the canvas pop-up and repaints the form under it.
            this.getCanvas().inMenu = false;
            this.needsRedraw = true;
            this.getCanvas().refresh();
        }
        else if (command2 == MainController.getInstance().updateAllCommand) {
            // This command ends the application.
            MainController.getInstance().exitApp();
        }
        else if (command2 == MainController.getInstance().updateCommand) {
            // Runs the same checks as sign-up but calls updateBasicProfile, whose argument order
            // starts with email instead of phone.
            String string9 = "";
            if (MainController.getInstance().stringTable.getValue(11) != null && MainController.getInstance().stringTable.getValue(11).equals("India")) {
                string9 = this.stateList.getString(this.stateList.getSelectedIndex());
            }
            final String string10 = this.emailBox.getString();
            final String string11 = this.nameBox.getString();
            final String string12 = this.phoneBox.getString();
            final String string13 = this.ageBox.getString();
            final String string14 = this.genderList.getString(this.genderList.getSelectedIndex());
            final String string15 = this.userNameBox.getString();
            final String string16 = this.passwordBox.getString();
            this.confirmBox.getString();
            if (this.validateForm()) {
                ApiRequests.updateBasicProfile(this, string10, string11, string12, string13, string14, string15, string16, string9);
            }
        }
        else if (command2 == MainController.getInstance().restoreCommand) {
            // Closes the pop-up and requests the profile for the key chosen from a status-29 list.
            // For example, the second label has key 2.
            this.getCanvas().inMenu = false;
            this.needsRedraw = true;
            this.getCanvas().refresh();
            ApiRequests.requestUserProfile(this, MainController.getInstance().getSettingsState().getSelectedItem().key);
        }
        else if (command2 == MainController.getInstance().confirmSelectCommand) {
            // Puts the label chosen from a status-29 list into the user name box.
            final InfoHolder selectedInfo = MainController.getInstance().getSettingsState().getSelectedItem();
            this.userNameBox.setString(selectedInfo.label);
            this.getCanvas().inMenu = false;
            this.needsRedraw = true;
            this.getCanvas().refresh();
        }
        else if (command2 == MainController.getInstance().highlightsCommand) {
            // Closes both the page menu and the canvas pop-up.
            MainController.getInstance().started = false;
            this.getCanvas().inMenu = false;
            this.needsRedraw = true;
            this.getCanvas().refresh();
            this.needsRedraw = true;
        }
    }
    
    /**
     * Runs the highlighted page-menu entry. Next and Previous send the current page's values and
     * ask for the neighbouring page. The menu highlight always returns to the first entry
     * afterward.
     */
    private void applyMenuChoice() {
        final StringBuffer sb = new StringBuffer();
        // On the last page the two-item menu is Open/Previous, so index 1 is bumped to 2 to keep
        // case 2 as Previous.
        if (this.menuIndex == 1 && this.menuItems[this.menuIndex].equals("Previous")) {
            ++this.menuIndex;
        }
        if (MainController.getInstance().started) {
            MainController.getInstance().started = false;
        }
        // Snapshot taken before any request, so cancel can restore the page number and caches.
        this.pendingPage = this.currentPage;
        this.savedFieldsByPage = this.fieldsByPage;
        this.savedScreensByPage = this.screensByPage;
        switch (this.menuIndex) {
            case 0: {
                this.editCurrentField();
                break;
            }
            case 1: {
                // The pre-increment both sends the next page number and changes currentPage
                // straight away. For example, from page 2 it sends "3", and currentPage is 3
                // before the reply arrives.
                for (int i = 0; i < this.fieldValues.length; ++i) {
                    if (this.fieldValues[i] != null) {
                        sb.append(this.fieldValues[i]);
                    }
                }
                this.selectedIndex = 0;
                this.resetScroll();
                this.pendingAction = "Y";
                ApiRequests.requestUpdateExtendedProfile(this, sb, "" + ++this.currentPage, this.pendingAction);
                break;
            }
            case 2: {
                // The page is lowered before sending, so the values of the page being left go out
                // with the number of the page asked for.
                --this.currentPage;
                for (int j = 0; j < this.fieldValues.length; ++j) {
                    if (this.fieldValues[j] != null) {
                        sb.append(this.fieldValues[j]);
                    }
                }
                this.pendingAction = "Y";
                this.selectedIndex = 0;
                this.resetScroll();
                ApiRequests.requestUpdateExtendedProfile(MainController.getInstance().getFavoritesScreen(), sb, "" + this.currentPage, this.pendingAction);
                break;
            }
        }
        this.menuIndex = 0;
    }
    
    /**
     * Zeroing maxScroll makes the next paint measure all four values again. Zeroing scrollPos and
     * minScroll also makes that paint's offset zero, so the content height is measured unscrolled.
     */
    private void resetScroll() {
        this.maxScroll = 0;
        this.scrollPos = 0;
        this.minScroll = 0;
        this.scrollRange = 0;
    }
    
    protected final Image render(final Graphics graphics) {
        // Repaints into the shared canvas image only when needsRedraw is set. Otherwise the last
        // image is returned unchanged.
        if (this.needsRedraw) {
            MainController.drawBackground(graphics);
            // Each scroll step moves the content up one rowHeight. For example, minScroll 8 and
            // scrollPos 10 give an offset of 40 * -2 = -80.
            this.scrollOffset = this.rowHeight * (this.minScroll - this.scrollPos);
            // Content starts below the 21 px tab strip plus 10 px of padding, shifted by the
            // scroll offset.
            final int n = 21 + this.scrollOffset + 5 + 5;
            // Clipped below the tab strip so that scrolled rows do not paint over the tabs.
            graphics.setClip(0, 21, this.getWidth(), this.getHeight());
            if (this.showExtended) {
                this.paintExtendedForm(graphics, n);
                // The scroll bar is created on the first render only, sized by the tab painted
                // then. Its arguments are the row total, the track (height - 25) and the track
                // split per row; for example, height 320 with 9 rows gives 295 and 32.
                if (this.scrollBar == null) {
                    this.scrollBar = new Pager(this.pageCount, this.getHeight() - 25, (this.getHeight() - 25) / this.pageCount);
                }
            }
            else {
                this.paintBasicForm(graphics, n);
                if (this.scrollBar == null) {
                    this.scrollBar = new Pager(this.fieldCount, this.getHeight() - 25, (this.getHeight() - 25) / this.fieldCount);
                }
            }
            // The bar is drawn as a strip 4 px wide at the right edge, only when the Pager reports
            // that it can scroll.
            if (this.scrollBar.scrollable) {
                MainController.getInstance().drawTiledBackground(graphics, this.getWidth() - 4, 0, this.scrollBar.trackLength, this.scrollBar.step, this.scrollBar.thumbTop);
            }
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            // The tab menu is built once. The first tab's label follows isUpdate and the second is
            // always the extended profile.
            if (this.tabMenu == null) {
                this.tabMenu = new TabMenu(0, 2, this.getWidth(), this.getHeight(), Fonts.getTahomaBoldFont());
                if (ProfileScreen2.isUpdate) {
                    this.tabMenu.addTab(0, null, "Update Profile");
                }
                else {
                    this.tabMenu.addTab(0, null, "Basic Profile");
                }
                this.tabMenu.addTab(1, null, "Extended Profile");
            }
            // The strip behind the tabs is repainted on every render, over whatever scrolled
            // content reached the top.
            graphics.setColor(15396341);
            graphics.fillRect(0, 0, this.getWidth(), 25);
            this.tabMenu.paint(graphics);
            this.needsRedraw = false;
        }
        return MainController.getInstance().canvas.screenImage;
    }
    
    /**
     * Draws the labelled rows top-down, one pitch (tab image height + rowGap) apart, then the
     * opt-in checkbox, its prompt and the terms text. Each row passes its own index along with
     * selectedIndex to the drawing helpers, and those indices match the cases in editCurrentField.
     */
    private void paintBasicForm(final Graphics graphics, final int n) {
        this.labelWidth = Fonts.getTahomaBoldFont().stringWidth("Password*: ") + 25;
        this.valueWidth = this.getWidth() - this.labelWidth - 18;
        MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n, 0, this.selectedIndex);
        MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n + 2, this.valueWidth, this.nameBox.getString(), 0, this.selectedIndex, false);
        Fonts.current = Fonts.getTahomaBoldFont();
        Fonts.current.setStyle(0);
        // The label is centred in a 21 px row. For example, a 13 px font gives y = n + 4.
        TextUtil.drawText("Name*:", 14, n + (21 - Fonts.current.getHeight()) / 2, graphics);
        int n2 = n + (MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap);
        if (this.ageBox != null) {
            MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n2, 1, this.selectedIndex);
            MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n2 + 2, this.valueWidth, this.ageBox.getString(), 1, this.selectedIndex, false);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            TextUtil.drawText("Age:", 14, n2 + (21 - Fonts.current.getHeight()) / 2, graphics);
            n2 += MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap;
        }
        if (this.genderList != null) {
            MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n2, 2, this.selectedIndex);
            MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n2 + 2, this.valueWidth, this.genderList.getString(this.genderList.getSelectedIndex()), 2, this.selectedIndex, false);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            TextUtil.drawText("Gender:", 14, n2 + (21 - Fonts.current.getHeight()) / 2, graphics);
            n2 += MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap;
        }
        if (this.phoneBox != null) {
            MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n2, 3, this.selectedIndex);
            MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n2 + 2, this.valueWidth, this.phoneBox.getString(), 3, this.selectedIndex, false);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            TextUtil.drawText("Phone*:", 14, n2 + (21 - Fonts.current.getHeight()) / 2, graphics);
            n2 += MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap;
        }
        if (this.emailBox != null) {
            MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n2, 4, this.selectedIndex);
            MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n2 + 2, this.valueWidth, this.emailBox.getString(), 4, this.selectedIndex, false);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            TextUtil.drawText("Email*:", 14, n2 + (21 - Fonts.current.getHeight()) / 2, graphics);
            n2 += MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap;
        }
        if (this.userNameBox != null) {
            MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n2, 5, this.selectedIndex);
            MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n2 + 2, this.valueWidth, this.userNameBox.getString(), 5, this.selectedIndex, false);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            // Two-line labels sit 4 px higher and put their second line one font height, less 3
            // px, below the first.
            TextUtil.drawText("User", 14, n2 - 4 + (21 - Fonts.current.getHeight()) / 2, graphics);
            TextUtil.drawText("Name*:", 14, Fonts.current.getHeight() - 3 + n2 + (21 - Fonts.current.getHeight()) / 2, graphics);
            n2 += MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap;
        }
        if (this.passwordBox != null) {
            MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n2, 6, this.selectedIndex);
            // The final true draws the password value masked, as for the confirm box.
            MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n2 + 2, this.valueWidth, this.passwordBox.getString(), 6, this.selectedIndex, true);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            TextUtil.drawText("Password*:", 14, n2 + (21 - Fonts.current.getHeight()) / 2, graphics);
            n2 += MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap;
        }
        if (this.confirmBox != null) {
            MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n2, 7, this.selectedIndex);
            MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n2 + 2, this.valueWidth, this.confirmBox.getString(), 7, this.selectedIndex, true);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            TextUtil.drawText("Confirm", 14, n2 - 2 + (21 - Fonts.current.getHeight()) / 2, graphics);
            TextUtil.drawText("Password*:", 14, n2 - 2 + Fonts.current.getHeight() + 1 + (21 - Fonts.current.getHeight()) / 2, graphics);
            n2 += MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap;
        }
        // Drawn only when the list exists and slot 11 equals "India" exactly.
        if (this.stateList != null && MainController.getInstance().stringTable.getValue(11) != null && MainController.getInstance().stringTable.getValue(11).equals("India")) {
            MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n2, 8, this.selectedIndex);
            MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n2 + 2, this.valueWidth, this.stateList.getString(this.stateList.getSelectedIndex()), 8, this.selectedIndex, false);
            Fonts.current = Fonts.getTahomaBoldFont();
            Fonts.current.setStyle(0);
            TextUtil.drawText("State:", 14, n2 - 2 + (21 - Fonts.current.getHeight()) / 2, graphics);
            n2 += MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap;
        }
        // the check image holds both states side by side; the clip shows the checked or unchecked half
        if (TextUtil.matches(this.marketingOptIn, "Y")) {
            // In the "Y" case the image is drawn at the window's own x, exposing its left 12 px.
            // The other case shifts it 12 px left to expose the next 12 px.
            graphics.setClip(14, n2 + this.rowGap, 12, MainController.getInstance().getImageCache().getCheckImage().getHeight() + 2);
            graphics.drawImage(MainController.getInstance().getImageCache().getCheckImage(), 14, n2 + this.rowGap, 0);
            graphics.setClip(0, 0, this.getCanvas().getWidth(), this.getCanvas().getHeight());
        }
        else {
            graphics.setClip(14, n2 + this.rowGap, 12, MainController.getInstance().getImageCache().getCheckImage().getHeight() + 2);
            graphics.drawImage(MainController.getInstance().getImageCache().getCheckImage(), 2, n2 + this.rowGap, 0);
            graphics.setClip(0, 0, this.getCanvas().getWidth(), this.getCanvas().getHeight());
        }
        int n3 = n2;
        // The prompt is drawn in the bold font, still current from the last label, when the
        // checkbox row is selected: index 8 with no state list, or index 9. Otherwise it switches
        // to the regular font.
        if (this.selectedIndex == 8 && this.stateList == null) {
            Fonts.current.setStyle(0);
            for (int i = 0; i < this.marketingLines.length; ++i) {
                TextUtil.drawText(this.marketingLines[i], 14 + MainController.getInstance().getImageCache().getCheckImage().getWidth(), n3, graphics);
                n3 += MainController.getInstance().getImageCache().getCheckImage().getHeight();
            }
        }
        else if (this.selectedIndex == 9) {
            Fonts.current.setStyle(0);
            for (int j = 0; j < this.marketingLines.length; ++j) {
                TextUtil.drawText(this.marketingLines[j], 14 + MainController.getInstance().getImageCache().getCheckImage().getWidth(), n3, graphics);
                n3 += MainController.getInstance().getImageCache().getCheckImage().getHeight();
            }
        }
        else {
            Fonts.current = Fonts.getTahomaFont();
            Fonts.current.setStyle(0);
            for (int k = 0; k < this.marketingLines.length; ++k) {
                TextUtil.drawText(this.marketingLines[k], 14 + MainController.getInstance().getImageCache().getCheckImage().getWidth(), n3, graphics);
                n3 += MainController.getInstance().getImageCache().getCheckImage().getHeight();
            }
        }
        // The terms text starts 10 px under the prompt, in the regular font, one check-image
        // height per line.
        int n4 = n3 + 10;
        Fonts.current = Fonts.getTahomaFont();
        Fonts.current.setStyle(0);
        for (int l = 0; l < this.termsLines.length; ++l) {
            TextUtil.drawText(this.termsLines[l], 14, n4, graphics);
            n4 += MainController.getInstance().getImageCache().getCheckImage().getHeight();
        }
        // Content bottom plus 15 px. On the first paint after a reset this is turned into whole
        // rows. For example, a bottom of 520 with rowHeight 40 gives maxScroll 13, and height 320
        // gives minScroll 8, leaving 5 scroll steps.
        final int n5 = n4 + 15;
        if (this.maxScroll == 0) {
            this.maxScroll = n5 / this.rowHeight;
            this.minScroll = this.getHeight() / this.rowHeight;
            this.scrollRange = this.maxScroll - this.minScroll;
            this.scrollPos = this.minScroll;
        }
    }
    
    /**
     * Draws the current page's fields from the two caches and records each row's position for
     * taps. It also rebuilds fieldValues from what the editors hold now, which is the only place
     * those values are refreshed.
     */
    private void paintExtendedForm(final Graphics graphics, final int n) {
        int n2 = n;
        final SplitResult splitResult = (SplitResult)this.fieldsByPage.get("" + this.currentPage);
        this.extendedFields = (SplitResult)this.screensByPage.get("" + this.currentPage);
        this.labelWidth = 10;
        this.valueWidth = this.getWidth() - this.labelWidth - 18;
        Fonts.current = Fonts.getTahomaBoldFont();
        Fonts.current.setStyle(0);
        for (int i = 0; i < this.pageCount; ++i) {
            // Each field puts its title 8 px into the row and its value box one bold-font height
            // lower.
            final int n3 = n2 + 6;
            final Screen screen = (Screen)this.extendedFields.get(i);
            if (screen instanceof DateChooser) {
                final ContentRecord contentRecord = (ContentRecord)splitResult.get(i);
                final DateChooser dateChooser = (DateChooser)screen;
                final DateField field = dateChooser.getDateField();
                final Date date = field.getDate();
                TextUtil.drawText(dateChooser.getTitle(), 5, n3 + 2, graphics);
                final int n4 = n3 + Fonts.getTahomaBoldFont().getHeight();
                // Once a date is picked, the tag is rebuilt as year-month-day from the parts of
                // Date.toString. The field's fragment is then refreshed with the chooser's value.
                if (date != null) {
                    dateChooser.setDateParts(TextUtil.splitStrings(date.toString(), " "));
                    dateChooser.setTag(dateChooser.getYear() + "-" + dateChooser.getMonth() + "-" + dateChooser.getDay());
                    MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n4 + 2, i, this.selectedIndex);
                    MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n4 + 4, this.valueWidth, dateChooser.getValue(), i, this.selectedIndex, false);
                    if (!TextUtil.isEmpty(dateChooser.getValue())) {
                        this.fieldValues[i] = "&" + contentRecord.id + "=" + dateChooser.getValue();
                    }
                    else {
                        this.fieldValues[i] = "&" + contentRecord.id + "=" + dateChooser.getValue();
                    }
                }
                else if (!TextUtil.isEmpty(dateChooser.getValue())) {
                    // No picked date, but the chooser still carries the server's initial value, so
                    // that value is shown and sent.
                    MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n4 + 2, i, this.selectedIndex);
                    MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n4 + 4, this.valueWidth, dateChooser.getValue(), i, this.selectedIndex, false);
                    this.fieldValues[i] = "&" + contentRecord.id + "=" + dateChooser.getValue();
                }
                else {
                    // With neither a date nor a value, only the empty box is drawn, and
                    // fieldValues[i] keeps whatever it held before.
                    MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n4 + 2, i, this.selectedIndex);
                }
                // Date rows are recorded with the fixed 40 px height for hit-testing, measured
                // from the row's top before the title.
                this.rowTops[i] = n2;
                this.rowHeights[i] = ProfileScreen2.defaultRowHeight;
            }
            else if (screen instanceof List) {
                // The selected option is drawn and sent on every paint, so a list always
                // contributes a fragment.
                final List list = (List)screen;
                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setStyle(0);
                TextUtil.drawText(list.getTitle(), 5, n3 + 2, graphics);
                final int n5 = n3 + Fonts.getTahomaBoldFont().getHeight();
                final ContentRecord contentRecord2 = (ContentRecord)splitResult.get(i);
                MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n5 + 2, i, this.selectedIndex);
                MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n5 + 4, this.valueWidth, list.getString(list.getSelectedIndex()), i, this.selectedIndex, false);
                this.fieldValues[i] = "&" + contentRecord2.id + "=" + list.getString(list.getSelectedIndex());
                this.rowTops[i] = n2;
                this.rowHeights[i] = ProfileScreen2.defaultRowHeight;
            }
            else if (screen instanceof TextBox) {
                // Text fields send their current text even when it is empty, for example "&5=".
                final ContentRecord contentRecord3 = (ContentRecord)splitResult.get(i);
                final TextBox textBox = (TextBox)screen;
                Fonts.current = Fonts.getTahomaBoldFont();
                Fonts.current.setStyle(0);
                TextUtil.drawText(textBox.getTitle(), 5, n3 + 2, graphics);
                final int n6 = n3 + Fonts.getTahomaBoldFont().getHeight();
                // type "3" is a multi-line text area six lines high
                if (contentRecord3.date.equals("3")) {
                    // Wrapped to the width left of the box's inner margin, using the bold font
                    // that is still current.
                    final String[] wrapText = TextUtil.wrapText(textBox.getString(), Fonts.current, this.getWidth() - (this.labelWidth + 8));
                    // A six-line box of regular-font lines, each 2 px taller than the font. Its
                    // border colour depends on whether this row is selected.
                    final int n7 = Fonts.getTahomaFont().getHeight() + 2;
                    graphics.setColor(16777215);
                    graphics.fillRect(this.labelWidth, n6 + 2, this.getWidth() - 5 - this.labelWidth, n7 * 6);
                    if (this.selectedIndex == i) {
                        graphics.setColor(5425663);
                    }
                    else {
                        graphics.setColor(9281477);
                    }
                    graphics.drawRect(this.labelWidth, n6 + 2, this.getWidth() - 5 - this.labelWidth, n7 * 6);
                    int n8 = n6;
                    Fonts.current = Fonts.getTahomaFont();
                    Fonts.current.setStyle(0);
                    if (wrapText != null) {
                        for (int j = 0; j < wrapText.length; ++j) {
                            MainController.getInstance().drawLabel(graphics, this.labelWidth + 2, n8 + 5, this.labelWidth, wrapText[j], MainController.screenWidth);
                            n8 += Fonts.getTahomaFont().getHeight() + 2;
                        }
                    }
                    this.rowTops[i] = n2;
                    // Advances by the box height plus the title height plus 5 px, and skips the
                    // shared 40 px advance via continue. For example, a 12 px regular font and a
                    // 13 px bold font give 14 * 6 + 13 + 5 = 102.
                    n2 += n7 * 6 + Fonts.getTahomaBoldFont().getHeight() + 5;
                    this.fieldValues[i] = "&" + contentRecord3.id + "=" + textBox.getString();
                    this.rowHeights[i] = n7 * 6 + Fonts.getTahomaBoldFont().getHeight() + 5;
                    continue;
                }
                // Other text fields are single-line rows, like numeric fields.
                final int n9 = n6;
                MainController.getInstance().drawCarousel(graphics, this.valueWidth, this.labelWidth, n9 + 2, i, this.selectedIndex);
                MainController.getInstance().drawMaskedField(graphics, this.labelWidth, n9 + 4, this.valueWidth, textBox.getString(), i, this.selectedIndex, false);
                this.rowTops[i] = n2;
                this.rowHeights[i] = ProfileScreen2.defaultRowHeight;
                this.fieldValues[i] = "&" + contentRecord3.id + "=" + textBox.getString();
            }
            // Every other row type takes the fixed 40 px pitch.
            n2 += ProfileScreen2.defaultRowHeight;
        }
        // 30 px of space below the last row, then the same first-paint scroll measurement as the
        // basic form.
        final int n10 = n2 + 30;
        if (this.maxScroll == 0) {
            this.maxScroll = n10 / this.rowHeight;
            this.minScroll = this.getHeight() / this.rowHeight;
            this.scrollRange = this.maxScroll - this.minScroll;
            this.scrollPos = this.minScroll;
        }
    }
    
    /**
     * On the basic tab, shows the native editor for the highlighted row, or flips the opt-in for
     * the checkbox positions. On the extended tab, shows the highlighted field's cached screen.
     */
    private void editCurrentField() {
        if (!this.showExtended) {
            switch (this.selectedIndex) {
                case 0: {
                    MainController.getInstance().display.setCurrent(this.nameBox);
                    break;
                }
                case 1: {
                    MainController.getInstance().display.setCurrent(this.ageBox);
                    break;
                }
                case 2: {
                    MainController.getInstance().display.setCurrent(this.genderList);
                    break;
                }
                case 3: {
                    // A box locked earlier (constraints exactly 131072, TextField.UNEDITABLE) is
                    // not opened.
                    if (this.phoneBox.getConstraints() != 131072) {
                        MainController.getInstance().display.setCurrent(this.phoneBox);
                        break;
                    }
                    break;
                }
                case 4: {
                    MainController.getInstance().display.setCurrent(this.emailBox);
                    break;
                }
                case 5: {
                    if (this.userNameBox.getConstraints() != 131072) {
                        MainController.getInstance().display.setCurrent(this.userNameBox);
                        break;
                    }
                    break;
                }
                case 6: {
                    MainController.getInstance().display.setCurrent(this.passwordBox);
                    break;
                }
                case 7: {
                    MainController.getInstance().display.setCurrent(this.confirmBox);
                    break;
                }
                // Index 8 is the state list when one exists, and otherwise the opt-in checkbox.
                case 8: {
                    if (this.stateList != null) {
                        MainController.getInstance().display.setCurrent(this.stateList);
                        break;
                    }
                    this.toggleMarketing();
                    break;
                }
                case 9: {
                    this.toggleMarketing();
                    break;
                }
            }
        }
        else if (this.selectedIndex < this.pageCount) {
            MainController.getInstance().display.setCurrent((Screen)this.extendedFields.get(this.selectedIndex));
        }
    }
    
    private void toggleMarketing() {
        // Any value that does not match "Y" becomes "Y", so the first toggle of an unset opt-in
        // checks the box.
        if (TextUtil.matches(this.marketingOptIn, "Y")) {
            this.marketingOptIn = "N";
        }
        else {
            this.marketingOptIn = "Y";
        }
        this.needsRedraw = true;
        this.getCanvas().refresh();
    }
    
    protected final void onPointerPressed(final int n, final int n2) {
        // While a canvas pop-up is up, taps go to the settings state.
        if (MainController.getInstance().canvas.inMenu) {
            MainController.getInstance().getSettingsState().handlePointer(n, n2);
            this.getCanvas().refresh();
            return;
        }
        // Taps are ignored while a repaint is pending, because rowTops and scrollOffset may not
        // match the screen yet.
        if (!MainController.getInstance().canvas.inMenu && !this.needsRedraw) {
            if (MainController.getInstance().started) {
                // A tap above the menu panel, or more than 12 px right of it, closes the page
                // menu.
                if (n2 <= MainController.getInstance().getPanelTop() || n >= MainController.getInstance().getMenuWidth() + 12) {
                    MainController.getInstance().started = false;
                    this.getCanvas().refresh();
                    return;
                }
                // Turns the tap into a menu row. A first tap on a different row only highlights
                // it. Tapping the highlighted row runs it.
                final int scrollPosition = GameCanvas.scrollPosition(n, n2 - MainController.getInstance().getPanelTop(), MainController.getInstance().getMenuWidth(), MainController.getInstance().getMenuBoxHeight(), MainController.getInstance().getMenuRowHeight(), MainController.getInstance().getMenuRowHeight(), this.menuIndex, true);
                if (this.menuIndex != scrollPosition) {
                    if (scrollPosition < this.menuItems.length) {
                        this.menuIndex = scrollPosition;
                        this.getCanvas().refresh();
                    }
                    return;
                }
                this.applyMenuChoice();
            }
            else if (n2 > TabMenu.tabHeight) {
                // n3 is how many pixels of the basic form are scrolled off the top.
                int n3 = 0;
                if (this.scrollOffset < 0) {
                    n3 = -this.scrollOffset;
                }
                if (this.showExtended) {
                    // Hit-tested against the rows recorded by the last extended paint. A tap
                    // exactly on a row's top or bottom edge selects nothing.
                    for (int i = 0; i < this.rowHeights.length; ++i) {
                        if (n2 > this.rowTops[i] && n2 < this.rowHeights[i] + this.rowTops[i]) {
                            if (this.selectedIndex == i) {
                                this.editCurrentField();
                                return;
                            }
                            this.selectedIndex = i;
                            this.needsRedraw = true;
                            this.getCanvas().refresh();
                            return;
                        }
                    }
                }
                else {
                    // Rows are found on the basic pitch below the tabs, then the rows scrolled
                    // away are added. For example, an offset of -80 gives n3 = 80 and adds 80 / 26
                    // = 3 rows.
                    int n4 = GameCanvas.scrollPosition(n, n2 - TabMenu.tabHeight, this.getWidth(), this.getHeight() - TabMenu.tabHeight + n3, MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap, MainController.getInstance().getImageCache().getTab().getHeight() + this.rowGap, this.selectedIndex, true);
                    if (n3 != 0) {
                        n4 += n3 / (21 + this.rowGap);
                    }
                    // A tap below the last row first becomes 9. If that is still beyond fieldCount
                    // it is clamped to fieldCount, the last selectable position.
                    if (n4 > this.fieldCount) {
                        n4 = 9;
                    }
                    if (this.selectedIndex != n4) {
                        if (n4 > this.fieldCount) {
                            n4 = this.fieldCount;
                        }
                        this.selectedIndex = n4;
                        this.needsRedraw = true;
                        this.getCanvas().refresh();
                        return;
                    }
                    // Tapping the row that is already highlighted opens its editor, as FIRE does.
                    this.editCurrentField();
                }
            }
            else if (n > this.tabMenu.getTabWidth()) {
                // A tap on the second tab follows the same rules as the RIGHT key: a stored email
                // is required, and the tab switch happens before page 1 is requested.
                if (!this.showExtended) {
                    final String value = MainController.getInstance().stringTable.getValue(2);
                    if (TextUtil.isEmpty(value)) {
                        MainController.getInstance().getSettingsState().showMessage(5, "Info", "You are not registered with Cricket Companion. Please register first.", true);
                        return;
                    }
                    this.resetScroll();
                    this.selectedIndex = 0;
                    this.showExtended = !this.showExtended;
                    this.tabMenu.selectNext();
                    ApiRequests.requestLoadExtendedProfile(MainController.getInstance().getFavoritesScreen(), new StringBuffer(), "1");
                }
            }
            else if (n < this.tabMenu.getTabWidth() && this.showExtended) {
                // A tap on the first tab returns from the extended tab and also clears the scroll
                // state.
                this.resetScroll();
                this.selectedIndex = 0;
                this.showExtended = !this.showExtended;
                this.tabMenu.selectPrevious();
                this.needsRedraw = true;
                this.getCanvas().refresh();
            }
        }
    }
    
    /**
     * Drags scroll the form one row per event and are ignored while the page menu is open. The
     * direction comes from comparing the second argument with the first.
     */
    protected final void onPointerDragged(final int n, final int n2) {
        if (!MainController.getInstance().started) {
            // Scrolls up while above the top limit. The scroll bar moves only while its first
            // visible index is above 0.
            if (n2 < n) {
                if (this.scrollRange > 0 && this.scrollPos > this.minScroll) {
                    --this.scrollPos;
                    if (this.scrollBar != null && this.scrollBar.firstIndex > 0) {
                        this.scrollBar.scrollUp();
                        MainController.getInstance().ticker.refresh();
                    }
                    this.needsRedraw = true;
                    MainController.getInstance().canvas.refresh();
                }
            }
            else if (n2 > n && this.scrollRange > 0 && this.scrollPos < this.maxScroll) {
                // Scrolls down while below maxScroll. The scroll bar moves only while its last
                // visible index is below its total.
                ++this.scrollPos;
                if (this.scrollBar != null && this.scrollBar.lastIndex < this.scrollBar.total) {
                    this.scrollBar.scrollDown();
                    MainController.getInstance().ticker.refresh();
                }
                this.needsRedraw = true;
                MainController.getInstance().canvas.refresh();
            }
        }
    }
}
