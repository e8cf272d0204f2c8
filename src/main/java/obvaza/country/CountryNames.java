package obvaza.country;

/**
 * The names of CountryTable in ascending lower-case order, which FactSearch scans as a sorted
 * list (CountryTable itself is not sorted).
 */
public class CountryNames {

    public static final String[] names = sortedNames();

    /**
     * Insertion sort on the lower-case names; the table is small and nearly sorted.
     */
    private static String[] sortedNames() {
        final String[] sorted = new String[CountryTable.countries.length];

        for (int i = 0; i < sorted.length; i++) {
            final String name = CountryTable.countries[i][0];
            final String key = name.toLowerCase();
            int j = i;

            while (j > 0 && sorted[j - 1].toLowerCase().compareTo(key) > 0) {
                sorted[j] = sorted[j - 1];
                j--;
            }

            sorted[j] = name;
        }

        return sorted;
    }
}
