/*
 * Stores a topic's titles, values, key and owning SectionNode through plain setters and getters,
 * with no checks on what is set. History.push compares entries with equals, so a Topic whose first
 * title matches the top entry overwrites it instead of stacking.
 */
package obvaza.dict.midp;

/**
 * A topic with its titles, values, key and owning section. Two topics are
 * equal when their first titles match.
 */

public class Topic {
	private String[] titles;

	private String[] values;

	private String key;

	private SectionNode owner;

	public void setTitles(final String[] titles) {
		this.titles = titles;
	}

	public String[] getTitles() {
		return titles;
	}

	public void setValues(final String[] values) {
		this.values = values;
	}

	public String[] getValues() {
		return values;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setOwner(final SectionNode owner) {
		this.owner = owner;
	}

	public SectionNode getOwner() {
		return owner;
	}

	public final boolean equals(final Object o) {
		if (o == null || !(o instanceof Topic)) {
			return false;
		}
		final Topic test = (Topic) o;
		// Two null title arrays count as equal, while a single null array does not. The
		// first-title comparison is case-sensitive, so "Area" and "area" differ.
		if (!(test.titles == null && this.titles == null)) {
			if (test.titles == null || this.titles == null
					|| !(test.titles[0].equals(this.titles[0]))) {
				return false;
			}
			return true;
		}
		return true;
	}
}
