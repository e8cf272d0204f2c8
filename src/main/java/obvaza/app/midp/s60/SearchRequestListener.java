package obvaza.app.midp.s60;

/**
 * Callback SearchForm registers on its SuggestionList to start a search.
 */
public interface SearchRequestListener {
    /**
     * Receives search request
     * 
     * @param src text holder object
     */
    public void onRequest(TextHolder src);
}
