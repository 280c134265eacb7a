package unnamed;

/** Holds the avatar editing's one controller, so that an edit goes on across screen re-creation. */
public final class PhotoSyncModule {
    private static PhotoSyncController controller;

    private PhotoSyncModule() {
    }

    public static synchronized PhotoSyncController getController() {
        if (controller == null) {
            controller = new PhotoSyncController();
        }
        return controller;
    }
}
