/*
 * Each command builds a JSON request and sends it to the cloud server through CloudClient.call
 * under an action name. It then calls sync, which fetches every drive, rewrites the local rows of
 * those the account belongs to in one transaction, and notifies observers of the mi_drives URI.
 * Because sync runs after the server call, callers that reload from the database see the result of
 * their command. The user database and the seen marks in MiDrive's preferences are the state these
 * methods share with the screens.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** The MiDrive commands: each asks the cloud server, then syncs the user's drives into the database. */
public final class MiDriveActions {

    /**
     * Broadcast by arrangeContent after it syncs, with the caller's "progressId" in the extras so
     * a waiting screen can tell which job finished.
     */
    public static final String ACTION_PROGRESS_DONE = "com.brirotix.midrive.PROGRESS_DONE";

    private MiDriveActions() {
    }

    /**
     * The URI of one drive sits under "mi_drives", so observers registered on that URI with
     * descendants also get its changes.
     */
    public static Uri driveUri(long driveId) {
        return Uri.withAppendedPath(ProviderContract.BASE_URI, "mi_drives/" + driveId);
    }

    /**
     * The account name, or an empty string when the session has none.
     */
    static String user() {
        String account = SessionManager.getInstance().getAccountName();
        return account != null ? account : "";
    }

    /**
     * The base request for the per-drive commands, holding only "driveId".
     */
    private static JsonObject request(long driveId) {
        JsonObject request = new JsonObject();
        request.addProperty("driveId", driveId);
        return request;
    }

    public static long create(Context context, String name) {
        JsonObject request = new JsonObject();
        request.addProperty("name", name);
        request.addProperty("owner", user());
        // The new drive's id is read from the reply's "id". sync runs before returning, so the
        // drive's row already exists when the caller loads it.
        long id = CloudClient.call("midrive_create", request).get("id").getAsLong();
        sync(context);
        return id;
    }

    public static void addItems(Context context, long driveId, long pageId, List<Long> mediaItemIds) {
        JsonObject request = request(driveId);
        JsonArray ids = new JsonArray();
        mediaItemIds.forEach(ids::add);
        request.add("mediaItemIds", ids);
        // Long.MIN_VALUE means no page, which is also what getPageId returns without a "pageId"
        // argument. In that case "pageId" is left out of the request.
        if (pageId != Long.MIN_VALUE) {
            request.addProperty("pageId", pageId);
        }
        CloudClient.call("midrive_add_items", request);
        sync(context);
    }

    public static long addPage(Context context, long driveId, String name) {
        JsonObject request = request(driveId);
        request.addProperty("name", name);
        long id = CloudClient.call("midrive_add_page", request).get("id").getAsLong();
        sync(context);
        return id;
    }

    public static void removeItems(Context context, long driveId, List<DriveItem> items) {
        JsonObject request = request(driveId);
        JsonArray ids = new JsonArray();
        // Sends drive item ids (item.id), unlike addItems, which sends media item ids.
        items.forEach(item -> ids.add(item.id));
        request.add("itemIds", ids);
        CloudClient.call("midrive_remove_items", request);
        sync(context);
    }

    public static void delete(Context context, long driveId) {
        CloudClient.call("midrive_delete", request(driveId));
        sync(context);
    }

    public static void moveItem(Context context, long driveId, long itemId, int position) {
        JsonObject request = request(driveId);
        request.addProperty("itemId", itemId);
        // position is the target row in the drive's list, as the items screen computes it on drop.
        request.addProperty("position", position);
        CloudClient.call("midrive_move", request);
        sync(context);
    }

    public static void invite(Context context, long driveId, String user) {
        JsonObject request = request(driveId);
        request.addProperty("user", user);
        CloudClient.call("midrive_invite", request);
        sync(context);
    }

    public static void sendMessage(Context context, long driveId, String text) {
        JsonObject request = request(driveId);
        request.addProperty("text", text);
        request.addProperty("user", user());
        CloudClient.call("midrive_message", request);
        sync(context);
        // Runs after sync, so the message just sent is already in the database and is counted as
        // read.
        markChatRead(context, driveId);
    }

