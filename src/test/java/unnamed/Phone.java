package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.rennevan.autumn.main.MainController;

import stubs.DataServer;

/**
 * The real MIDlet in MicroEmulator (headless, in this JVM), its HTTP and HTTPS requests going
 * through the stand-in of stubs/, driven with the device's keys and touches. One per test JVM.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final DataServer stub;
    final File sms;
    /** The URLs the app handed to the host's platformRequest. */
    final java.util.List<String> platformRequests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private Phone(DataServer stub, File sms) {
        this.stub = stub;
        this.sms = sms;
    }

    /** Starts the stand-in and the MIDlet as the host starts it, with fresh record stores. */
    static Phone start() throws Exception {
        return start("memory");
    }

    /** As start(), with the record stores in memory, or in files under user.home that the next run finds. */
    static Phone start(String rms) throws Exception {
        File work = new File("target/it/" + ProcessHandle.current().pid());
        work.mkdirs();
        DataServer stub = DataServer.start(0, work, Paths.get(System.getProperty("stub.data", "stubs/data/cricket.txt")));
        String port = String.valueOf(stub.port());
        File sms = new File(work, "sms.txt");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", DataServer.trustStore(work).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", DataServer.STORE_PASSWORD);
        System.setProperty("sms.file", sms.getPath());
        System.setProperty("alarm.file", new File(work, "alarms.txt").getPath());
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        System.setProperty("java.awt.headless", "true");
        String[] args = {"--rms", rms, "--impl", "stubs.Alarms", "--resizableDevice", "240", "320", "--appclassloader", "system",
                "com.rennevan.autumn.main.MainMidlet", "--propertiesjad", "target/cricket-scores-1.0.jad"};
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args), "emulator");
        host.setDaemon(true);
        host.start();
        Phone phone = new Phone(stub, sms);
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> {
            String prefix = "MIDlet requests that the device handle the following URL: ";
            if (text != null && text.startsWith(prefix)) {
                phone.platformRequests.add(text.substring(prefix.length()));
            }
        });
        phone.waitFor("the MIDlet to start", () -> MIDletBridge.getMIDletAccess() != null && phone.current() != null);
        return phone;
    }

    /** Starts the app and walks the first run (key wizard, welcome, settings) to the main menu. */
    static Phone atMainMenu() throws Exception {
        return atMainMenu("memory");
    }

    static Phone atMainMenu(String rms) throws Exception {
        Phone phone = start(rms);
        phone.waitFor("the key wizard", () -> phone.current() instanceof KeySetupCanvas);
        phone.press(SOFT_LEFT);
        phone.press(SOFT_RIGHT);
        phone.press(SOFT_RIGHT);
        phone.waitFor("the welcome screen", () -> phone.screen() instanceof ProgressScreen);
        phone.press(SOFT_RIGHT);
        phone.waitFor("the time zone settings", () -> phone.screen() instanceof TimeZoneSettings);
        phone.press(SOFT_RIGHT);
        phone.waitFor("the main menu", () -> phone.screen() instanceof MainMenu);
        return phone;
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    BaseScreen screen() {
        GameCanvas canvas = MainController.getInstance().canvas;
        return canvas == null || current() != canvas ? null : canvas.screen;
    }

    /**
     * A key press and release, as the device sends them, once the screen takes keys; then the
     * phone handles them and the user takes a moment.
     */
    void press(int keyCode) throws InterruptedException {
        send(() -> {
            display().keyPressed(keyCode);
            display().keyReleased(keyCode);
        });
    }

    /** A touch at x, y, sent as press() sends a key. */
    void tap(int x, int y) throws InterruptedException {
        send(() -> {
            display().pointerPressed(x, y);
            display().pointerReleased(x, y);
        });
    }

    /** A finger put down at (x, fromY), moved to toY and lifted at liftY. */
    void drag(int x, int fromY, int toY, int liftY) throws InterruptedException {
        send(() -> {
            display().pointerPressed(x, fromY);
            display().pointerDragged(x, toY);
            display().pointerReleased(x, liftY);
        });
    }

    private void send(Runnable input) throws InterruptedException {
        // a user waits for the loading to end before the next key, also for a timed refresh that
        // starts in the meantime, as the live scorecard drops the keys that come while it loads
        until("the loading to end", 20000, () -> !MainController.getInstance().getNetworkTask().busy);
        // and for the screen to finish drawing, as the screens drop the keys that come while they
        // redraw; the promotion bar that slides in over the bottom takes the keys until it is
        // closed with its Cancel key
        long end = System.currentTimeMillis() + 2000;
        boolean[] sent = {false};
        while (!sent[0]) {
            boolean anyway = System.currentTimeMillis() > end;
            display().repaint();
            display().getDisplay().callSerially(() -> {
                GameCanvas canvas = MainController.getInstance().canvas;
                BaseScreen shown = screen();
                // once its ad has come, the next paint draws the bar over these screens
                boolean coming = shown instanceof DataListener && !(shown instanceof LiveMatchScreen) && !(shown instanceof MainMenu)
                        && !MainController.getInstance().hasNetwork && MainController.getInstance().getLogScreen().image != null;
                if (canvas != null && canvas.overlayImage != null) {
                    display().keyPressed(SOFT_RIGHT);
                    display().keyReleased(SOFT_RIGHT);
                } else if (!coming && !MainController.getInstance().getNetworkTask().busy && (anyway || shown == null || !shown.needsRedraw)) {
                    input.run();
                    sent[0] = true;
                }
            });
            settle();
            if (!sent[0]) {
                if (System.currentTimeMillis() > end + 20000) {
                    fail("the promotion bar took no Cancel, or the loading went on, for 20 s");
                }
                Thread.sleep(50);
            }
        }
        Thread.sleep(300);
    }

    /** A key press and release at once, for what shows now (the loading screen's ad, the promotion bar). */
    void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
        Thread.sleep(300);
    }

    /** Waits until the phone's event thread has handled the keys and paints asked for before. */
    private void settle() throws InterruptedException {
        java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        org.microemu.MIDletAccess app = MIDletBridge.getMIDletAccess();
        display().getDisplay().callSerially(handled::countDown);
        for (int i = 0; i < 200 && !handled.await(100, java.util.concurrent.TimeUnit.MILLISECONDS); i++) {
            if (MIDletBridge.getMIDletAccess() != app) {
                return; // a key that ends the app is the last one it handles
            }
        }
        if (handled.getCount() > 0) {
            fail("the phone handled no key for 20 s");
        }
    }

    void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Opens the main menu's row at index. */
    void section(int index) throws InterruptedException {
        press(DOWN, index);
        press(FIRE);
    }

    /** Opens the options menu with the left soft key and picks its item at index. */
    void menu(int index) throws InterruptedException {
        press(SOFT_LEFT);
        // a user sees the menu open before moving in it
        until("the options menu", 20000, () -> MainController.getInstance().started);
        press(DOWN, index);
        press(FIRE);
    }

    /**
     * Fills the phone's own form on screen as a user does: a TextBox gets the text, a List the
     * entry at that index; then the form's command of that label is pressed.
     */
    void answer(Object value, String command) throws Exception {
        javax.microedition.lcdui.Displayable form = current();
        if (form instanceof javax.microedition.lcdui.TextBox) {
            ((javax.microedition.lcdui.TextBox) form).setString((String) value);
        } else if (value != null) {
            ((javax.microedition.lcdui.List) form).setSelectedIndex((Integer) value, true);
        }
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector<?>) commands.invoke(form)) {
            if (((javax.microedition.lcdui.Command) c).getLabel().equals(command)) {
                display().commandAction((javax.microedition.lcdui.Command) c, form);
                Thread.sleep(300);
                return;
            }
        }
        fail("no command " + command + " on " + form);
    }

    /** CURRENT MATCHES, then FIRE on the first (live) match; the scoring alert it carries is closed. */
    LiveMatchScreen liveScorecard() throws Exception {
        press(FIRE);
        waitFor("the current matches", () -> screen() instanceof MatchesScreen);
        press(FIRE);
        waitFor("the live scorecard", () -> screen() instanceof LiveMatchScreen);
        if (dialog() != -1) {
            press(SOFT_RIGHT);
        }
        return (LiveMatchScreen) screen();
    }

    /** Edits the profile form's row with FIRE, as the user does, and answers the phone's own text box. */
    void fill(int row, String text) throws Exception {
        press(UP, 10);
        press(DOWN, row);
        press(FIRE);
        waitFor("the text box of row " + row, () -> current() instanceof javax.microedition.lcdui.TextBox);
        answer(text, "OK");
        waitFor("the form", () -> screen() instanceof ProfileScreen2);
    }

    /** Fills the sign-up form (name, mobile, email, user name, then the password twice) and sends it. */
    void signUp(String name, String mobile, String email, String user) throws Exception {
        fill(0, name);
        fill(3, mobile);
        fill(4, email);
        fill(5, user);
        fill(6, "secret");
        fill(7, "secret");
        press(SOFT_LEFT);
    }

    /** Goes back with the right soft key (closing any dialog on the way) until the main menu shows. */
    void home() throws InterruptedException {
        for (int i = 0; i < 10 && !(screen() instanceof MainMenu && dialog() == -1); i++) {
            press(SOFT_RIGHT);
            Thread.sleep(500);
        }
        waitFor("the main menu", () -> screen() instanceof MainMenu && dialog() == -1);
    }

    /** A field of the app's object, read as a test sees what a screen holds. */
    static Object field(Object of, String name) {
        for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(of);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        waitFor(what, 20000, condition);
    }

    /** As waitFor above, for what comes as late as the next timed refresh. */
    void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        until(what, millis, condition);
        // the screen's first frame sets its soft keys; a user sees it before pressing
        Thread.sleep(600);
    }

    private void until(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // the app is still building what the condition looks at
            }
            Thread.sleep(100);
        }
        shot("timeout");
        fail("timed out waiting for " + what + "; showing " + current() + " / " + screen());
    }

    /** Saves what the screen shows now, as target/it/<pid>/<name>.png, for a failing test's reader. */
    void shot(String name) {
        try {
            javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
            display().paint(image.getGraphics());
            javax.imageio.ImageIO.write(awt(image), "png", new File("target/it/" + ProcessHandle.current().pid(), name + ".png"));
        } catch (Exception e) {
            // a screenshot is only an aid
        }
    }

    /** What the screen shows now, drawn on the phone's event thread as the device draws it. */
    java.awt.image.BufferedImage picture() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        display().getDisplay().callSerially(() -> display().paint(image.getGraphics()));
        try {
            settle();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return awt(image);
    }

    private static java.awt.image.BufferedImage awt(javax.microedition.lcdui.Image image) {
        java.awt.Image awt = ((org.microemu.device.j2se.J2SEMutableImage) image).getImage();
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(awt, 0, 0, null);
        return out;
    }

    /** Waits for a request of the app to the stand-in (by path) and returns it. */
    DataServer.Request request(String path, Predicate<DataServer.Request> match) throws InterruptedException {
        DataServer.Request r = stub.await(q -> q.path.endsWith(path) && match.test(q), 20000);
        if (r == null) {
            shot("timeout");
            fail("no request to " + path + " among " + stub.requests());
        }
        return r;
    }

    DataServer.Request request(String path) throws InterruptedException {
        return request(path, q -> true);
    }

    /** The lines the SMS stand-in wrote: address, tab, text. */
    java.util.List<String> sentSms() {
        try {
            return java.nio.file.Files.readAllLines(sms.toPath());
        } catch (java.io.IOException e) {
            return java.util.Collections.emptyList();
        }
    }

    /** The alarms the push registry stand-in was given, one line each: MIDlet class, tab, time. */
    static java.util.List<String> alarms() {
        try {
            return java.nio.file.Files.readAllLines(Paths.get(System.getProperty("alarm.file")));
        } catch (java.io.IOException e) {
            return java.util.Collections.emptyList();
        }
    }

    /** The dialog's type while one is shown over the screen, else -1. */
    int dialog() {
        return MainController.getInstance().canvas.inMenu ? MainController.getInstance().getSettingsState().alertType : -1;
    }
}
