/*
 * Syncs the database with the files under external storage. run loads every known local path and
 * id into known, then walks the tree inside one transaction. A file still present is taken out of
 * known, and a new media file is added. Whatever is left in known is then deleted, as its file was
 * not found. folder caches folder ids by relative path for the whole scan, and changes counts
 * inserts and deletes so the two content URIs are notified only when something changed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.brirotix.decoder.MediaInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The app's scanner of the device storage: each picture and video becomes a local and a media item. */
public final class MediaScanner {

    public final Context context;
    public final SQLiteDatabase db;
    public final String root;
    /**
     * Maps a relative folder path to its folder row id; folder() fills it as folders are met.
     */
    public final Map<String, Long> folders = new HashMap<>();
    /**
     * Path to local id for rows the walk has not yet matched; after the walk it holds only files
     * that are gone.
     */
    public final Map<String, Long> known = new HashMap<>();
    public int changes;

    public MediaScanner(Context context) {
        this.context = context;
        this.db = DatabaseManager.getInstance(context).getUserDatabase();
        this.root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void scan(Context context) {
        new MediaScanner(context).run();
    }

    public void run() {
        // Rows with a null path are not loaded, so a scan never removes them.
        try (Cursor c = db.query(LocalMediaTable.SCHEMA.name, new String[] {LocalMediaTable.PATH.name, LocalMediaTable.ID.name},
                LocalMediaTable.PATH.name + " IS NOT NULL", null, null, null, null)) {
            while (c.moveToNext()) {
                known.put(c.getString(0), c.getLong(1));
            }
        }
        // The walk and the removals share one transaction, so if insertOrThrow throws anywhere the
        // whole scan rolls back.
        db.beginTransaction();
        try {
            walk(new File(root));
            for (Map.Entry<String, Long> gone : known.entrySet()) {
                remove(gone.getValue());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are notified after the transaction ends, so they read committed rows.
        if (changes > 0) {
            context.getContentResolver().notifyChange(MediaContract.Media.CONTENT_URI, null);
            context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
        }
    }

    public void walk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Directories whose names start with a dot are skipped; any of their files
                // recorded before stay in known and are removed.
                if (!file.getName().startsWith(".")) {
                    walk(file);
                }
            } else if (known.remove(file.getAbsolutePath()) == null) {
                add(file);
            }
        }
    }

    /**
     * 0 means neither image nor video, e.g. for "text/plain".
     */
    public static int mediaType(String mimeType) {
        return mimeType.startsWith("image/") ? MediaItemsLoader.MEDIA_TYPE_IMAGE
                : mimeType.startsWith("video/") ? MediaItemsLoader.MEDIA_TYPE_VIDEO : 0;
    }

