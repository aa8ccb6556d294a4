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

    private Phone(DataServer stub, File sms) {
        this.stub = stub;
        this.sms = sms;
    }

    /** Starts the stand-in and the MIDlet as the host starts it, with fresh record stores. */
    static Phone start() throws Exception {
        File work = new File("target/it/" + ProcessHandle.current().pid());
        work.mkdirs();
        DataServer stub = DataServer.start(0, work, Paths.get("stubs/data/cricket.txt"));
        String port = String.valueOf(stub.port());
        File sms = new File(work, "sms.txt");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", DataServer.trustStore(work).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", DataServer.STORE_PASSWORD);
        System.setProperty("sms.file", sms.getPath());
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        System.setProperty("java.awt.headless", "true");
        String[] args = {"--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system",
                "com.rennevan.autumn.main.MainMidlet", "--propertiesjad", "target/cricket-scores-1.0.jad"};
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args), "emulator");
        host.setDaemon(true);
        host.start();
        Phone phone = new Phone(stub, sms);
        phone.waitFor("the MIDlet to start", () -> MIDletBridge.getMIDletAccess() != null && phone.current() != null);
        return phone;
    }

    /** Starts the app and walks the first run (key wizard, welcome, settings) to the main menu. */
    static Phone atMainMenu() throws Exception {
        Phone phone = start();
        phone.waitFor("the key wizard", () -> phone.current() instanceof ChartView);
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

    Screen2 screen() {
        GameCanvas canvas = MainController.getInstance().canvas;
        return canvas == null || current() != canvas ? null : canvas.screen;
    }

    /** A key press and release, as the device sends them, then a moment for the app to react. */
    void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        Thread.sleep(300);
    }

    void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(300);
    }

    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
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
        fail("timed out waiting for " + what + "; showing " + current() + " / " + screen());
    }

    /** Waits for a request of the app to the stand-in (by path) and returns it. */
    DataServer.Request request(String path, Predicate<DataServer.Request> match) throws InterruptedException {
        DataServer.Request r = stub.await(q -> q.path.endsWith(path) && match.test(q), 20000);
        if (r == null) {
            fail("no request to " + path + " among " + stub.requests());
        }
        return r;
    }

    DataServer.Request request(String path) throws InterruptedException {
        return request(path, q -> true);
    }

    /** The dialog's type while one is shown over the screen, else -1. */
    int dialog() {
        return MainController.getInstance().canvas.inMenu ? MainController.getInstance().getSettingsState().alertType : -1;
    }
}
