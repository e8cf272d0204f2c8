package obvaza.app.midp.s60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import obvaza.dict.midp.History;

/**
 * Country lookups as a registered user's search runs them: the engine, then DictionaryCanvas.
 */
public class LookupTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAccepted();
    }

    private static String page() throws Exception {
        return Phone.text(Phone.current());
    }

    /** A name gives a progress screen, then the country page; a category lists its fields. */
    @Test
    public void nameOpensCountryPage() throws Exception {
        Phone.search("france");
        Phone.await(ContentScreen.class, "france");
        Phone.await(DictionaryCanvas.class, "Categories");
        assertTrue(page(), page().indexOf("France") >= 0 && page().indexOf("Geography") >= 0);

        Phone.link("_CAT_1");
        Phone.await(DictionaryCanvas.class, "Geographic coordinates");
        assertTrue(page(), page().indexOf("46 00 N, 2 00 E") >= 0 && page().indexOf("547,030 sq km") >= 0);
    }

    /** A code opens its country with the header expanded; a shared code lists both rows. */
    @Test
    public void codesOpenCountryOrList() throws Exception {
        Phone.search(".fr");
        Phone.await(DictionaryCanvas.class, "FIPS 10-4");
        assertTrue(page(), page().indexOf("French Republic") >= 0);
        assertTrue(((EntryState) History.current()).detail.expanded);

        Phone.search("AU");
        Phone.await(DictionaryCanvas.class, "Duplications");
        assertTrue(page(), page().indexOf("Australia") >= 0 && page().indexOf("Austria") >= 0);
        Phone.link("Austria");
        Phone.await(DictionaryCanvas.class, "_MAP_AU");

        Phone.search("ZMB");
        Phone.await(DictionaryCanvas.class, "Zambia");
        assertTrue(((EntryState) History.current()).detail.expanded);
        Phone.search("COD");
        Phone.await(DictionaryCanvas.class, "Congo, Democratic Republic of the");
        assertTrue(((EntryState) History.current()).detail.expanded);
    }

    /** A misspelling lists the closest names; no match at all shows an error page. */
    @Test
    public void fuzzySearchAndNoResult() throws Exception {
        Phone.search("frnace");
        Phone.await(DictionaryCanvas.class, "fuzzy search");
        String list = page();
        assertTrue(list, list.indexOf("1. ") < list.indexOf("France") && list.indexOf("France") < list.indexOf("2. "));

        Phone.search("korea");
        Phone.await(DictionaryCanvas.class, "Korea, North");
        assertTrue(page(), page().indexOf("Korea, South") >= 0);

        Phone.search("qqqqqqqq");
        Phone.await(ContentScreen.class, "No result for qqqqqqqq");

        // A query too wide for the line keeps every character that fits before "...".
        String message = "No result for wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww";
        Phone.search(message.substring(14));
        Phone.await(ContentScreen.class, "No result for www");
        int kept = page().indexOf("...") - page().indexOf("No result");
        Font font = ScreenManager.MEDIUM_BOLD_FONT;
        int room = ((RichTextCanvas) Phone.current()).computeViewWidth() - font.stringWidth("...");
        assertTrue(page(), font.stringWidth(message.substring(0, kept)) <= room
                && font.stringWidth(message.substring(0, kept + 1)) > room);
    }

    /** The header toggle, a field's definition and the map link of a country page. */
    @Test
    public void countryPageLinks() throws Exception {
        Phone.search("Hungary");
        Phone.await(DictionaryCanvas.class, "Categories");
        assertTrue(!((EntryState) History.current()).detail.expanded);
        Phone.link("_DET");
        assertTrue(((EntryState) History.current()).detail.expanded);
        Phone.await(DictionaryCanvas.class, "HUN");

        Phone.link("_CAT_2");
        Phone.await(DictionaryCanvas.class, "Budapest");
        Phone.link("_DEF_Capital");
        Phone.await(DictionaryCanvas.class, "seat of government");

        History.goBack();
        History.goBack();
        Phone.await(DictionaryCanvas.class, "Categories");
        Phone.link("_MAP_HU");
        Phone.await(ContentScreen.class, "Maps not installed");
        assertEquals(SettingEntry.class, History.current().getClass());
    }
}
