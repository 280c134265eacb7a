package unnamed;

/** A notice kept until the next screen update shows it. */
public class PendingNotice {

    public final String title;
    public final String message;

    public PendingNotice(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
