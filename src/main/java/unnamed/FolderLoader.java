/*
 * Reads the user database synchronously on the calling thread. It fetches the folder's name, then
 * the folder's media items by date taken, newest first. It then passes a FolderData marked loaded
 * to the callback. The callback supplies the folder id and receives the result.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Loads a device folder's name and media items and hands them to the callback. */
public final class FolderLoader {

    public interface Callback {
        long getFolderId();

        void onDataLoaded(FolderData data);
    }

    private FolderLoader() {
    }

    public static void load(Callback callback) {
        SQLiteDatabase db = DatabaseManager.getInstance().getUserDatabase();
        String[] folderArgs = {String.valueOf(callback.getFolderId())};
        FolderData data = new FolderData();
        try (Cursor c = db.query(DeviceFolderTable.SCHEMA.name, new String[]{DeviceFolderTable.NAME.name},
                DeviceFolderTable.ID.name + "=?", folderArgs, null, null, null)) {
            // An unknown folder id leaves name null; the items query and the callback still run.
            data.name = c.moveToFirst() ? c.getString(0) : null;
        }
        // The subquery picks media items whose id appears among this folder's rows in
        // device_folder_items.
        String selection = MediaItemFields.ID.name + " IN (SELECT " + FolderItemTable.MEDIA_ITEM_ID.name + " FROM "
                + FolderItemTable.SCHEMA.name + " WHERE " + FolderItemTable.FOLDER_ID.name + "=?)";
        try (Cursor c = db.query(MediaItemFields.SCHEMA.name, MediaItem.PROJECTION, selection, folderArgs,
                null, null, MediaItemFields.DATE_TAKEN.name + " DESC")) {
            while (c.moveToNext()) {
                MediaItem item = new MediaItem().readFrom(c);
                // Keyed by media id, so a repeated id keeps the last row read.
                data.items.put(item.getMediaId(), item);
            }
        }
        data.loaded = true;
        // Runs on the same thread that called load.
        callback.onDataLoaded(data);
    }
}
