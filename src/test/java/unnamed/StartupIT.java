/*
 * Brings a phone to the main menu, then checks its hidden startup request and the MainController
 * singleton's state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.rennevan.autumn.main.MainController;

import stubs.DataServer;

class StartupIT {
    @Test
    void theMidletStartedByTheHostReachesTheMainMenu() throws Exception {
        Phone phone = Phone.atMainMenu();
        DataServer.Request startup = phone.request("/application-hidden-request.action");
        // Request params merge the query and the form body, so jobcode may come from either.
        assertEquals("100", startup.param("jobcode"));
        assertEquals("Y", MainController.getInstance().sortOrder);
        assertTrue(MainController.getInstance().started == false);
    }
}
