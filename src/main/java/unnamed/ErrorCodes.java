package unnamed;

/** Server error codes, which follow the HTTP status classes. */
public final class ErrorCodes {

    /** A 4xx code: the server refused the request as sent. */
    public static boolean isRejection(int code) {
        return code >= 400 && code < 500;
    }
}
