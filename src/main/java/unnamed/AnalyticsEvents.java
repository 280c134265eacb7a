package unnamed;

/** The names of the viewer's analytics events. */
public final class AnalyticsEvents {

    private AnalyticsEvents() {
    }

    public static String browseEvent() {
        return "media_browse";
    }

    public static String commentsEvent() {
        return "media_comments";
    }

    public static String metadataEvent() {
        return "media_metadata";
    }
}
