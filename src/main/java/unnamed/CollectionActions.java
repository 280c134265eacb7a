/*
 * Writes to the user's collections in the user database and notifies observers of the collections
 * URI. createCollection() inserts a named collection flagged as having no cloud id yet, stores it
 * in PendingResults under the request id, and returns it. addItems() links media items to a
 * collection and then asks for those items to be synced.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.brirotix.sync.ActionService;

/** Changes to the user's collections. */
public final class CollectionActions {

    private CollectionActions() {
    }

    public static MediaCollection createCollection(Context context, String requestId, String name) {
        ContentValues values = new ContentValues();
        values.put(CollectionColumns.NAME.name, name);
        // Flag 2 marks a collection that has no cloud id yet.
        values.put(CollectionColumns.FLAGS.name, 2);
        long id = DatabaseManager.getInstance(context).getUserDatabase()
                .insert(CollectionColumns.SCHEMA.name, null, values);
        MediaCollection collection = new MediaCollection(id, name);
        PendingResults.getInstance().put(requestId, collection);
        context.getContentResolver().notifyChange(CollectionsTable.URI, null);
        return collection;
    }

    public static void addItems(Context context, long collectionId, long[] itemIds) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        for (long item : itemIds) {
            // Pairs that are already linked are skipped, so re-adding an item or passing the same
            // id twice leaves a single row. This costs one count query per item.
            if (DatabaseUtils.queryNumEntries(db, CollectionItemColumns.SCHEMA.name,
                    CollectionItemColumns.COLLECTION_ID.name + " = ? AND " + CollectionItemColumns.MEDIA_ITEM_ID.name + " = ?",
                    new String[]{String.valueOf(collectionId), String.valueOf(item)}) == 0) {
                ContentValues values = new ContentValues();
                values.put(CollectionItemColumns.COLLECTION_ID.name, collectionId);
                values.put(CollectionItemColumns.MEDIA_ITEM_ID.name, item);
                db.insert(CollectionItemColumns.SCHEMA.name, null, values);
            }
        }
        // The notification and sync run even when every item was already linked or the array is
        // empty.
        context.getContentResolver().notifyChange(CollectionsTable.URI, null);
        MediaActions.sync(context, ActionService.ACTION_SYNC_ITEMS, itemIds);
    }
}
