package unnamed;

/** A screen that shows protected (locked) content next to its other items. */
public interface ProtectedListener {

    default boolean onProtectedViewClick(android.view.View view) {
        return false;
    }

    default void onOperationStarted(boolean active) {
    }

    default void onOperationCompleted() {
    }

    default void onOperationCancelled() {
    }
}
