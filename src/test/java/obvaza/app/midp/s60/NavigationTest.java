package obvaza.app.midp.s60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import obvaza.dict.midp.History;

/**
 * Moving between the screens from the main menu, as an unregistered user does.
 */
public class NavigationTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAccepted();
    }

    private static SearchForm openSearchForm() throws Exception {
        History.push(new MainMenuState());
        Phone.await(ContentScreen.class, "Unregistered version");
        Phone.command("Ok");
        Phone.await(ContentScreen.class, "Random searches");
        Phone.command("Start demo");
        return (SearchForm) Phone.await(SearchForm.class, null);
    }

    /** The main menu's commands lead where their labels say. */
    @Test
    public void mainMenuCommands() throws Exception {
        History.push(new MainMenuState());
        Phone.await(ContentScreen.class, "Please register!");
        Phone.command("About");
        Phone.await(ContentScreen.class, "version 4.0");
        assertTrue(Phone.text(Phone.current()).indexOf("Unregistered version") >= 0);
        Phone.command("Back");
        Phone.await(ContentScreen.class, "Please register!");
        Phone.command("History");
        Phone.await(HistoryScreen.class, "Your recent searches:");
        Phone.key(Canvas.LEFT);
        Phone.await(ContentScreen.class, "Please register!");
        Phone.command("Register");
        Phone.await(RegistrationForm.class, null);

        openSearchForm();
        Phone.command("Main menu");
        Phone.await(ContentScreen.class, "Please register!");
    }

    /** Special entries open their pages; Random lookup opens a random country. */
    @Test
    public void specialEntriesAndRandomLookup() throws Exception {
        openSearchForm();
        Phone.command("Special entries");
        Phone.await(HomeScreen.class, "Southern Ocean");
        Phone.link("European Union");
        Phone.await(DictionaryCanvas.class, "_MAP_EE");

        openSearchForm();
        Phone.command("Random lookup");
        Phone.await(ContentScreen.class, "Random search");
        Phone.await(DictionaryCanvas.class, "Categories");
    }

    /** Lookups are listed newest first and can be opened again; Clear empties the list. */
    @Test
    public void historyListOpensAndClears() throws Exception {
        Phone.search("FR");
        Phone.await(DictionaryCanvas.class, "_MAP_FR");
        Phone.search("hungary");
        Phone.await(DictionaryCanvas.class, "_MAP_HU");
        // The search records its query just after its page is shown.
        for (int i = 0; i < 50 && !"Hungary".equals(WFB.getInstance().getHistory().getHistory().elementAt(0)); i++) {
            Thread.sleep(100);
        }

        Phone.command("History");
        String list = Phone.text(Phone.await(HistoryScreen.class, "FR (France)"));
        assertTrue(list, list.indexOf("1. Hungary") >= 0 && list.indexOf("Hungary") < list.indexOf("FR (France)"));
        Phone.link("FR");
        Phone.await(DictionaryCanvas.class, "_MAP_FR");

        Phone.command("History");
        Phone.await(HistoryScreen.class, "FR (France)");
        Phone.command("Clear");
        Phone.await(HistoryScreen.class, "(No elements)");
    }

    /** Left and right keys and the Back and Forward commands move through History. */
    @Test
    public void backAndForward() throws Exception {
        Phone.search("Germany");
        Phone.await(DictionaryCanvas.class, "_MAP_GM");
        Phone.search("Austria");
        Phone.await(DictionaryCanvas.class, "_MAP_AU");
        Phone.key(Canvas.LEFT);
        Phone.await(DictionaryCanvas.class, "_MAP_GM");
        Phone.key(Canvas.RIGHT);
        Phone.await(DictionaryCanvas.class, "_MAP_AU");
        Phone.command("Back");
        Phone.await(DictionaryCanvas.class, "_MAP_GM");
        Phone.command("Forward");
        Phone.await(DictionaryCanvas.class, "_MAP_AU");
        Phone.command("Main menu");
        Phone.await(ContentScreen.class, "Please register!");
    }

    /** A failed lookup's message is shown; back on the search form, it shows the query its search ran. */
    @Test
    public void failureMessageAndKeptQuery() throws Exception {
        new LinkOpener(WFB.getInstance().getEngine()).handleFailure("No result for Atlantis");
        Phone.await(ContentScreen.class, "No result for Atlantis");

        SearchForm form = openSearchForm();
        form.getInput().setString("france");
        Phone.command("Search");
        Phone.await(DictionaryCanvas.class, "Categories");
        String shown = ((obvaza.dict.midp.Topic) ((EntryState) History.current()).data).getTitles()[0];
        Thread.sleep(500); // the engine tells the form, its busy owner, after the page is shown
        Phone.key(Canvas.LEFT);
        Phone.await(SearchForm.class, null);
        assertEquals(shown, form.getInput().getString());
    }
}
