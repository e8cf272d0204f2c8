/*
 * Callback for preference changes, receiving a snapshot of index, view mode and region.
 */
package obvaza.dict.midp;

public interface PrefsListener {
	public void onPrefsChanged(PrefsSnapshot snapshot);
}
