package unnamed;

/** Posted for an intent extra; id is the media item's id. */
public final class OpenMediaViewerEvent {

    public final long id;

    public OpenMediaViewerEvent(long id) {
        this.id = id;
    }
}
