package unnamed;

/**
 * Checks of the online form fields, and the player's name the server gave on the last log in.
 */
public final class Selection {

    /** The player's name from the last successful log in. */
    public static String loginName;

    /** Account key: 1 to 60 digits. */
    public static boolean isAccountKey(String text) {
        return isDigits(text, 1, 60);
    }

    /** Player name: 1 to 15 characters. */
    public static boolean isPlayerName(String text) {
        return text != null && text.length() >= 1 && text.length() <= 15;
    }

    /** PIN: exactly 4 digits. */
    public static boolean isPin(String text) {
        return isDigits(text, 4, 4);
    }

    private static boolean isDigits(String text, int min, int max) {
        if (text == null || text.length() < min || text.length() > max) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
