package unnamed;

/** Null checks for parameters and expression values (the Kotlin Intrinsics companion). */
public final class jw6 {

    /** Throws a NullPointerException naming the parameter when the value is null. */
    public static void e(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    /** Throws an IllegalStateException naming the expression when its value is null. */
    public static void checkExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }
}
