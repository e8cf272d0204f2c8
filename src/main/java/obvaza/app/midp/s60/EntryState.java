package obvaza.app.midp.s60;

/**
 * History state shown by DictionaryCanvas: a search result with its view position.
 */
class EntryState {
    /** Topic, ResultGroup, SearchResult or Definition. */
    public final Object data;

    /** -1 shows a topic's category list, else the open category. */
    public int index = -1;

    public int scroll;

    public String anchor;

    /** The page of the anchor. */
    public int anchorPage = -1;

    /** True while new: the header expands on a matched code. */
    public boolean autoSelect = true;

    public final Detail detail = new Detail();

    public EntryState(Object data) {
        this.data = data;
    }

    /**
     * Whether the topic header shows its codes.
     */
    public static class Detail {
        public boolean expanded;
    }
}
