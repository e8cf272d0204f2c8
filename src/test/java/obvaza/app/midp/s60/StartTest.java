/*
 * Starts the MIDlet on a first run and walks the licence screen into the main menu, then checks
 * that a platform pause and resume keep the shown screen and the History state.
 */
package obvaza.app.midp.s60;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import obvaza.dict.midp.History;

public class StartTest {

    /** The licence screen on a first run; Accept opens the main menu. */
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

        // Paused and resumed by the platform, the app keeps its screen and history.
        Phone.command("About");
        Displayable about = Phone.await(ContentScreen.class, "version 4.0");
        Object state = History.current();
        // Pauses and resumes through the emulator's MIDlet access as the platform would; after a
        // half-second wait, assertSame demands the very same screen and History object, not equal
        // ones.
        MIDletBridge.getMIDletAccess(WFB.getInstance()).pauseApp();
        MIDletBridge.getMIDletAccess(WFB.getInstance()).startApp();
        Thread.sleep(500);
        assertSame(about, Phone.current());
        assertSame(state, History.current());
    }
}
