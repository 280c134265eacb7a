/*
 * Single-item wrapper over FavoriteAction: start passes the id, flag and source screen on. When
 * notify is set, it also notifies observers of that item's content URI.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;

/** Marks one media item as a favorite or not, by id; the sync service tells the cloud. */
public class FavoriteRequest {

    public long mediaItemId;
    public boolean favorite;
    public boolean notify;
    /**
     * Tracking attributes the change to the viewer unless setSource replaces it.
     */
    public Screen source = Screen.viewer();

    public FavoriteRequest setMediaItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        return this;
    }

    public FavoriteRequest setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public FavoriteRequest setNotify(boolean notify) {
        this.notify = notify;
        return this;
    }

    public FavoriteRequest setSource(Screen source) {
        this.source = source;
        return this;
    }

    public void start(Context context) {
        // Sets ids directly, so FavoriteAction never needs an items list here.
        new FavoriteAction().setIds(new long[]{mediaItemId}).setFavorite(favorite).setScreen(source).start(context);
        if (notify) {
            // A null observer argument means no registered observer is skipped.
            context.getContentResolver().notifyChange(MediaContract.Items.itemUri(mediaItemId), null);
        }
    }
}
