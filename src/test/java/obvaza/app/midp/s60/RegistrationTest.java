/*
 * Drives the registration form and demo mode through Phone, against one MIDlet started once for
 * the class. No valid code is tried, so each registration attempt ends in a refusal alert and
 * AccountChecker keeps reporting an unregistered user. Methods run in name order, which puts
 * visitLimitAt180 last, after the look-ups the other tests add to the counter.
 */
package obvaza.app.midp.s60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import obvaza.dict.midp.History;
import obvaza.dict.midp.Preferences;

/**
 * Registration refusals and demo mode. No valid code exists here: every check is a refusal.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAccepted();
    }

    /**
     * Makes the form current, waits for it, fills the user id and code fields (items 0 and 1),
     * fires Register straight through the form's listener and returns the text of the alert that
     * follows.
     */
    private static String register(RegistrationForm form, String userId, String code) throws Exception {
        javax.microedition.lcdui.Display.getDisplay(WFB.getInstance()).setCurrent(form);
        Phone.await(RegistrationForm.class, null);
        ((TextField) form.get(0)).setString(userId);
        ((TextField) form.get(1)).setString(code);
        Phone.command(form, "Register");
        return Phone.text(Phone.await(javax.microedition.lcdui.Alert.class, null));
    }

    /** Each refusal of the registration form, its Info page and Back. */
    @Test
    public void registrationFormRefuses() throws Exception {
        History.push(new MainMenuState());
        Phone.await(ContentScreen.class, "Please register!");
        Phone.command("Register");
        RegistrationForm form = (RegistrationForm) Phone.await(RegistrationForm.class, null);

        // A numeric id, a malformed id, a short code and a padded pair each meet a different
        // refusal; the padded pair also shows the form rewriting its fields, trimming the ends and
        // collapsing inner runs of spaces, so " user   @example.com " becomes "user @example.com".
        assertTrue(register(form, "123", "ABCDEFGH").startsWith("Stolen Code!"));
        assertEquals("Invalid User Id", register(form, "abcde", "ABCDEFGH"));
        assertEquals("Invalid Registration Code", register(form, "user@example.com", "ABCDE"));
        assertEquals("Registration process failed!", register(form, " user   @example.com ", "ABC  DEF"));
        assertEquals("user @example.com", ((TextField) form.get(0)).getString());
        assertEquals("ABC DEF", ((TextField) form.get(1)).getString());
        assertFalse(AccountChecker.isRegistered());

        Phone.command(form, "Info");
        String info = Phone.text(Phone.await(ContentScreen.class, "Why register?"));
        // The Info page must not show the literal _BULLETOFFSET text.
        assertTrue(info, info.indexOf("_BULLETOFFSET") < 0);
        Phone.command("Back");
        Phone.await(RegistrationForm.class, null);
        Phone.command(form, "Back");
        Phone.await(ContentScreen.class, "Please register!");
    }

    @Test
    public void checkRefusesWhatIsNotTheCode() {
        assertFalse(AccountChecker.check(null, "A", false));
        assertFalse(AccountChecker.check("", "", false));
        assertFalse(AccountChecker.check("user@example.com", null, false));
        assertFalse(AccountChecker.check("user@example.com", "1A2B3C", true));
        // A stored pair that fails the check still leaves the app in demo mode; the blank pair
        // written afterwards restores the unregistered state for later tests.
        Preferences.getInstance().update("user@example.com", "1A2B3C", false);
        assertTrue(AccountChecker.isDemo());
        Preferences.getInstance().update("", "", false);
    }

    /** A typed query becomes a counted random lookup. */
    @Test
    public void demoQueryIsRandomAndCounted() throws Exception {
        // The count is read first because the demo search must add exactly one look-up, whatever
        // earlier tests left.
        int visits = Preferences.getInstance().getVisitCount();
        History.push(new LookupResult());
        SearchForm form = (SearchForm) Phone.await(SearchForm.class, null);
        form.getInput().setString("france");
        Phone.command(form, "Search");
        Phone.await(ContentScreen.class, "Demo mode");
        assertTrue(Phone.text(Phone.current()).indexOf("Random search") >= 0);
        Phone.await(DictionaryCanvas.class, "Categories");
        assertEquals(visits + 1, Preferences.getInstance().getVisitCount());
    }

    /** The 180th look-up still runs; from then on the limit notice is shown instead. */
    @Test
    public void visitLimitAt180() throws Exception {
        // Raising the counter to 179 makes the next look-up the 180th: it still opens the map and
        // brings the count to 180, while the second open shows the limit notice and leaves the
        // count at 180.
        while (Preferences.getInstance().getVisitCount() < 179) {
            Preferences.getInstance().incrementVisits();
        }
        LinkOpener opener = new LinkOpener(WFB.getInstance().getEngine());
        opener.open("Austria", false, true);
        Phone.await(DictionaryCanvas.class, "_MAP_AU");
        assertEquals(180, Preferences.getInstance().getVisitCount());

        opener.open("Austria", false, true);
        Phone.await(ContentScreen.class, "Maximum number of");
        assertEquals(180, Preferences.getInstance().getVisitCount());
    }
}
