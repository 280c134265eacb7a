package unnamed;

import android.content.ContentValues;
import android.content.Context;

/** Changes to the user's collections. */
public final class CollectionActions {

    private CollectionActions() {
    }

    /**
     * Adds a collection named name (state 2: to go to the cloud) and keeps it in PendingResults
     * under requestId for the screen that asked; the insert's change notice tells that screen.
     */
    public static MediaCollection createCollection(Context context, String requestId, String name) {
        ContentValues values = new ContentValues();
        values.put(CollectionColumns.NAME.name, name);
        values.put(CollectionColumns.FLAGS.name, 2);
        long id = DatabaseManager.getInstance(context).getUserDatabase()
                .insert(CollectionColumns.SCHEMA.name, null, values);
        MediaCollection collection = new MediaCollection(id, name);
        PendingResults.getInstance().put(requestId, collection);
        context.getContentResolver().notifyChange(CollectionsTable.URI, null);
        return collection;
    }
}
