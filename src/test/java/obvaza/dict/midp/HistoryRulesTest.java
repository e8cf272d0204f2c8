package obvaza.dict.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * History's stack: back and forward, marker entries, forward clearing and the 32-entry cap.
 */
public class HistoryRulesTest {

    private static class Marker implements ListenerBase {
    }

    @Test
    public void stackRules() {
        assertNull(History.goBack());
        History.push("a");
        History.push("b");
        History.push("b");
        assertEquals("a", History.peekBack());

        // A marker on top is replaced by the next push and dropped on the way back.
        History.push(new Marker());
        History.push("c");
        assertEquals("b", History.peekBack());
        History.push(new Marker());
        assertEquals("c", History.goBack());
        assertFalse(History.canGoForward());
        History.push(new Marker());
        History.push("c");
        assertEquals("c", History.current());
        assertEquals("b", History.peekBack());

        // Pushing after going back clears the forward entries.
        History.goBack();
        assertTrue(History.canGoForward());
        History.push("d");
        assertFalse(History.canGoForward());
        assertEquals("b", History.peekBack());

        // Only 32 entries are kept: the oldest go first.
        for (int i = 0; i < 40; i++) {
            History.push("e" + i);
        }
        int depth = 0;
        while (History.canGoBack()) {
            History.goBack();
            depth++;
        }
        assertEquals(31, depth);
        assertEquals("e8", History.current());
    }
}
