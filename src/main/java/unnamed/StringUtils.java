/*
 * Treats null and zero-length strings as empty; whitespace counts as content.
 */
package unnamed;

/** String checks. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
