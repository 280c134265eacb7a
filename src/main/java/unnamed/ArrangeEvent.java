/*
 * Event named mi_drive_arranged whose kind attribute is move, copy or arrange. The private
 * constructor limits events to these three factories.
 */
package unnamed;

/** A drive's content arranged, by its kind. */
public final class ArrangeEvent extends EventData {

    private ArrangeEvent(String kind) {
        super("mi_drive_arranged");
        put("kind", kind);
    }

    public static ArrangeEvent move() {
        return new ArrangeEvent("move");
    }

    public static ArrangeEvent copy() {
        return new ArrangeEvent("copy");
    }

    public static ArrangeEvent arrange() {
        return new ArrangeEvent("arrange");
    }
}
