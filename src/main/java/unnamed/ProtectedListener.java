package unnamed;

/** A screen that shows protected (locked) content next to its other items. */
public interface ProtectedListener {

    /** A tap on a view that is locked for now; true when the screen handled it. */
    default boolean onProtectedViewClick(android.view.View view) {
        return false;
    }

    /** A protect or unprotect operation started (active: it runs now); a screen without progress ignores it. */
    default void onOperationStarted(boolean active) {
    }

    default void onOperationCompleted() {
    }

    default void onOperationCancelled() {
    }
}
