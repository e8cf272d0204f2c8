package obvaza.dict.midp;

/**
 * The definition of a field name.
 */
public class Definition {
	public final String headword;

	public final String text;

	public Definition(String headword, String text) {
		this.headword = headword;
		this.text = text;
	}
}
