package obvaza.dict.midp;

/**
 * The outcome of a lookup: type 1 Topic, 2 ResultGroup, 3 SearchResult, 5 Definition. The
 * message is what to show when the data is not valid.
 */
public class SearchEvent {
	public final int type;

	public final Object data;

	public final String query;

	public final String message;

	public SearchEvent(int type, Object data, String query, String message) {
		this.type = type;
		this.data = data;
		this.query = query;
		this.message = message;
	}
}
