package unnamed;

/** Analytics of the comments on media items of one type. */
public final class MediaCommentEvents {

    public final int mediaType;

    public MediaCommentEvents(int mediaType) {
        this.mediaType = mediaType;
    }

    public void onCommentDeleted() {
        AnalyticsTracker.getInstance().logEvent("GalleryMediaCommentDeleted type=" + mediaType);
    }
}