    public static void arrangeContent(Context context, String progressId, long driveId, int mode) {
        JsonObject request = request(driveId);
        request.addProperty("mode", mode);
        CloudClient.call("midrive_arrange", request);
        // The done broadcast follows sync, so its listener sees the arranged drive already in the
        // database.
        sync(context);
        Bundle extras = new Bundle();
        extras.putString("progressId", progressId);
        LocalBroadcaster.getInstance().broadcast(ACTION_PROGRESS_DONE, extras);
    }

    /**
     * Moves the comment seen mark up to the highest comment id. For example, with ids 5, 8 and 12
     * and a mark of 8, one message is unread, so 12 is written and the drive URI is notified. When
     * nothing is unread it writes and notifies nothing. This is why the comments screen, which
     * calls this from its own change handler, does not loop.
     */
    public static void markChatRead(Context context, long driveId) {
        long last = 0;
        MiDrive drive = MiDrive.load(context, driveId);
        SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        try (android.database.Cursor c = db.rawQuery("SELECT MAX(mi_drive_comment_id) FROM mi_drive_comments"
                + " WHERE mi_drive_comment_mi_drive_id=?", new String[] {String.valueOf(driveId)})) {
            if (c.moveToFirst()) {
                last = c.getLong(0);
            }
        }
        if (drive != null && drive.unreadMessageCount > 0) {
            MiDrive.seenMarks(context).edit().putLong("comments_" + driveId, last).apply();
            context.getContentResolver().notifyChange(driveUri(driveId), null);
        }
    }

    public static void markChatRead(Activity activity, long driveId) {
        // The cast selects the Context overload, so this call does not recurse.
        markChatRead((Context) activity, driveId);
    }

