/*
 * Tests the suggestion list that sits as item 1 on the search form, opened once for the class.
 * Typing is simulated by setting the field's text and then calling the list's itemStateChanged,
 * and focus moves by calling traverse and traverseOut as the platform would, with a 176 by 200
 * viewport and one shared visible rectangle. Each test types its own text first, so neither relies
 * on what the other left in the field.
 */
package obvaza.app.midp.s60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import obvaza.dict.midp.History;

/**
 * The search form's type-ahead list, driven as the platform drives a form item.
 */
public class SuggestionTest {
    private static SearchForm form;
    private static SuggestionList list;
    private static final int[] rect = new int[4];

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAccepted();
        History.push(new LookupResult());
        form = (SearchForm) Phone.await(SearchForm.class, null);
        list = (SuggestionList) form.get(1);
    }

    /**
     * In MIDP, setString does not notify item state listeners, so the list is told of the change
     * explicitly.
     */
    private static void type(String text) {
        form.getInput().setString(text);
        list.itemStateChanged(form.getInput());
    }

    /** Typing lists the matching names, Clear empties the list; OK on a row searches it (a random one in demo). */
    @Test
    public void typedTextListsNamesAndFireSearchesRow() throws Exception {
        type("hung");
        // traverse returns true while it can move to a row inside the list and false once no row
        // is left, so an empty list returns false at once.
        assertTrue(list.traverse(Canvas.DOWN, 176, 200, rect));
        list.traverseOut();
        Phone.command(form, "Clear");
        assertEquals("", form.getInput().getString());
        assertFalse(list.traverse(Canvas.DOWN, 176, 200, rect));

        // "fr" matches three names: each DOWN selects the next one, a fourth DOWN fails, and UP
        // steps back to French Polynesia, the row Search then copies into the field.
        type("fr");
        assertNull(list.getSelectedText());
        list.traverse(Canvas.DOWN, 176, 200, rect);
        assertEquals("France", list.getSelectedText());
        list.traverse(Canvas.DOWN, 176, 200, rect);
        assertEquals("French Polynesia", list.getSelectedText());
        list.traverse(Canvas.DOWN, 176, 200, rect);
        assertEquals("French Southern and Antarctic Lands", list.getSelectedText());
        assertFalse(list.traverse(Canvas.DOWN, 176, 200, rect));
        list.traverse(Canvas.UP, 176, 200, rect);

        Phone.command(form, "Search");
        assertEquals("French Polynesia", form.getInput().getString());
        Phone.await(ContentScreen.class, "Random search");
        Phone.await(DictionaryCanvas.class, "Categories");
    }

    /** No row is selected while the user is in the text field; an empty field is refused. */
    @Test
    public void selectionRuleAndEmptyField() throws Exception {
        type("hung");
        list.traverse(Canvas.DOWN, 176, 200, rect);
        assertEquals("Hungary", list.getSelectedText());
        assertFalse(list.traverse(Canvas.DOWN, 176, 200, rect));
        list.traverseOut();
        assertNull(list.getSelectedText());

        type("");
        assertFalse(list.traverse(Canvas.DOWN, 176, 200, rect));
        Phone.command(form, "Search");
        assertEquals("There is no useful content in the text field", Phone.text(Phone.await(Alert.class, null)));
        // Puts the form back after the alert so the form is current again for whichever test runs
        // next.
        javax.microedition.lcdui.Display.getDisplay(WFB.getInstance()).setCurrent(form);
        Phone.await(SearchForm.class, null);
    }
}
