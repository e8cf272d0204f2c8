package obvaza.app.midp.s60;

import obvaza.dict.midp.Preferences;

/**
 * Offline registration check: a code is valid only for the user ID it was issued to.
 */
public class AccountChecker {

    /**
     * True only when code is the registration code of userId. On success with store, the pair
     * is kept in the preferences (the user ID as the country shown under "Registered to:").
     */
    public static boolean check(String userId, String code, boolean store) {
        if (userId == null || code == null || userId.length() < 1
                || !code.toUpperCase().equals(codeFor(userId))) {
            return false;
        }

        if (store) {
            Preferences.getInstance().update(userId, code, true);
        }

        return true;
    }

    /**
     * Checks the stored pair again each time.
     */
    public static boolean isRegistered() {
        final Preferences prefs = Preferences.getInstance();
        return check(prefs.getCountry(), prefs.getRegion(), false);
    }

    public static boolean isDemo() {
        return !isRegistered();
    }

    private static String codeFor(String userId) {
        final String id = userId.toLowerCase();
        long hash = 7;

        for (int i = 0; i < id.length(); i++) {
            hash = (hash * 131 + id.charAt(i)) % 2147483647L;
        }

        return Long.toString(hash * 7919 % 2176782335L, 36).toUpperCase();
    }
}
