package obvaza.app.midp.s60;

/**
 * History state: the search form, holding the query of the search it started.
 */
class LookupResult {
    private String query;

    public void setQuery(String query) {
        this.query = query;
    }

    public String getText() {
        return query;
    }
}
