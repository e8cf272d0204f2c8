package obvaza.dict.midp;

/**
 * A key holding names. Two keys are equal when their second names match,
 * ignoring case.
 */
public class NameKey {
	private String[] names;

	public void setNames(final String[] names) {
		this.names = names;
	}

	public String[] getNames() {
		return names;
	}

	/**
	 * Only the second name is compared, ignoring case. A non-null array needs at least two entries
	 * with a non-null second name, or this throws. Two keys without names are equal.
	 */
	public final boolean equals(final Object o) {
		if (o == null || !(o instanceof NameKey)) {
			return false;
		}
		final NameKey test = (NameKey) o;
		if (!(test.names == null && this.names == null)) {
			if (test.names == null || this.names == null
					|| !(test.names[1].toLowerCase().equals(this.names[1].toLowerCase()))) {
				return false;
			}
			return true;
		}
		return true;
	}
}
