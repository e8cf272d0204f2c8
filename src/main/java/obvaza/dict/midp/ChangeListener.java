package obvaza.dict.midp;

public interface ChangeListener {
	/**
	 * Receives the outcome of a lookup when it ends.
	 */
	public void onChange(SearchEvent e);
}
