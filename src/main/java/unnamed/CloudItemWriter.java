/*
 * Writes media items received from the cloud into two tables: a local-file row keyed by the file
 * id, and a media item row linked to it. findExisting() reads the local rows matching a selection,
 * together with any media item already joined to them. insert() creates both rows for a new key.
 * update() either adds the missing media row or overwrites the cloud fields of the existing one.
 * Each media write posts a per-item change notification when notifyEach is set.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Writes cloud media items: a file not on the device gets a local row without a path. */
public final class CloudItemWriter implements ItemWriter<CloudMediaItem> {

    public final ContentNotifier notifier;
    /**
     * When false, writes post no per-item change notification.
     */
    public final boolean notifyEach;

    public CloudItemWriter(ContentNotifier notifier, boolean notifyEach) {
        this.notifier = notifier;
        this.notifyEach = notifyEach;
    }

    @Override
    public List<DeltaItem> findExisting(SQLiteDatabase db, SqlExpression selection) {
        SqlBuilder where = SqlBuilder.of(selection);
        List<DeltaItem> items = new ArrayList<>();
        // The LEFT OUTER JOIN keeps local rows that have no media item yet. For those rows column
        // 2 is NULL, so the DeltaItem gets a null mediaItemId, which update() checks.
        try (Cursor c = db.query(LocalMediaTable.SCHEMA.name + " LEFT OUTER JOIN " + MediaItemFields.SCHEMA.name + " ON "
                        + MediaItemFields.LOCAL_ITEM_ID.getName() + "=" + LocalMediaTable.ID.getName(),
                new String[] {LocalMediaTable.FILE_ID.getName(), LocalMediaTable.ID.getName(), MediaItemFields.ID.getName(), LocalMediaTable.PATH.getName()},
                where.getSql(), where.getArgs(), null, null, null)) {
            while (c.moveToNext()) {
                // Columns are read by position: file id, local row id, media item id, path.
                items.add(new DeltaItem(c.getLong(0), c.getLong(1), c.isNull(2) ? null : c.getLong(2), c.getString(3)));
            }
        }
        return items;
    }

    /**
     * Returns only the cloud-owned fields. State and the local link are added by insert() and by
     * update()'s new-row branch, so updating an existing row leaves its state as it was.
     */
    public ContentValues toValues(CloudMediaItem item) {
        ContentValues values = new ContentValues();
        values.put(MediaItemFields.CLOUD_ID.name, item.id);
        // Every row written here is marked as synced and loaded.
        values.put(MediaItemFields.SYNCED.name, 1);
        values.put(MediaItemFields.IS_LOADED.name, 1);
        values.put(MediaItemFields.FILE_NAME.name, item.name);
        values.put(MediaItemFields.MIME_TYPE.name, item.mimeType);
        values.put(MediaItemFields.MEDIA_TYPE.name, item.mediaType);
        values.put(MediaItemFields.SIZE.name, item.size);
        values.put(MediaItemFields.WIDTH.name, item.width);
        values.put(MediaItemFields.HEIGHT.name, item.height);
        values.put(MediaItemFields.DATE_TAKEN.name, item.takenAt);
        values.put(MediaItemFields.MARKED.name, item.favorite);
        return values;
    }

    @Override
    public long insert(SQLiteDatabase db, long key, CloudMediaItem item) {
        ContentValues local = new ContentValues();
        local.put(LocalMediaTable.FILE_ID.name, key);
        // insertOrThrow throws on failure instead of returning -1, so no media row is written with
        // a bad local id. The local row gets only the file id and no path.
        long row = db.insertOrThrow(LocalMediaTable.SCHEMA.name, null, local);
        ContentValues values = toValues(item);
        // New items start with the loaded and shown flags, the same pair the viewer queries filter
        // on.
        values.put(MediaItemFields.STATE.name, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN);
        values.put(MediaItemFields.LOCAL_ITEM_ID.name, row);
        notifyItem(db.insertOrThrow(MediaItemFields.SCHEMA.name, null, values));
        // Returns the local row id. update() returns it too, so the caller gets the local id on
        // both paths.
        return row;
    }

    @Override
    public long update(SQLiteDatabase db, DeltaItem existing, CloudMediaItem item) {
        if (existing.mediaItemId == null) {
            ContentValues values = toValues(item);
            values.put(MediaItemFields.STATE.name, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN);
            values.put(MediaItemFields.LOCAL_ITEM_ID.name, existing.rowId);
            notifyItem(db.insertOrThrow(MediaItemFields.SCHEMA.name, null, values));
        } else {
            db.update(MediaItemFields.SCHEMA.name, toValues(item), MediaItemFields.ID.name + "=?",
                    new String[] {String.valueOf(existing.mediaItemId)});
            notifyItem(existing.mediaItemId);
        }
        return existing.rowId;
    }

    public void notifyItem(long mediaItemId) {
        if (notifyEach) {
            notifier.notifyChange(MediaContract.Items.itemUri(mediaItemId));
        }
    }
}
