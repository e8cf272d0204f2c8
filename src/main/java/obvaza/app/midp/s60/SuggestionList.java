package obvaza.app.midp.s60;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import obvaza.dict.midp.FactSearch;

/**
 * Type-ahead list under the search form's text field: the names that start with the typed
 * text. The user moves down onto a row and selects it with FIRE.
 */
public class SuggestionList extends CustomItem implements ItemStateListener {
    private static final int MAX_ROWS = 6;

    private final SearchForm form;
    private final Font font;
    private final Vector rows = new Vector(MAX_ROWS);
    private String text = "";

    /** The row the user moved onto; -1 while the user is in the text field. */
    private int selected = -1;

    private SearchRequestListener requestListener;

    public SuggestionList(SearchForm form, Font font, String label) {
        super(label);
        this.form = form;
        this.font = font;
        form.setItemStateListener(this);
    }

    public void setRequestListener(SearchRequestListener listener) {
        requestListener = listener;
    }

    public String getSelectedText() {
        return selected < 0 ? null : (String) rows.elementAt(selected);
    }

    public void itemStateChanged(Item item) {
        if (item == form.getInput()) {
            update(form.getInput().getString());
        }
    }

    /**
     * Lists the names FactSearch gives for the text, as long as they start with it. The form
     * calls it too when it sets the field's text itself.
     */
    void update(String typed) {
        typed = typed == null ? "" : typed.trim().toLowerCase();
        if (typed.equals(text)) {
            return;
        }

        text = typed;
        rows.removeAllElements();
        selected = -1;

        if (text.length() > 0) {
            // FactSearch goes on from its last name when asked the same text again; another text
            // first makes it seek from the start.
            FactSearch.nextSuggestion("");
            for (String name = FactSearch.nextSuggestion(text); name != null
                    && rows.size() < MAX_ROWS && name.toLowerCase().startsWith(text);
                    name = FactSearch.nextSuggestion(text)) {
                rows.addElement(name);
            }
        }

        invalidate();
        repaint();
    }

    private int rowHeight() {
        return font.getHeight() + 2;
    }

    protected int getMinContentWidth() {
        return 40;
    }

    protected int getMinContentHeight() {
        return 1;
    }

    protected int getPrefContentWidth(int height) {
        int width = 100;
        for (int i = 0; i < rows.size(); i++) {
            width = Math.max(width, font.stringWidth((String) rows.elementAt(i)) + 4);
        }
        return width;
    }

    protected int getPrefContentHeight(int width) {
        return Math.max(1, rows.size() * rowHeight());
    }

    protected void paint(Graphics g, int w, int h) {
        g.setFont(font);
        for (int i = 0; i < rows.size(); i++) {
            if (i == selected) {
                g.setColor(0x00003085);
                g.fillRect(0, i * rowHeight(), w, rowHeight());
                g.setColor(0x00FFFFFF);
            } else {
                g.setColor(0x00000000);
            }
            g.drawString((String) rows.elementAt(i), 2, i * rowHeight() + 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Entering selects the first row (the last when coming up); leaving past either end hands
     * the focus back to the form.
     */
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect) {
        if (rows.size() == 0) {
            return false;
        }

        if (selected < 0) {
            selected = dir == Canvas.UP ? rows.size() - 1 : 0;
        } else if (dir == Canvas.DOWN && selected < rows.size() - 1) {
            selected++;
        } else if (dir == Canvas.UP && selected > 0) {
            selected--;
        } else if (dir == Canvas.UP || dir == Canvas.DOWN) {
            return false;
        }

        visRect[0] = 0;
        visRect[1] = selected * rowHeight();
        visRect[2] = viewportWidth;
        visRect[3] = rowHeight();
        repaint();
        return true;
    }

    protected void traverseOut() {
        selected = -1;
        repaint();
    }

    protected void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == Canvas.FIRE && selected >= 0 && requestListener != null) {
            requestListener.onRequest(new TextHolder(getSelectedText()));
        }
    }
}
