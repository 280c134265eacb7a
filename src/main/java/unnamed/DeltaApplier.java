/*
 * Carries out the deletions a cloud delta reports. For each local row in existing whose key maps
 * to null in changes, it acts on the item's path. With no path, it deletes both the media item and
 * its local row. With a path, it keeps the item but clears its cloud id and synced flag. Observers
 * are notified once, and only if at least one row was handled.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/** Applies a delta's deletions: an item loses its cloud copy, one only in the cloud goes. */
public final class DeltaApplier {

    public final Map<Long, ?> changes;
    public final Map<Long, DeltaItem> existing;

    public DeltaApplier(Map<Long, ?> changes, Map<Long, DeltaItem> existing) {
        this.changes = changes;
        this.existing = existing;
    }

    public void apply(SQLiteDatabase db, ContentNotifier notifier) {
        int changed = 0;
        for (Map.Entry<Long, DeltaItem> entry : existing.entrySet()) {
            // containsKey is needed because get returns null both for absent keys and for
            // deletions. Only keys present with a null value go on.
            if (!changes.containsKey(entry.getKey()) || changes.get(entry.getKey()) != null) {
                continue;
            }
            DeltaItem item = entry.getValue();
            String[] mediaArgs = {String.valueOf(item.mediaItemId)};
            // TextUtil.isEmpty(path) decides whether the item is removed or only unlinked from the
            // cloud.
            if (TextUtil.isEmpty(item.path)) {
                db.delete(MediaItemFields.SCHEMA.name, MediaItemFields.ID.name + "=?", mediaArgs);
                db.delete(LocalMediaTable.SCHEMA.name, LocalMediaTable.ID.name + "=?", new String[] {String.valueOf(item.rowId)});
            } else {
                ContentValues values = new ContentValues();
                values.putNull(MediaItemFields.CLOUD_ID.name);
                values.put(MediaItemFields.SYNCED.name, 0);
                db.update(MediaItemFields.SCHEMA.name, values, MediaItemFields.ID.name + "=?", mediaArgs);
            }
            changed++;
        }
        // Zero handled rows means no notification, so observers do not reload for a delta without
        // deletions.
        if (changed > 0) {
            notifier.notifyChange(MediaContract.Items.CONTENT_URI);
        }
    }
}
