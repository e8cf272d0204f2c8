package obvaza.dict.midp;

/**
 * The entries whose codes match a query.
 */
public class ResultGroup {
	private final String word;

	private final PathKey[] entries;

	public ResultGroup(String word, PathKey[] entries) {
		this.word = word;
		this.entries = entries;
	}

	public String getWord() {
		return word;
	}

	public PathKey[] getEntries() {
		return entries;
	}
}
