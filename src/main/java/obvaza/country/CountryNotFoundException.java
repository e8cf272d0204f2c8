/*
 * Separate checked exception type, so callers can catch it apart from CountryDataException.
 */
package obvaza.country;

public class CountryNotFoundException extends Exception {
    public CountryNotFoundException() {
        super();
    }

    public CountryNotFoundException(String message) {
        super(message);
    }

}
