/*
 * Shared steps of the media actions: collect item ids, write the same column values to each item
 * row and notify observers of the items URI, and start ActionService with an action and ids.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.brirotix.sync.ActionService;

import java.util.List;

/** What the media actions share: writing rows, telling the grids, handing the cloud part to the sync. */
public final class MediaActions {

    public static long[] ids(List<MediaItem> items) {
        final long[] ids = new long[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getId();
        }
        return ids;
    }

    public static void update(Context context, long[] ids, ContentValues values) {
        final SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        for (long id : ids) {
            // One update per id with a bound argument; an id with no matching row changes nothing.
            db.update(MediaItemFields.SCHEMA.name, values, MediaItemFields.ID.name + " = ?",
                    new String[]{String.valueOf(id)});
        }
        // Observers are notified once after all rows, even when nothing changed or ids is empty.
        context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
    }

    public static void sync(Context context, String action, long[] ids) {
        context.startService(new Intent(context, ActionService.class).setAction(action)
                .putExtra(ActionService.EXTRA_IDS, ids));
    }
}
