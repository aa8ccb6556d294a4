package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The exit ad takes two runs, with the record stores in files: the first run's exit starts the
 * ad's load, and the next run shows that ad at its exit (dialog 100).
 */
class ExitAdIT {
    /** The first run, in a JVM of its own: browses, exits, and waits until the exit's ad is kept. */
    public static void main(String[] args) throws Exception {
        try {
            System.setProperty("user.home", args[0]);
            Phone phone = Phone.atMainMenu("file");
            phone.section(5);
            phone.waitFor("the results", () -> phone.screen() instanceof ResultsCanvas);
            phone.home();
            phone.section(4);
            phone.waitFor("the schedule", () -> phone.screen() instanceof CalendarScreen);
            phone.home();
            phone.press(Phone.SOFT_RIGHT);
            phone.waitFor("the exit question", () -> phone.dialog() == 6);
            phone.press(Phone.SOFT_LEFT);
            phone.waitFor("the exit's ad kept for the next run", () -> RecordStorage.getInstance().loadBackup() != null);
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    @Test
    void theNextRunShowsTheAdThatTheExitLoadedAndVisitOpensIt() throws Exception {
        File home = new File("target/it/" + ProcessHandle.current().pid() + "/home");
        // the host makes the stores' folder at the first store opened, and when two threads open
        // one at once, one of them fails; so the folder is there before the first run
        new File(home, ".microemulator/suite-null").mkdirs();
        Process first = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
                ExitAdIT.class.getName(), home.getPath())
                .redirectErrorStream(true).redirectOutput(new File(home.getParentFile(), "first-run.log")).start();
        if (!first.waitFor(2, TimeUnit.MINUTES)) {
            first.destroyForcibly().waitFor();
        }
        assertEquals(0, first.exitValue(), "the first run");

        System.setProperty("user.home", home.getPath());
        Phone phone = Phone.start("file");
        phone.waitFor("the main menu", () -> phone.screen() instanceof MainMenu);
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the exit question", () -> phone.dialog() == 6);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the exit ad", () -> phone.dialog() == 100);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the ad's page", () -> phone.platformRequests.contains("http://www.example.com/ad/exit"));
    }
}
