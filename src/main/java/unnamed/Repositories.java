/*
 * Holds one shared instance whose driveItems field loads the items of one drive from the user
 * database; getInstance and driveItems() return those same objects.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** The app's repositories of items, one each. */
public final class Repositories {

    public static final Repositories INSTANCE = new Repositories();

    public final ItemsRepository<DriveItem> driveItems = (db, driveId) -> {
        List<DriveItem> items = new ArrayList<>();
        // Only rows whose desired state is 1 are returned, ordered by position, with the row id
        // breaking ties. The left outer join keeps drive items that have no media_items row, and
        // their file name and path then read as null.
        try (Cursor c = db.rawQuery("SELECT mi_drive_item_id, mi_drive_item_mi_drive_id, mi_drive_item_media_item_id,"
                + " media_item_file_name, media_item_local_file_path, mi_drive_item_page_id FROM mi_drive_items"
                + " LEFT OUTER JOIN media_items ON mi_drive_item_media_item_id=media_item_id"
                + " WHERE mi_drive_item_mi_drive_id=? AND mi_drive_item_desired_state=1"
                + " ORDER BY mi_drive_item_position, mi_drive_item_id", new String[] {String.valueOf(driveId)})) {
            while (c.moveToNext()) {
                DriveItem item = new DriveItem(c.getLong(0), c.getLong(1), c.isNull(2) ? null : c.getLong(2));
                item.fileName = c.getString(3);
                item.path = c.getString(4);
                // A null page id is stored as Long.MIN_VALUE.
                item.pageId = c.isNull(5) ? Long.MIN_VALUE : c.getLong(5);
                items.add(item);
            }
        }
        return items;
    };

    public static Repositories getInstance() {
        return INSTANCE;
    }

    public ItemsRepository<DriveItem> driveItems() {
        return driveItems;
    }
}
