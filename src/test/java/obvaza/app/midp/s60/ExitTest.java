/*
 * Looks up a country, returns to the main menu and exits, then clears the static Preferences
 * instance field by reflection and calls getInstance again, expecting the licence acknowledgement
 * and the looked-up name.
 */
package obvaza.app.midp.s60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import obvaza.dict.midp.History;
import obvaza.dict.midp.Preferences;

public class ExitTest {

    /** Exit saves the preferences; read back from the record store they hold the licence
     * acknowledgement and the history. */
    @Test
    public void exitSavesPreferences() throws Exception {
        Phone.startAccepted();
        Phone.search("Germany");
        Phone.await(DictionaryCanvas.class, "_MAP_GM");
        History.push(new MainMenuState());
        Phone.await(ContentScreen.class, "Please register!");
        Phone.command("Exit");

        Field instance = Preferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null static receiver is allowed because the field is static.
        instance.set(null, null);
        Preferences restored = Preferences.getInstance();
        assertTrue(restored.isAcknowledged());
        // The one lookup, Germany, is followed by the '|' separator.
        assertEquals("Germany|", restored.getNotes());
    }
}
