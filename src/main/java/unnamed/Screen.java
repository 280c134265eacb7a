/*
 * The four constants are shared instances, while viewer, dragAndDrop and commentsPanel build a new
 * Screen on each call, so only the constants compare equal by identity.
 */
package unnamed;

/** The screen an action or event comes from, as analytics names it. */
public final class Screen {
    public static final Screen HOME = new Screen("home");
    public static final Screen DEVICE_FOLDER = new Screen("device_folder");
    public static final Screen COLLECTION = new Screen("collection");
    public static final Screen PROTECTED = new Screen("protected");

    public final String name;

    public Screen(String name) {
        this.name = name;
    }

    /**
     * Returns the shared HOME constant rather than a new instance.
     */
    public static Screen home() {
        return HOME;
    }

    public static Screen viewer() {
        return new Screen("viewer");
    }

    public static Screen dragAndDrop() {
        return new Screen("drag_and_drop");
    }

    public static Screen commentsPanel() {
        return new Screen("comments_panel");
    }
}
