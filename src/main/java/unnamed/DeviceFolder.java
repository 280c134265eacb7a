package unnamed;

import android.database.Cursor;

/** A device folder row, as the viewer reads it: its id. */
public final class DeviceFolder {

    public static final String[] PROJECTION = {DeviceFolderTable.ID.name};

    private final long id;

    private DeviceFolder(long id) {
        this.id = id;
    }

    public static DeviceFolder fromCursor(Cursor cursor) {
        return new DeviceFolder(cursor.getLong(0));
    }

    public long getId() {
        return id;
    }
}
