/*
 * Runs look-ups on a Dictionary directly and checks the SearchHistory attached to it: newest entry
 * first, a repeated topic moved to the top rather than added again, and at most 25 entries.
 */
package obvaza.app.midp.s60;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import obvaza.country.CountryTable;
import obvaza.dict.midp.Dictionary;

/**
 * SearchHistory records the engine's topic lookups: newest first, no repeats, at most 25.
 */
public class SearchHistoryTest {
    private final Dictionary engine = new Dictionary();
    private final SearchHistory history = new SearchHistory(engine);

    /**
     * Polls up to 100 times, 20 ms apart, until the list has the expected size and its newest
     * entry begins with the query, ignoring case.
     */
    private Vector lookup(String query, int size) throws Exception {
        engine.search(query, false);
        for (int i = 0; i < 100 && (history.getHistory().size() != size
                || history.getHistory().elementAt(0).toString().toLowerCase().indexOf(query.toLowerCase()) != 0); i++) {
            Thread.sleep(20);
        }
        return history.getHistory();
    }

    @Test
    public void orderingRepeatsAndCap() throws Exception {
        lookup("fra", 1);
        assertEquals("fra_France", history.getHistory().elementAt(0));
        lookup("hungary", 2);
        assertEquals("Hungary", history.getHistory().elementAt(0));
        lookup("FRA", 2);
        assertEquals("FRA_France", history.getHistory().elementAt(0));
        assertEquals("Hungary", history.getHistory().elementAt(1));

        // After the look-ups above the list holds two entries, so country i makes it i + 3 long
        // until the cap: from i = 22 on it stays at 25.
        for (int i = 0; i < 30; i++) {
            lookup(CountryTable.countries[i][0], Math.min(i + 3, 25));
        }
        assertEquals(25, history.getHistory().size());
        assertEquals(CountryTable.countries[29][0], history.getHistory().elementAt(0));
    }
}
