package obvaza.dict.midp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import obvaza.app.midp.s60.LineReader;
import obvaza.app.midp.s60.Messages;
import obvaza.country.CountryTable;
import obvaza.country.FieldNames;

/**
 * The search engine. Lookups run on a thread of their own: page listeners are told when one
 * starts, change listeners (and the busy owner) when it ends.
 */
public class Dictionary {
	private final Vector listeners = new Vector(4);

	private final Vector resultListeners = new Vector(2);

	/**
	 * The screen whose search is running; it is told of the outcome like a change listener.
	 */
	private Object busyOwner;

	public void addListener(ChangeListener listener) {
		listeners.addElement(listener);
	}

	public void addResultListener(PageListener listener) {
		resultListeners.addElement(listener);
	}

	public synchronized void setBusy(Object owner) {
		busyOwner = owner;
	}

	public synchronized void clearBusy(Object owner) {
		if (busyOwner == owner) {
			busyOwner = null;
		}
	}

	/**
	 * Looks up a query. random marks a random pick made for a demo user.
	 */
	public void search(final String query, final boolean random) {
		new Thread() {
			public void run() {
				notifyPage(new PageEvent(query, 1, query, random));
				finish(find(query));
			}
		}.start();
	}

	/**
	 * Loads the definition of a field name.
	 */
	public void loadDefinition(final String name) {
		new Thread() {
			public void run() {
				notifyPage(new PageEvent(name, 5, name, false));
				finish(new SearchEvent(5, readDefinition(name), name, Messages.noResultFor + " " + name));
			}
		}.start();
	}

	/**
	 * The map add-on is not part of this build, so a map request only reports it unavailable.
	 */
	public void showMap(String fips) {
		notifyPage(new PageEvent(fips, 4, fips, false));
	}

	/**
	 * A name equal to the query gives its topic; else the rows with an equal code: one gives its
	 * topic, several a ResultGroup; else the closest names, or a "No result for" message.
	 */
	public SearchEvent find(String query) {
		for (int i = 0; i < CountryTable.countries.length; i++) {
			if (CountryTable.countries[i][0].equalsIgnoreCase(query)) {
				return topic(CountryTable.countries[i], query);
			}
		}

		final String[][] rows = findEntries(query);

		if (rows.length == 1) {
			return topic(rows[0], query);
		} else if (rows.length > 1) {
			final PathKey[] keys = new PathKey[rows.length];
			for (int i = 0; i < rows.length; i++) {
				keys[i] = new PathKey(rows[i]);
			}
			return new SearchEvent(2, new ResultGroup(query, keys), query, null);
		}

		notifyPage(new PageEvent(query, 3, query, false));

		final Suggestion[] matches = FactSearch.closestMatches(query);
		if (matches.length < 1) {
			return new SearchEvent(3, null, query, Messages.noResultFor + " " + query);
		}

		final SearchResult result = new SearchResult();
		result.query = query;
		result.suggestions = matches;
		return new SearchEvent(3, result, query, null);
	}

	/**
	 * The CountryTable rows one of whose columns equals the word, ignoring case.
	 */
	public String[][] findEntries(String word) {
		final Vector found = new Vector(2);

		for (int i = 0; i < CountryTable.countries.length; i++) {
			final String[] row = CountryTable.countries[i];
			for (int j = 0; j < row.length; j++) {
				if (row[j].equalsIgnoreCase(word)) {
					found.addElement(row);
					break;
				}
			}
		}

		final String[][] rows = new String[found.size()][];
		found.copyInto(rows);
		return rows;
	}

	public Image getFlagImage(String fips) {
		try {
			return Image.createImage("/flags/" + fips + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	private SearchEvent topic(String[] row, String query) {
		final Topic topic = new Topic();
		topic.setTitles(row);
		topic.setKey(query);
		topic.setOwner(readEntry(row[1]));
		return new SearchEvent(1, topic, query, Messages.noResultFor + " " + query);
	}

	/**
	 * Reads /data/FIPS.txt: a line that is a FieldNames code opens a node (']' a section, '^' or
	 * '_' a field under the section, '`' a value group under the field), and any other line is a
	 * data line under the newest node. Null when the file is missing or malformed.
	 */
	public static SectionNode readEntry(String fips) {
		final SectionNode root = new SectionNode(fips);
		SectionNode section = null;
		SectionNode field = null;
		SectionNode node = root;

		try {
			final LineReader reader = open("/data/" + fips + ".txt");

			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				final String name = FieldNames.lookup(line);

				if (name == null) {
					if (line.length() > 0) {
						node.addChild(new StringBuffer(line));
					}
					continue;
				}

				node = new SectionNode(name);
				if (line.charAt(0) == ']') {
					root.addChild(node);
					section = node;
				} else if (line.charAt(0) == '`') {
					field.addChild(node);
				} else {
					section.addChild(node);
					field = node;
				}
			}
		} catch (Exception e) {
			return null;
		}

		return root;
	}

	/**
	 * Definitions are lines of /data/definitions.txt, each "name|text".
	 */
	private static Definition readDefinition(String name) {
		try {
			final LineReader reader = open("/data/definitions.txt");

			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.startsWith(name + "|")) {
					return new Definition(name, line.substring(name.length() + 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static LineReader open(String resource) throws Exception {
		final InputStream in = Dictionary.class.getResourceAsStream(resource);
		if (in == null) {
			throw new Exception(resource);
		}
		try {
			return new LineReader(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
	}

	private void notifyPage(PageEvent event) {
		for (int i = 0; i < resultListeners.size(); i++) {
			try {
				((PageListener) resultListeners.elementAt(i)).onPageEvent(event);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private void finish(SearchEvent event) {
		final Object owner = busyOwner;

		for (int i = 0; i < listeners.size(); i++) {
			try {
				((ChangeListener) listeners.elementAt(i)).onChange(event);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		if (owner instanceof ChangeListener) {
			((ChangeListener) owner).onChange(event);
		}
	}
}
