package unnamed;

/** The viewer's session in the process: one instance, taken by each viewer as it is created. */
public final class MediaViewerSession {

    private static final MediaViewerSession INSTANCE = new MediaViewerSession();

    private MediaViewerSession() {
    }

    public static MediaViewerSession getInstance() {
        return INSTANCE;
    }
}
