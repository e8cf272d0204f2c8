/*
 * Checked exception, built with or without a message that Exception stores.
 */
package obvaza.country;

public class CountryDataException extends Exception {
    public CountryDataException() {
        super();
    }

    public CountryDataException(String message) {
        super(message);
    }
}
