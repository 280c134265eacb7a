/*
 * Null-safe string helpers: isEmpty treats null as empty, and areEqual counts two nulls as equal.
 */
package unnamed;

public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
