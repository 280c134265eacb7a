package unnamed;

/** Server error codes, which follow the HTTP status classes. */
public final class ErrorCodes {

    public static boolean isRejection(int code) {
        return code >= 400 && code < 500;
    }
}
