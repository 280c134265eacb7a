/*
 * Null-safe equality: two nulls match, and null never equals a string.
 */
package unnamed;

public final class TextCompare {

    private TextCompare() {
    }

    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
