package unnamed;

/** Posted for an intent extra; id is the media item's id. */
public final class AddToCollectionEvent {

    public final long id;

    public AddToCollectionEvent(long id) {
        this.id = id;
    }
}
