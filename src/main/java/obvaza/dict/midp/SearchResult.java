/*
 * Pairs a query with its suggestions; equals compares only the query text, so results with the
 * same query match whatever their suggestions.
 */
package obvaza.dict.midp;

public class SearchResult {
	public Suggestion[] suggestions;

	public String query;

	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof SearchResult)) {
			return false;
		}

		SearchResult test = (SearchResult) o;
		if( !(test.query == null && this.query == null)) {
			if( test.query == null || this.query == null || !(test.query.equals(this.query)) ) {
				return false;
			}
			return true;
		}
		return true;
	}
}
