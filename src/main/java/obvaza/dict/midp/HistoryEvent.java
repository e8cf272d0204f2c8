package obvaza.dict.midp;

/**
 * Event carrying the current history entry after the history changes.
 */
public class HistoryEvent {
	public Object value;
	
	/**
	 * Value is the entry at the cursor, or null if the history is empty.
	 */
	public HistoryEvent( Object o ) {
		this.value = o;
	}
}
