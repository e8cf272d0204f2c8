package obvaza.dict.midp;

import java.util.Vector;

import obvaza.country.CountryNames;
import obvaza.country.CountryTable;

/**
 * A search utility which will match possible word corrections using an
 * implementation of the Levenstein edit distance algorithm.
 */
public class FactSearch {
	/**
	 * Cursor for type ahead suggestions.
	 */
	private static int matchIndex = -1;

	/**
	 * Last query compared.
	 */
	private static String lastQuery = null;

	/**
	 * Number of distinct words in core dictionary.
	 */
	private static final int wordCount = CountryNames.names.length;

	/**
	 * Array of closest word matches.
	 */
	private static byte[] distances = new byte[wordCount];

	/**
	 * Global edit distance matrix.
	 */
	private static int[][] editMatrix = new int[0][0];

	/**
	 * Seek the first word that is not lexicographically less than the prefix.
	 */
	private static final String seekPrefix(String in) {
		// Scans linearly for the first name not less than the query in lowercase. This is a prefix
		// position only if the names are in ascending lowercase order.
		lastQuery = in;

		matchIndex = 0;
		String currentWord = CountryNames.names[matchIndex].toLowerCase();
		// The scan stops at the last name, so a query beyond every name returns the last name.
		while (currentWord != null && currentWord.compareTo(in) < 0
				&& matchIndex < CountryNames.names.length - 1) {
			currentWord = CountryNames.names[++matchIndex].toLowerCase();
		}

		if (currentWord != null) {
			return CountryNames.names[matchIndex];
		} else {
			matchIndex = -1;
			return null;
		}
	}

	/**
	 * The same query again advances to the next name, and a new query seeks again. Comparison is
	 * in lowercase.
	 */
	public static final String nextSuggestion(String in) {
		// Defend against nulls and return null.
		if (in == null) {
			return null;
		} else {
			in = in.toLowerCase();
		}

		// Don't continue if query is the same and we ran out of stuff
		if (in.equals(lastQuery) && matchIndex == -1) {
			return null;
		}

		// If query isn't equal to last, then reset and find the current
		// lexicographic location as a pivot.
		if (!in.equals(lastQuery)) {
			return seekPrefix(in);
		} else {
			// If we have more stuff then continue
			if (matchIndex < CountryNames.names.length - 1) {
				return CountryNames.names[++matchIndex];
			} else {
				return null;
			}
		}
	}

	/**
	 * The main method for closest word matching algorithm. Only loop first
	 * (k + 1) levels, where k is 1/2 the length of the string.
	 */
	public static final synchronized Suggestion[] closestMatches(String in) {
		Suggestion[] matches = null;
		int size = 0;

		in = in.toLowerCase();

		int inNameLen = in.length();
		// Edit distance is at least the length difference, so names longer than len + maxDistance
		// or shorter than len − maxDistance cannot score maxDistance or less. For example,
		// "france" (6) gives maxDistance 3 and allows lengths 3 to 9.
		int maxDistance = inNameLen / 2;
		int limit = inNameLen + maxDistance;
		int minimum = inNameLen - maxDistance;
		for (int i = 0; i < wordCount; i++) {
			String word = CountryNames.names[i].toLowerCase();

			int nameLen = word.length();
			for (int j = 0; j < nameLen; j++) {
				// Only the text before the first comma is compared, so "Korea, South" is matched
				// as "korea".
				if (word.charAt(j) == ',') {
					word = word.substring(0, j);
					nameLen = word.length();
					break;
				}
			}

			if (nameLen <= limit && nameLen >= minimum) {
				distances[i] = (byte) editDistance(in, word, inNameLen, nameLen);
			} else {
				// -1 marks a skipped name. Collection starts at distance 0 and only rises, so
				// these are never collected.
				distances[i] = -1;
			}
		}

		/**
		 * Finally collect the result, searching for only the top 30 matches.
		 */
		Vector list = new Vector(30);
		int best = 0;
		int nextBest = Integer.MAX_VALUE;
		int collected = 0;
		// Collects in rounds of increasing distance, up to 30 results, in table order within each
		// distance. When no larger distance remains, nextBest stays MAX_VALUE and the loop ends.
		while (collected < 30 && best <= maxDistance) {
			for (int i = 0; i < wordCount; i++) {
				if (distances[i] == best) {
					list.addElement(new Suggestion(
							CountryNames.names[i], distances[i]));
					if (++collected >= 30) {
						break;
					}
				} else if (distances[i] < nextBest && distances[i] > best) {
					nextBest = distances[i];
				}
			}
			best = nextBest;
			nextBest = Integer.MAX_VALUE;
		}

		// Copy to output
		size = list.size();
		matches = new Suggestion[size];
		for (int i = 0; i < size; i++) {
			matches[i] = (Suggestion) list.elementAt(i);
		}

		return matches;
	}

	/**
	 * Get a pseudo random country from the global country table.
	 * 
	 * @return A pseudo random country or "Hungary" if none could be picked.
	 */
	public static final String randomCountry() {
		String name = null;
		try {
			int maxLen = CountryTable.countries.length;
			// Scales milliseconds into the table. With values 0 to 999 the index stays below the
			// length: for example, 500 with 200 countries gives index 100.
			name = CountryTable.countries[TimeUtil.millisOfSecond() * maxLen
					/ 1000][0];

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Any failure, or a null name, falls back to "Hungary".
		if (name == null) {
			name = "Hungary";
		}

		return name;
	}

	/**
	 * Algorithm for Levenstein edit distance. This modification attempts avoid
	 * object allocation and try to reuse a single static reference to our
	 * cached memory.
	 */
	public static final int editDistance(final String s, final String t,
			final int m, final int n) {
		// The matrix only grows and is shared by every call, so concurrent calls would overwrite
		// each other's cells. m and n must not exceed the lengths of s and t.
		if( editMatrix.length <= m || editMatrix[0].length <= n) {
			int n1 = Math.max(editMatrix.length, m + 1);
			int n2 = Math.max(editMatrix.length, n + 1); 
			editMatrix = new int[n1][n2];
		}
		int[][] d = editMatrix;
		int i; // iterates through s
		int j; // iterates through t
		char s_i; // ith character of s
		char t_j; // jth character of t
		int cost; // cost

		// We special case a few (easy to handle) special cases
		if (m == 0) {
			return n;
		}
		if (n == 0) {
			return m;
		}

		// Step 2

		for (i = 0; i <= m; i++) {
			d[i][0] = i;
		}

		for (j = 0; j <= n; j++) {
			d[0][j] = j;
		}

		// Step 3

		for (i = 1; i <= m; i++) {
			s_i = s.charAt(i - 1);

			// Step 4
			for (j = 1; j <= n; j++) {
				t_j = t.charAt(j - 1);

				// Step 5
				if (s_i == t_j) {
					cost = 0;
				} else {
					cost = 1;
				}

				// Step 6

				d[i][j] = min3(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j
						- 1]
						+ cost);
			}
		}

		// Step 7

		return d[m][n];
	}

	/**
	 * Find the min of 3 values.
	 */
	private static final int min3(final int a, final int b, final int c) {
		int mi = a;

		if (b < mi) {
			mi = b;
		}
		if (c < mi) {
			mi = c;
		}
		return mi;
	}
}
