/*
 * Changes a media item's caption: set the item and caption with the chained setters, then call
 * start(). It updates the item's row in the user database and notifies observers of that item's
 * URI. For an item in the cloud, it also sends a "set_caption" request on the I/O scheduler.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonObject;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/** Sets an item's caption in the database, and off the main thread on the server for a cloud item. */
public final class CaptionUpdate {

    private MediaItem item;
    private String caption;

    public CaptionUpdate setItem(MediaItem item) {
        this.item = item;
        return this;
    }

    public CaptionUpdate setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    /**
     * setItem() must be called before this. A null caption is written as a NULL column value.
     */
    public void start(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaItemFields.CAPTION.name, caption);
        DatabaseManager.getInstance(context).getUserDatabase().update(MediaItemFields.SCHEMA.name, values,
                MediaItemFields.ID.name + "=?", new String[] {String.valueOf(item.getId())});
        context.getContentResolver().notifyChange(MediaContract.Items.itemUri(item.getId()), null);
        if (item.isInCloud()) {
            JsonObject body = new JsonObject();
            body.addProperty("id", item.getRemoteId());
            body.addProperty("caption", caption);
            // The request is fire-and-forget: a failure is only logged, and the local caption
            // stays changed.
            Completable.fromAction(() -> CloudClient.call("set_caption", body))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> { }, e -> Logger.warn("CaptionUpdate", "caption not sent", e));
        }
    }
}
