/*
 * Keeps one lazily created MediaCommentEvents per media type in a process-wide singleton, and logs
 * comment deletions to analytics.
 */
package unnamed;

import android.util.SparseArray;

/** Analytics of comments: one MediaCommentEvents per media type, and those on collections. */
public final class CommentEvents {

    private static final CommentEvents INSTANCE = new CommentEvents();

    private final SparseArray<MediaCommentEvents> byMediaType = new SparseArray<>();

    public static CommentEvents getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that concurrent callers for the same type share one instance instead of each
     * creating and storing its own.
     */
    public synchronized MediaCommentEvents forMediaType(int mediaType) {
        MediaCommentEvents events = byMediaType.get(mediaType);
        if (events == null) {
            events = new MediaCommentEvents(mediaType);
            byMediaType.put(mediaType, events);
        }
        return events;
    }

    public static void onCommentDeleted() {
        AnalyticsTracker.getInstance().logEvent("GalleryCommentDeleted");
    }
}
