package unnamed;

/** Something whose changes listeners hear of. */
public interface ChangeSource {

    interface Listener {
        void onControllerChanged(ChangeSource source);
    }
}
