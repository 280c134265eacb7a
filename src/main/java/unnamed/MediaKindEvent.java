package unnamed;

/** A viewer event that still needs the item's media type (1 photo, 2 video). */
public final class MediaKindEvent {

    public final EventData data;

    MediaKindEvent(EventData data) {
        this.data = data;
    }

    public TrackedEvent setMediaKind(int mediaKind) {
        return new TrackedEvent(new EventData(data.name), data.put("media_kind", mediaKind));
    }
}
