/*
 * True for null or empty strings; whitespace-only strings are not empty.
 */
package unnamed;

public final class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
