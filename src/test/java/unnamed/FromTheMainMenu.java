package unnamed;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** A test class's phone: the app started once and walked to the main menu, and back there before each test. */
abstract class FromTheMainMenu {
    static Phone phone;

    @BeforeAll
    static void start() throws Exception {
        // One app per test class, so a class's tests share its record stores and its log of server
        // requests.
        phone = Phone.atMainMenu();
    }

    @BeforeEach
    void fromTheMainMenu() throws Exception {
        phone.home();
    }
}
