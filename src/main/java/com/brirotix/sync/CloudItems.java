/*
 * uploadQueue drains the UploadQueue. It maps each queued file path to its media item row and
 * uploads that row through handle. Files without a row are marked failed, and uploaded files are
 * marked complete. For each id, handle deletes by file id, or it reads the row, posts its fields
 * to "upload" and stores the returned cloud id. One content change is sent after the loop. Upload
 * and sync share one path; they differ only in whether items not yet in the cloud are sent.
 */
package com.brirotix.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.io.File;

import unnamed.CloudClient;
import unnamed.DatabaseManager;
import unnamed.MediaContract;
import unnamed.MediaItem;
import unnamed.MediaItemFields;
import unnamed.SessionManager;
import unnamed.UploadPrefs;
import unnamed.UploadQueue;

/** The sync service's media item uploads, updates and deletes, keyed by the item's local id as file id. */
final class CloudItems {

    static void uploadQueue(Context context) {
        final SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        final UploadQueue queue = UploadQueue.get();
        // When uploads are not allowed, the queue is left as is and told to wait for the network.
        if (!UploadPrefs.read(context).allowUploads(context)) {
            queue.waitForNetwork(context);
            return;
        }
        // Peeks again after each file, so the loop ends only when peek returns null.
        for (Uri file = queue.peek(); file != null; file = queue.peek()) {
            try (Cursor cursor = db.query(MediaItemFields.SCHEMA.name, new String[]{MediaItemFields.ID.name},
                    MediaItemFields.PATH.name + " = ?", new String[]{file.getPath()}, null, null, null)) {
                if (!cursor.moveToFirst()) {
                    // continue skips complete below, so a path with no matching row is only marked
                    // failed.
                    queue.fail(file);
                    continue;
                }
                // Uploads the single matching row, passing its id as a one-element array.
                handle(context, ActionService.ACTION_UPLOAD_ITEMS, new long[]{cursor.getLong(0)});
            }
            queue.complete(file);
        }
    }

    static void handle(Context context, String action, long[] ids) {
        final SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        for (long id : ids) {
            // Deletes send only the file id and never read the item row.
            if (ActionService.ACTION_DELETE_ITEMS.equals(action)) {
                JsonObject body = new JsonObject();
                body.addProperty("fileId", fileId(db, id));
                CloudClient.call("delete", body);
                continue;
            }
            final MediaItem item;
            try (Cursor cursor = db.query(MediaItemFields.SCHEMA.name, MediaItem.PROJECTION,
                    MediaItemFields.ID.name + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
                // An id with no row is skipped without a call.
                if (!cursor.moveToFirst()) {
                    continue;
                }
                item = new MediaItem().readFrom(cursor);
            }
            // Sync and other actions re-send only items already in the cloud; the upload action
            // sends every item it finds.
            if (!item.isInCloud() && !ActionService.ACTION_UPLOAD_ITEMS.equals(action)) {
                continue;
            }
            final JsonObject mediaItem = new JsonObject();
            mediaItem.addProperty("name", item.getFileName());
            mediaItem.addProperty("mimeType", item.getMimeType());
            mediaItem.addProperty("mediaType", item.getMediaType());
            mediaItem.addProperty("favorite", item.isMarked() ? 1 : 0);
            mediaItem.addProperty("account", SessionManager.getInstance().getAccountName());
            // A missing local path gives size 0; File.length also gives 0 for a file that does not
            // exist.
            mediaItem.addProperty("size", item.getLocalPath() != null ? new File(item.getLocalPath()).length() : 0L);
            final JsonObject body = new JsonObject();
            body.addProperty("fileId", fileId(db, id));
            body.add("mediaItem", mediaItem);
            final JsonObject response = CloudClient.call("upload", body);
            final ContentValues values = new ContentValues();
            // The cloud's id from the response's "mediaItem" object is written back to this row.
            values.put(MediaItemFields.CLOUD_ID.name, response.getAsJsonObject("mediaItem").get("id").getAsLong());
            db.update(MediaItemFields.SCHEMA.name, values, MediaItemFields.ID.name + " = ?",
                    new String[]{String.valueOf(id)});
        }
        // Sent once after the loop, even when every id was skipped or the array was empty.
        context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
    }

    /** The key MediaItemDeltaLoader matches the cloud's delta on. */
    static long fileId(SQLiteDatabase db, long id) {
        // Follows the item's media_item_local_item_id to its local_items row. Media item 42
        // pointing at local item 7 yields row 7's local_item_local_id.
        return DatabaseUtils.longForQuery(db, "SELECT local_item_local_id FROM media_items LEFT JOIN local_items"
                + " ON media_item_local_item_id = local_item_id WHERE media_item_id = ?", new String[]{String.valueOf(id)});
    }
}
