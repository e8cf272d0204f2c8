package obvaza.dict.midp;

/**
 * A key made of a path of strings, compared element by element.
 */
public class PathKey {
	private String[] parts;

	public PathKey(final String[] titles) {
		this.parts = titles;
	}

	public String[] getParts() {
		return parts;
	}

	/**
	 * Equal when both parts arrays are null, or both have the same length and equal elements. A
	 * null element in this key's parts throws.
	 */
	public final boolean equals(final Object o) {
		if (o == null || !(o instanceof PathKey)) {
			return false;
		}
		final PathKey test = (PathKey) o;
		if (!(test.parts == null && this.parts == null)) {
			if (test.parts == null || this.parts == null) {
				return false;
			}
			int s = test.parts.length;
			if (s != this.parts.length) {
				return false;
			}
			for (int i = 0; i < s; i++) {
				if (!this.parts[i].equals(test.parts[i])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Agrees with equals, so an equal key built apart finds the same entry in a Hashtable.
	 */
	public final int hashCode() {
		int hash = 0;
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				hash = 31 * hash + parts[i].hashCode();
			}
		}
		return hash;
	}
}
