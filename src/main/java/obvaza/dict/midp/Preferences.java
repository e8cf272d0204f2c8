/*
 * Lazily loads one shared Preferences object from the record store "wfbprefs". Record 1 holds last
 * index, view mode, visit count, country, region and the acknowledged flag, and record 2 holds the
 * notes. save writes the same fields back to those records in the same order, and it has nothing
 * to write until getInstance has run. update, acknowledge and every fourth incrementVisits save at
 * once, while setNotes only changes memory.
 */
package obvaza.dict.midp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The customizations we allow for user's copy of the dictionary. The only method needed to use the preferences
 * directly is {@link getInstance} and getter methods.
 * 
 */
public class Preferences {
	private int lastIndex = 0;

	private int viewMode = 1;

	private int visitCount = 0;

	private String region = "";

	private String country = "";

	private boolean acknowledged = false;

	private String notes = "";

	private final Vector listeners = new Vector(4);

	private static Preferences instance;

	private static void load() {
		if (instance != null) {
			return;
		}

		// The instance is set before reading, so any read failure leaves the defaults in place and
		// load is not retried.
		instance = new Preferences();
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream is = null;

		try {
			rs = RecordStore.openRecordStore("wfbprefs", true);
			if (rs.getNumRecords() == 0) {
				// reserve the first two records
				rs.addRecord(null, 0, 0);
				rs.addRecord(null, 0, 0);
			} else {
				try {
					// read basic preferences
					byte[] data = rs.getRecord(1);
					if (data != null) {
						bais = new ByteArrayInputStream(data);
						is = new DataInputStream(bais);

						// The read order must match the write order in save exactly, since
						// DataInputStream has no field markers to catch a mismatch.
						instance.lastIndex = is.readInt();
						instance.viewMode = is.readInt();
						instance.visitCount = is.readInt();
						instance.country = is.readUTF();
						instance.region = is.readUTF();
						instance.acknowledged = is.readBoolean();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}

				// Notes are read in a separate try, so a damaged notes record does not discard the
				// basic preferences already read.
				try {
					byte[] data = rs.getRecord(2);
					if (data != null) {
						bais = new ByteArrayInputStream(data);
						is = new DataInputStream(bais);

						instance.notes = is.readUTF();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void save() {
		if (instance == null) {
			return;
		}

		RecordStore rs = null;
		DataOutputStream os = null;
		try {
			// Opens without creating, because instance is only ever set by load, which opens the
			// store with creation allowed.
			rs = RecordStore.openRecordStore("wfbprefs", false);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				os = new DataOutputStream(baos);
				os.writeInt(instance.lastIndex);
				os.writeInt(instance.viewMode);
				os.writeInt(instance.visitCount);
				os.writeUTF(instance.country);
				os.writeUTF(instance.region);
				os.writeBoolean(instance.acknowledged);

				byte[] prefs = baos.toByteArray();
				rs.setRecord(1, prefs, 0, prefs.length);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
			}

			// attempt to capture notes
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				os = new DataOutputStream(baos);
				os.writeUTF(instance.notes);
				byte[] prefs = baos.toByteArray();
				rs.setRecord(2, prefs, 0, prefs.length);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public static Preferences getInstance() {
		if (instance == null) {
			load();
		}

		return instance;
	}

	public String getRegion() {
		return region;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Sets the country and region, optionally notifies all listeners, and
	 * saves the preferences.
	 */
	public void update(String newCountry, String newRegion, boolean notify) {
		// If either argument is null, the stored country and region stay as they were, no listener
		// is told, and the current values are saved.
		if (newRegion == null || newCountry == null) {
			newRegion = "";
			newCountry = "";
			save();

			return;
		}

		region = newRegion;
		country = newCountry;
		if (notify) {
			notifyListeners();
		}
		save();
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void incrementVisits() {
		visitCount++;

		try {
			// Saves only on every fourth visit, for example at counts 4, 8 and 12; visits in
			// between stay in memory until the next save.
			if (visitCount % 4 == 0) {
				save();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public void acknowledge() {
		this.acknowledged = true;
		save();
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		if (notes == null) {
			notes = "";
		}
		// Notes are not saved here; they reach record 2 on the next save call.
		this.notes = notes;
	}

	public void addListener(PrefsListener listener) {
		listeners.addElement(listener);
	}

	private void notifyListeners() {
		// The snapshot carries lastIndex, viewMode and the new region, but not the country.
		PrefsSnapshot snapshot = new PrefsSnapshot(lastIndex, viewMode, region);
		for (int i = 0; i < listeners.size(); i++) {
			PrefsListener listener = (PrefsListener) listeners.elementAt(i);
			listener.onPrefsChanged(snapshot);
		}
	}
}
