package unnamed;

/** A failed operation reported to the user: its type and message. */
public class FailureResult {

    private final int type;
    private final String message;

    public FailureResult(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