    /**
     * Replaces each member drive's local rows with the server's copy. Drives the account is not a
     * member of are skipped, and any local rows they already have are left as they are.
     */
    public static void sync(Context context) {
        JsonObject request = new JsonObject();
        JsonArray drives = CloudClient.call("midrives", request).getAsJsonArray("drives");
        SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        int newItems = 0;
        boolean member = false;
        // All drives are written or none are: if anything throws before setTransactionSuccessful,
        // endTransaction in the finally block rolls the whole sync back.
        db.beginTransaction();
        try {
            for (JsonElement element : drives) {
                JsonObject drive = element.getAsJsonObject();
                if (!isMember(drive)) {
                    continue;
                }
                member = true;
                // The drive id as a one-element array, used as the where argument in the deletes,
                // the counts and the child rows.
                String[] id = {drive.get("id").getAsString()};
                ContentValues values = new ContentValues();
                values.put("mi_drive_id", drive.get("id").getAsLong());
                values.put("mi_drive_cloud_id", drive.get("id").getAsLong());
                values.put("mi_drive_name", drive.get("name").getAsString());
                // A deleted drive gets desired state 0. MiDrive.load reads any value other than 1
                // as deleted.
                values.put("mi_drive_desired_state", drive.get("deleted").getAsBoolean() ? 0 : 1);
                values.put("mi_drive_arrange_mode", drive.get("arrangeMode").getAsInt());
                values.put("mi_drive_flags", 0);
                // CONFLICT_REPLACE overwrites an existing row with the same id, so a drive seen
                // before is updated in place.
                db.insertWithOnConflict("mi_drives", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Together with the count added after the inserts, this adds the net change in the
                // item count. For example, 3 local items and 5 from the server add 2. The total is
                // summed over all drives, so items removed from one drive cancel out items added
                // to another.
                newItems -= count(db, id);
                // The child rows are dropped and inserted again in the server's array order. The
                // position counters then match that order.
                db.delete("mi_drive_items", "mi_drive_item_mi_drive_id=?", id);
                db.delete("mi_drive_pages", "mi_drive_page_mi_drive_id=?", id);
                db.delete("mi_drive_members", "mi_drive_member_mi_drive_id=?", id);
                db.delete("mi_drive_comments", "mi_drive_comment_mi_drive_id=?", id);
                int position = 0;
                for (JsonElement e : drive.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    values = new ContentValues();
                    values.put("mi_drive_item_id", item.get("id").getAsLong());
                    values.put("mi_drive_item_mi_drive_id", id[0]);
                    values.put("mi_drive_item_desired_state", 1);
                    values.put("mi_drive_item_media_item_id", item.get("mediaItemId").getAsLong());
                    // A JSON null "pageId" is checked first because JsonNull cannot give a long.
                    // It is stored as SQL NULL.
                    values.put("mi_drive_item_page_id", item.get("pageId").isJsonNull() ? null : item.get("pageId").getAsLong());
                    values.put("mi_drive_item_position", position++);
                    // insertOrThrow throws on a failed insert, which aborts and rolls back the
                    // whole sync.
                    db.insertOrThrow("mi_drive_items", null, values);
                }
                newItems += count(db, id);
                position = 0;
                for (JsonElement e : drive.getAsJsonArray("pages")) {
                    values = new ContentValues();
                    values.put("mi_drive_page_id", e.getAsJsonObject().get("id").getAsLong());
                    values.put("mi_drive_page_mi_drive_id", id[0]);
                    values.put("mi_drive_page_position", position++);
                    values.put("mi_drive_page_name", e.getAsJsonObject().get("name").getAsString());
                    db.insertOrThrow("mi_drive_pages", null, values);
                }
                for (JsonElement e : drive.getAsJsonArray("members")) {
                    values = new ContentValues();
                    values.put("mi_drive_member_id", e.getAsJsonObject().get("id").getAsLong());
                    values.put("mi_drive_member_mi_drive_id", id[0]);
                    values.put("mi_drive_member_user_id", e.getAsJsonObject().get("user").getAsString());
                    // A pending member is stored with state 1, which MiDrive.load counts as a
                    // pending invitation.
                    values.put("mi_drive_member_state", e.getAsJsonObject().get("pending").getAsBoolean() ? 1 : 0);
                    db.insertOrThrow("mi_drive_members", null, values);
                }
                for (JsonElement e : drive.getAsJsonArray("messages")) {
                    values = new ContentValues();
                    values.put("mi_drive_comment_id", e.getAsJsonObject().get("id").getAsLong());
                    values.put("mi_drive_comment_mi_drive_id", id[0]);
                    // Messages are stored as comments with desired state 1, which both comment
                    // queries filter on.
                    values.put("mi_drive_comment_desired_state", 1);
                    values.put("mi_drive_comment_text", e.getAsJsonObject().get("text").getAsString());
                    values.put("mi_drive_comment_user", e.getAsJsonObject().get("user").getAsString());
                    db.insertOrThrow("mi_drive_comments", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Set only when at least one drive lists the account as a member. Nothing here turns it
        // back off.
        if (member) {
            // The account has Mi Drive: the sidebar lists the section.
            AppServices.from(context).accountState().setDriveMode(1);
        }
        // The notification is posted only when the net item count grew across all drives.
        if (newItems > 0) {
            ((MiDriveNotifications) ServiceRegistry.getInstance().get(ServiceKeys.miDriveNotifications()))
                    .notifyNewItems(context, newItems);
        }
        // Notifies once, after the transaction, on the parent URI. Observers registered with
        // descendants on "mi_drives" refresh.
        context.getContentResolver().notifyChange(Uri.withAppendedPath(ProviderContract.BASE_URI, "mi_drives"), null);
    }

    /**
     * Counts one drive's item rows inside the open transaction.
     */
    private static int count(SQLiteDatabase db, String[] driveId) {
        try (android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM mi_drive_items WHERE mi_drive_item_mi_drive_id=?", driveId)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * True when any entry in the drive's "members" array has the current account as its user.
     */
    private static boolean isMember(JsonObject drive) {
        for (JsonElement member : drive.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("user").getAsString().equals(user())) {
                return true;
            }
        }
        return false;
    }
}
