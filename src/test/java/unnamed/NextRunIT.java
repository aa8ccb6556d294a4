package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.DataServer;

/**
 * What a run leaves for the next one, with the record stores in files: the analytics report of its
 * session, the matches whose alarms it sets, and the ad that its exit loads, which the next run
 * shows at its exit (dialog 100).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NextRunIT {
    static Phone phone;
    static long nextStart;

    /** The first run, in a JVM of its own: browses, exits, and waits until the exit's ad is kept. */
    public static void main(String[] args) throws Exception {
        try {
            // Set before the phone starts, since the file record stores are kept under user.home.
            System.setProperty("user.home", args[0]);
            System.setProperty("stub.data", args[1]);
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
            // The exit comes only once the ad is kept in the record store; exiting earlier could
            // leave the next run nothing to show.
            phone.waitFor("the exit's ad kept for the next run", () -> RecordStorage.getInstance().loadBackup() != null);
            System.exit(0);
        } catch (Throwable e) {
            e.printStackTrace();
            // A nonzero exit code fails the test's assertion on the first run.
            System.exit(1);
        }
    }

    @BeforeAll
    static void runOnceThenStartAgain() throws Exception {
        // A folder per process id keeps JVMs that run at once from sharing stores.
        File home = new File("target/it/" + ProcessHandle.current().pid() + "/home");
        // the host makes the stores' folder at the first store opened, and when two threads open
        // one at once, one of them fails; so the folder is there before the first run
        new File(home, ".microemulator/suite-null").mkdirs();
        // the first run's start-up reply has, before the others, a match that starts as it comes
        List<String> data = new ArrayList<>(Files.readAllLines(Paths.get("stubs/data/cricket.txt")));
        // Inserted before the first upcoming match so that it comes first among them; get() throws
        // if the data has no upcoming match.
        data.add(data.indexOf(data.stream().filter(line -> line.contains("|upcoming|")).findFirst().get()),
                "match|600|1|Ind|Aus|upcoming|0|Eden Gardens, Kolkata|16 Mar 2012, 14:00|0|Match starts now|Group A");
        File dataFile = new File(home.getParentFile(), "first-run.txt");
        Files.write(dataFile.toPath(), data);
        Process first = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
                NextRunIT.class.getName(), home.getPath(), dataFile.getPath())
                .redirectErrorStream(true).redirectOutput(new File(home.getParentFile(), "first-run.log")).start();
        // A hung first run is killed after two minutes; its exit value is then checked like any
        // other.
        if (!first.waitFor(2, TimeUnit.MINUTES)) {
            first.destroyForcibly().waitFor();
        }
        assertEquals(0, first.exitValue(), "the first run");

        System.setProperty("user.home", home.getPath());
        // Taken before the start, so every alarm that start sets for a future match is later than
        // this.
        nextStart = System.currentTimeMillis();
        phone = Phone.start("file");
        phone.waitFor("the main menu", () -> phone.screen() instanceof MainMenu);
    }

    @Test
    @Order(1)
    void theStartUploadsTheEarlierRunsReport() throws Exception {
        DataServer.Request upload = phone.request("/aap.do", r -> r.host.equals("data.flurry.com"));
        String report = new String(upload.body, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so the page names can be found whatever the rest
        // of the body holds.
        assertTrue(report.contains("/Results") && report.contains("/Schedule"), "the pages of the first run");
    }

    @Test
    @Order(2)
    void theStartDropsTheMatchThatStartedSinceAndSetsTheAlarmOfTheNext() throws Exception {
        // the start's alarm for the first kept match, then the start-up reply's: cleared, then set
        phone.waitFor("the alarms", () -> Phone.alarms().size() == 3);
        for (String alarm : Phone.alarms()) {
            // Each line is MIDlet class, tab, time in ms; the time is the second field.
            long at = Long.parseLong(alarm.split("\t")[1]);
            assertTrue(at == 0 || at > nextStart, "no alarm for a match that has started: " + alarm);
        }
    }

    @Test
    @Order(3)
    void theExitShowsTheAdThatTheEarlierExitLoadedAndVisitOpensIt() throws Exception {
        phone.press(Phone.SOFT_RIGHT);
        // The exit question is dialog 6; accepting it brings the ad the first run kept.
        phone.waitFor("the exit question", () -> phone.dialog() == 6);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the exit ad", () -> phone.dialog() == 100);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the ad's page", () -> phone.platformRequests.contains("http://www.example.com/ad/exit"));
    }
}