    public void add(File file) {
        String mimeType = DeviceUtils.mimeTypeFromName(file.getName());
        int mediaType = mediaType(mimeType);
        if (mediaType == 0) {
            return;
        }
        // Parent path relative to root, so the file must lie under root: root/DCIM/Camera/a.jpg
        // gives "/DCIM/Camera". A file directly in root gives "", which becomes "/" as the folder
        // key but stays empty in FOLDER_PATH.
        String folderPath = file.getParent().substring(root.length());
        long folderId = folder(folderPath.isEmpty() ? "/" : folderPath, file.getParentFile().getName());
        ContentValues local = new ContentValues();
        local.put(LocalMediaTable.PATH.name, file.getAbsolutePath());
        local.put(LocalMediaTable.FOLDER_ID.name, folderId);
        // FILE_ID is set to the row's own id, which exists only after the insert, hence the insert
        // followed by an update.
        long localId = db.insertOrThrow(LocalMediaTable.SCHEMA.name, null, local);
        local.clear();
        local.put(LocalMediaTable.FILE_ID.name, localId);
        db.update(LocalMediaTable.SCHEMA.name, local, LocalMediaTable.ID.name + "=?", new String[] {String.valueOf(localId)});

        ContentValues item = new ContentValues();
        // The same state bits the viewer's query selects, so the new item shows at once.
        item.put(MediaItemFields.STATE.name, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN);
        item.put(MediaItemFields.LOCAL_ITEM_ID.name, localId);
        item.put(MediaItemFields.PATH.name, file.getAbsolutePath());
        item.put(MediaItemFields.FILE_NAME.name, file.getName());
        item.put(MediaItemFields.DISPLAY_NAME.name, file.getName());
        item.put(MediaItemFields.MIME_TYPE.name, mimeType);
        item.put(MediaItemFields.MEDIA_TYPE.name, mediaType);
        item.put(MediaItemFields.SIZE.name, file.length());
        // DATE_TAKEN comes from the file's modification time, not from its metadata.
        item.put(MediaItemFields.DATE_TAKEN.name, file.lastModified());
        item.put(MediaItemFields.DATE_ADDED.name, System.currentTimeMillis());
        item.put(MediaItemFields.DATE_MODIFIED.name, file.lastModified());
        item.put(MediaItemFields.FOLDER_PATH.name, folderPath);
        // Only videos are probed for duration and size; photos leave these columns unset.
        if (mediaType == MediaItemsLoader.MEDIA_TYPE_VIDEO) {
            MediaInfo info = MediaMetadataExtractor.extractMediaInfo(context, Uri.fromFile(file));
            item.put(MediaItemFields.DURATION.name, info.getDuration());
            item.put(MediaItemFields.WIDTH.name, info.getWidth());
            item.put(MediaItemFields.HEIGHT.name, info.getHeight());
        }
        long mediaItemId = db.insertOrThrow(MediaItemFields.SCHEMA.name, null, item);

        ContentValues folderItem = new ContentValues();
        folderItem.put(FolderItemTable.FOLDER_ID.name, folderId);
        folderItem.put(FolderItemTable.MEDIA_ITEM_ID.name, mediaItemId);
        folderItem.put(FolderItemTable.LOCAL_ID.name, localId);
        folderItem.put(FolderItemTable.STATE.name, 2);
        folderItem.put(FolderItemTable.ADDED_ON.name, System.currentTimeMillis());
        db.insertOrThrow(FolderItemTable.SCHEMA.name, null, folderItem);
        changes++;
    }

    /**
     * Checks the cache, then looks up a folder row by LOCAL_PATH, and only then inserts a local
     * folders row and a folder row that points to it. Each path is resolved at most once per scan.
     */
    public long folder(String path, String name) {
        Long id = folders.get(path);
        if (id != null) {
            return id;
        }
        try (Cursor c = db.query(DeviceFolderTable.SCHEMA.name, new String[] {DeviceFolderTable.ID.name},
                DeviceFolderTable.LOCAL_PATH.name + "=?", new String[] {path}, null, null, null)) {
            if (c.moveToNext()) {
                id = c.getLong(0);
            }
        }
        if (id == null) {
            ContentValues local = new ContentValues();
            local.put(DeviceFolderTable.LOCAL_FOLDERS_PATH.name, path);
            local.put(DeviceFolderTable.LOCAL_FOLDERS_NAME.name, name);
            ContentValues folder = new ContentValues();
            folder.put(DeviceFolderTable.LOCAL_FOLDER_ID.name, db.insertOrThrow(DeviceFolderTable.LOCAL_FOLDERS_SCHEMA.name, null, local));
            folder.put(DeviceFolderTable.LOCAL_PATH.name, path);
            folder.put(DeviceFolderTable.NAME.name, name);
            folder.put(DeviceFolderTable.STATE.name, 2);
            id = db.insertOrThrow(DeviceFolderTable.SCHEMA.name, null, folder);
        }
        folders.put(path, id);
        return id;
    }

    /**
     * Deletes children first: folder links, then the media item, then the local row, each matched
     * by the local id.
     */
    public void remove(long localId) {
        String[] args = {String.valueOf(localId)};
        db.delete(FolderItemTable.SCHEMA.name, FolderItemTable.LOCAL_ID.name + "=?", args);
        db.delete(MediaItemFields.SCHEMA.name, MediaItemFields.LOCAL_ITEM_ID.name + "=?", args);
        db.delete(LocalMediaTable.SCHEMA.name, LocalMediaTable.ID.name + "=?", args);
        changes++;
    }
}
