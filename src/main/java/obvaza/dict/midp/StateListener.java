package obvaza.dict.midp;

/**
 * A listener interface notified with the current history entry whenever the
 * history changes.
 */
public interface StateListener {
	/**
	 * The event value is null when the history is empty.
	 */
	public void onStateChanged(HistoryEvent e);
}
