/*
 * Holds one suggested word with its edit distance, in final fields that are also readable through
 * getters.
 */
package obvaza.dict.midp;

public class Suggestion {
	public final String word;
	
	public final int distance;

	public Suggestion(String word, int distance) {
		this.word = word;
		this.distance = distance;
	}

	public String getWord() {
		return word;
	}
	
	public int getDistance() {
		return distance;
	}
}
