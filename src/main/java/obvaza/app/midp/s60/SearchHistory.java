/*
 * Keeps up to 25 recent searches, newest first, stored in the Preferences notes as a list with a
 * "|" after each entry. The list is loaded lazily on first use. Each engine change event that
 * passes onSearch's filters adds an entry and rewrites the store. When a query and its topic title
 * differ, the entry is stored as "query_title", which HistoryScreen splits again for display.
 */
package obvaza.app.midp.s60;

import java.util.Vector;

import obvaza.dict.midp.ChangeListener;
import obvaza.dict.midp.Dictionary;
import obvaza.dict.midp.Topic;
import obvaza.dict.midp.Preferences;
import obvaza.dict.midp.SearchEvent;
import obvaza.app.utils.NodeUtils;
import obvaza.app.utils.Tokenizer;

/**
 * Manages list of recently visited topics.
 */
public class SearchHistory {

	private Vector history;

	private Preferences store;

	public SearchHistory(Dictionary engine) {
		store = Preferences.getInstance();

		engine.addListener(new ChangeListener() {

			public void onChange(SearchEvent event) {
				onSearch(event);
			}
		});
	}

	public Vector getHistory() {

		if (history == null) {
			loadHistory();
		}

		return history;
	}

	public void clearHistory() {
		history = new Vector();
		saveHistory();
	}

	private void loadHistory() {

		// Loading appends to an existing vector rather than replacing it.
		if (history == null) {
			history = new Vector();
		}

		String s = store.getNotes();

		Tokenizer tokenizer = new Tokenizer(s, "|");

		// The 25-entry cap matches the trim in addHistory.
		int len = 25;

		for (int i = 0; i < len && tokenizer.hasMoreTokens(); i++) {
			history.addElement(tokenizer.nextToken());
		}
	}

	private void addHistory(String item) {

		if (item == null || item.length() < 1) {
			return;
		}

		if (history == null) {
			loadHistory();
		}

		// The new item goes in first, then case-insensitive duplicates from index 1 on are
		// removed; i-- rechecks the element that shifts down. For example, inserting "Paris"
		// before ["paris","Rome"] yields ["Paris","Rome"].
		history.insertElementAt(item, 0);

		if (history.size() > 1) {

			item = item.toLowerCase();

			for (int i = 1; i < history.size(); i++) {
				if (((String) history.elementAt(i)).toLowerCase().equals(item)) {
					history.removeElementAt(i);
					i--;
				}
			}
		}

		while (history.size() > 25) {
			history.removeElementAt(history.size() - 1);
		}

		saveHistory();
	}

	private void saveHistory() {

		if (history == null) {
			getHistory();
		}

		StringBuffer sb = new StringBuffer();

		// Every entry, including the last, is followed by "|": ["a","b"] is stored as "a|b|".
		for (int i = 0; i < history.size(); i++) {
			sb.append(history.elementAt(i));
			sb.append("|");
		}

		store.setNotes(sb.toString());
	}

	private void onSearch(SearchEvent event) {

		if (event.query == null || event.query.length() < 1) {
			return;
		}

		// Only events of type 1 are recorded.
		if (event.type != 1) {
			return;
		}

		if (!NodeUtils.isValid(event)) {
			return;
		}

		Topic n = (Topic) event.data;

		String titles[] = n.getTitles();

		// If the first title matches the query case-insensitively, the title alone is stored;
		// otherwise query "cat" with title "Felidae" is stored as "cat_Felidae".
		if (titles != null && titles[0] != null && titles[0].length() >= 1) {
			if (titles[0].toLowerCase().equals(event.query.toLowerCase())) {
				addHistory(titles[0]);
			} else {
				addHistory(event.query + "_" + titles[0]);
			}
		} else {
			addHistory(event.query);
		}
	}
}
