/*
 * True for null or zero-length text of any CharSequence type.
 */
package unnamed;

public final class TextChecks {

    private TextChecks() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
