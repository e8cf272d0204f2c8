package obvaza.app.midp.s60;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /** J1, J2: the licence screen on a first run; Accept opens the main menu. */
    @Test
    public void licenceAcceptOpensMainMenu() throws Exception {
        Phone.start();
        String licence = Phone.text(Phone.await(LicenseScreen.class, "licensed, not sold"));
        assertTrue(licence, licence.indexOf("License") >= 0);

        Phone.command("Accept");

        String home = Phone.text(Phone.await(ContentScreen.class, "Unregistered version"));
        assertTrue(home, home.indexOf("Please register!") >= 0);
        assertTrue(Phone.labels(Phone.current()),
                Phone.labels(Phone.current()).equals("Register;Ok;About;History;Exit;"));
    }
}
