/*
 * Builds a snapshot of one drive with several queries on the user database: its row, items, page
 * count, members and live comments. It compares these with the seen marks kept in the
 * "mi_drive_seen" preferences, under the keys comments_<id> and items_<id>, to count unseen
 * comments and new items. MiDriveActions.markChatRead advances the comment mark, and the items
 * screen advances the item mark.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** A shared drive as its screens show it, read from the user's database, with what is unseen. */
public final class MiDrive {

    /**
     * Counts of a drive's live comments: all of them, and those above the seen mark.
     */
    public static final class Comments {
        public final int count;
        public final int unseenCount;

        Comments(int count, int unseenCount) {
            this.count = count;
            this.unseenCount = unseenCount;
        }

        public int getUnseenCount() {
            return unseenCount;
        }
    }

    public long id;
    public String name;
    public boolean deleted;
    public int arrangeMode;
    public int pageCount;
    public List<DriveItem> items = new ArrayList<>();
    public List<String> members = new ArrayList<>();
    public int pendingInvitationCount;
    public Comments comments;
    /**
     * unseenComments and unreadMessageCount both hold the same unseen comment count.
     */
    public int unseenComments;
    public int unreadMessageCount;
    public int newItems;

    public static SharedPreferences seenMarks(Context context) {
        return context.getSharedPreferences("mi_drive_seen", Context.MODE_PRIVATE);
    }

    public static MiDrive load(Context context, long id) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        String[] args = {String.valueOf(id)};
        MiDrive drive = new MiDrive();
        drive.id = id;
        try (Cursor c = db.rawQuery("SELECT mi_drive_name, mi_drive_desired_state, mi_drive_arrange_mode FROM mi_drives"
                + " WHERE mi_drive_id=?", args)) {
            if (!c.moveToFirst()) {
                // Returns null when no drive row has this id. Callers treat that as a removed
                // drive.
                return null;
            }
            drive.name = c.getString(0);
            // Any desired state other than 1 counts as deleted. sync writes 0 for a deleted drive
            // and 1 otherwise.
            drive.deleted = c.getInt(1) != 1;
            drive.arrangeMode = c.getInt(2);
        }
        drive.items = Repositories.getInstance().driveItems().getItems(db, id);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM mi_drive_pages WHERE mi_drive_page_mi_drive_id=?", args)) {
            c.moveToFirst();
            drive.pageCount = c.getInt(0);
        }
        try (Cursor c = db.rawQuery("SELECT mi_drive_member_user_id, mi_drive_member_state FROM mi_drive_members"
                + " WHERE mi_drive_member_mi_drive_id=? ORDER BY mi_drive_member_id", args)) {
            while (c.moveToNext()) {
                drive.members.add(c.getString(0));
                // Every member is listed, pending ones included. Members with state 1 are also
                // counted as pending invitations.
                drive.pendingInvitationCount += c.getInt(1) == 1 ? 1 : 0;
            }
        }
        SharedPreferences seen = seenMarks(context);
        // SUM of the comparison counts the comments whose id is above the mark. COALESCE gives 0
        // when no row matches. For example, with mark 8 and live ids 5, 8 and 12, the result is
        // count 3 and unseen 1. A mark that was never set is 0, so every comment is unseen.
        try (Cursor c = db.rawQuery("SELECT COUNT(*), COALESCE(SUM(mi_drive_comment_id > ?), 0) FROM mi_drive_comments"
                        + " WHERE mi_drive_comment_mi_drive_id=? AND mi_drive_comment_desired_state=1",
                new String[] {String.valueOf(seen.getLong("comments_" + id, 0)), String.valueOf(id)})) {
            c.moveToFirst();
            drive.comments = new Comments(c.getInt(0), c.getInt(1));
        }
        drive.unseenComments = drive.comments.getUnseenCount();
        drive.unreadMessageCount = drive.unseenComments;
        // An item is new when its id is above the items mark. With no mark yet, every item counts
        // as new.
        long itemsSeen = seen.getLong("items_" + id, 0);
        for (DriveItem item : drive.items) {
            drive.newItems += item.id > itemsSeen ? 1 : 0;
        }
        return drive;
    }

    /**
     * Returns the highest item id, or 0 for an empty drive. The items screen stores this as the
     * items seen mark.
     */
    public long lastItemId() {
        long last = 0;
        for (DriveItem item : items) {
            last = Math.max(last, item.id);
        }
        return last;
    }
}
