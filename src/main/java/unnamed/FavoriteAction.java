/*
 * Writes the marked flag as 1 or 0 to the target ids and logs favorite_add or favorite_remove on
 * the screen's tracker. It then asks the sync service to sync those ids. Explicit ids take
 * precedence over items when both are set.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

/** Marks the items as favorites or not, then has the sync service send the change to the cloud. */
public class FavoriteAction {
    public List<MediaItem> items;
    public boolean favorite;
    public Screen screen;

    public FavoriteAction setItems(List<MediaItem> items) {
        this.items = items;
        return this;
    }

    public long[] ids;

    public FavoriteAction setIds(long[] ids) {
        this.ids = ids;
        return this;
    }

    public FavoriteAction setFavorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    public FavoriteAction setScreen(Screen screen) {
        this.screen = screen;
        return this;
    }

    public void start(Context context) {
        // Explicit ids win; otherwise the ids are taken from items.
        final long[] ids = this.ids != null ? this.ids : MediaActions.ids(items);
        final ContentValues values = new ContentValues();
        // Stored as an integer, 1 for a favorite and 0 otherwise.
        values.put(MediaItemFields.MARKED.name, favorite ? 1 : 0);
        MediaActions.update(context, ids, values);
        TrackerRegistry.getInstance().getTracker(screen).track(favorite ? "favorite_add" : "favorite_remove");
        // Syncs exactly the ids that were just updated locally.
        MediaActions.sync(context, com.brirotix.sync.ActionService.ACTION_SYNC_ITEMS, ids);
    }

}
