/*
 * Holds final copies of last index, view mode and region, passed to preference listeners.
 */
package obvaza.dict.midp;

public class PrefsSnapshot {
	public final int lastIndex;
	public final int viewMode;
	public final String region;

	public PrefsSnapshot(int lastIndex, int viewMode, String snapshotRegion) {
		this.lastIndex = lastIndex;
		this.viewMode = viewMode;
		this.region = snapshotRegion;
	}
}
