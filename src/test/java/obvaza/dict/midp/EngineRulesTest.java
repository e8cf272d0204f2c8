/*
 * Checks the dictionary engine's rules without the emulator: reading a country entry into a
 * SectionNode tree, matching codes, the order in which find tries name, code, group and fuzzy
 * matching, edit-distance ranking, and NodeUtils validity. Each test gets its own Dictionary,
 * while a CoreInitializer is created once before any test runs.
 */
package obvaza.dict.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import obvaza.app.midp.s60.CoreInitializer;
import obvaza.app.utils.NodeUtils;

/**
 * The rules the lookups rest on: data parsing, code matching, fuzzy ranking and NodeUtils.
 */
public class EngineRulesTest {
    private final Dictionary engine = new Dictionary();

    @BeforeClass
    public static void messages() {
        new CoreInitializer();
    }

    @Test
    public void dataFileBuildsSectionsFieldsAndValueGroups() {
        // Children are picked by position: child 1 of the root, its child 2 and that node's child
        // 1 lead to the land value, so a reordered data file breaks these indices.
        SectionNode root = Dictionary.readEntry("FR");
        SectionNode geography = (SectionNode) root.getChild(1);
        assertEquals("Geography", geography.name);
        SectionNode area = (SectionNode) geography.getChild(2);
        assertEquals("Area", area.name);
        SectionNode land = (SectionNode) area.getChild(1);
        assertEquals("land", land.name);
        assertEquals("545,630 sq km", land.getChild(0).toString());
        assertEquals("Western Europe", ((SectionNode) geography.getChild(0)).getChild(0).toString().substring(0, 14));

        assertEquals("French Republic", NodeUtils.findDefinition(root, "government", "country name", "conventional long form"));
        // A path whose last step does not exist under that section gives null, and an unknown
        // entry code gives no tree at all.
        assertNull(NodeUtils.findDefinition(root, "government", "capital", "conventional long form"));
        assertNull(Dictionary.readEntry("Q9"));
    }

    @Test
    public void codesMatchAnyColumnIgnoringCase() {
        // The name sits in column 0 of each row, and a query is compared with every column
        // regardless of case, so three different queries find the same row.
        assertEquals("France", engine.findEntries("fra")[0][0]);
        assertEquals("France", engine.findEntries("250")[0][0]);
        assertEquals("France", engine.findEntries(".FR")[0][0]);
        assertEquals(2, engine.findEntries("au").length);
        assertEquals(0, engine.findEntries("xyz").length);

        Hashtable byKey = new Hashtable();
        // Keys built from the rows of two separate finds are equal in a Hashtable, so PathKey
        // compares by content rather than identity.
        byKey.put(new PathKey(engine.findEntries("fra")[0]), "France");
        assertEquals("France", byKey.get(new PathKey(engine.findEntries(".fr")[0])));
    }

    @Test
    public void searchTriesNameThenCodesThenFuzzy() {
        SearchEvent byName = engine.find("hungary");
        assertEquals(1, byName.type);
        assertEquals("Hungary", ((Topic) byName.data).getTitles()[0]);
        assertTrue(NodeUtils.isValid(byName));

        SearchEvent byCode = engine.find("AUT");
        assertEquals("AUT", ((Topic) byCode.data).getKey());

        SearchEvent group = engine.find("AU");
        assertEquals(2, group.type);
        assertEquals("AU", ((ResultGroup) group.data).getWord());

        // "korea" yields type 3 with fuzzy results rather than a topic, and the first two, both
        // starting with Korea, rank at distance 0.
        SearchEvent fuzzy = engine.find("korea");
        Suggestion[] matches = ((SearchResult) fuzzy.data).suggestions;
        assertEquals(3, fuzzy.type);
        assertEquals(0, matches[0].getDistance());
        assertEquals(0, matches[1].getDistance());
        assertTrue(matches[0].getWord().startsWith("Korea") && matches[1].getWord().startsWith("Korea"));

        SearchEvent none = engine.find("qqqqqqqq");
        assertFalse(NodeUtils.isValid(none));
        assertEquals("No result for qqqqqqqq", none.message);
    }

    @Test
    public void fuzzyRanksByEditDistance() {
        Suggestion[] matches = FactSearch.closestMatches("frnace");
        assertEquals("France", matches[0].getWord());
        for (int i = 1; i < matches.length; i++) {
            assertTrue(matches[i - 1].getDistance() <= matches[i].getDistance());
        }
        // Transposing n and a leaves two positions differing, f r n a c e against f r a n c e, so
        // the distance is 2.
        assertEquals(2, FactSearch.editDistance("frnace", "france", 6, 6));
    }

    @Test
    public void nodeUtilsRejectsEmptyData() {
        Topic orphan = new Topic();
        orphan.setTitles(new String[] {"X"});
        // Validity needs data with content and a type that fits the data's class: a bare titled
        // Topic, an empty group or an empty definition fail, and even a filled definition fails
        // under type 2.
        assertFalse(NodeUtils.isValid(new SearchEvent(1, orphan, "x", null)));
        assertFalse(NodeUtils.isValid(new SearchEvent(2, new ResultGroup("x", new PathKey[0]), "x", null)));
        assertFalse(NodeUtils.isValid(new SearchEvent(5, new Definition("Area", ""), "Area", null)));
        assertTrue(NodeUtils.isValid(new SearchEvent(5, new Definition("Area", "a"), "Area", null)));
        assertFalse(NodeUtils.isValid(new SearchEvent(2, new Definition("Area", "a"), "Area", null)));
    }
}
