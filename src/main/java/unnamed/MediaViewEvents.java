package unnamed;

/** Analytics of the viewer: an item viewed from a source (viewer, drag and drop, comments). */
public final class MediaViewEvents {

    static final MediaViewEvents INSTANCE = new MediaViewEvents();

    public static MediaViewEvents getInstance() {
        return INSTANCE;
    }

    public MediaKindEvent event(Screen source) {
        return new MediaKindEvent(new EventData("media_view").put("source", source.name));
    }
}
