package obvaza.dict.midp;

/**
 * A listener interface notified before the history stack is changed.
 */
public interface HistoryChangeListener {
	/**
	 * Runs before the stack changes, so current() still returns the old entry.
	 */
	public void onChanged(ChangeEvent e);
}
