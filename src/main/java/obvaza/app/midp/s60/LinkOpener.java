package obvaza.app.midp.s60;

import obvaza.dict.midp.Dictionary;
import obvaza.dict.midp.FactSearch;
import obvaza.dict.midp.History;
import obvaza.dict.midp.Preferences;

/**
 * Turns the screens' requests into engine lookups. In demo mode every lookup counts a visit, a
 * typed query becomes a random lookup, and from the 180th visit on the limit notice is shown
 * instead.
 */
public class LinkOpener {
    private final Dictionary engine;

    public LinkOpener(Dictionary engine) {
        this.engine = engine;
    }

    /**
     * A query typed or chosen in the search form.
     */
    public void navigate(String query) {
        open(query, AccountChecker.isDemo(), false);
    }

    /**
     * Looks up a name, or a random country when random is set (name is then unused).
     */
    public void open(String name, boolean random, boolean special) {
        if (AccountChecker.isDemo()) {
            final Preferences prefs = Preferences.getInstance();

            if (prefs.getVisitCount() >= 180) {
                History.push(new NoticeState());
                return;
            }

            prefs.incrementVisits();
        }

        if (random) {
            name = FactSearch.randomCountry();
        }

        engine.search(name, random);
    }

    /**
     * An entry of the history list.
     */
    public void open(String link) {
        open(link, false, false);
    }

    /**
     * A name on a result or suggestion list.
     */
    public void openLink(String name) {
        open(name, false, false);
    }

    public void showDefinition(String fieldName) {
        engine.loadDefinition(fieldName);
    }

    public void showMap(String fips) {
        engine.showMap(fips);
    }

    /**
     * Shows the message of a lookup that failed.
     */
    public void handleFailure(String message) {
        History.push(new MessageState(message));
    }
}
