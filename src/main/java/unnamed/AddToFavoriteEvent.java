package unnamed;

/** Posted for an intent extra; id is the media item's id. */
public final class AddToFavoriteEvent {

    public final long id;

    public AddToFavoriteEvent(long id) {
        this.id = id;
    }
}
