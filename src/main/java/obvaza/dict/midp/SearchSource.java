/*
 * Supplies the current text entry and a completion for a given entry.
 */
package obvaza.dict.midp;

public interface SearchSource {
	public String completeFor(String currentTextEntry);

	public String currentText();
}
