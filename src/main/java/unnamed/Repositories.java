package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's repositories of items, one each.
 */
public final class Repositories {

    public static final Repositories INSTANCE = new Repositories();

    /**
     * The shown items of a drive (mi_drive_items with desired state 1), in row order.
     */
    public final ItemsRepository<DriveItem> driveItems = (db, driveId) -> {
        List<DriveItem> items = new ArrayList<>();
        try (Cursor c = db.query("mi_drive_items", new String[] {"mi_drive_item_id", "mi_drive_item_mi_drive_id", "mi_drive_item_media_item_id"},
                "mi_drive_item_mi_drive_id=? AND mi_drive_item_desired_state=1", new String[] {String.valueOf(driveId)},
                null, null, "mi_drive_item_id")) {
            while (c.moveToNext()) {
                items.add(new DriveItem(c.getLong(0), c.getLong(1), c.isNull(2) ? null : c.getLong(2)));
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
