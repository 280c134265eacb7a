package unnamed;

import android.database.Cursor;

/** A media item row read with the PATH and CLOUD_ID columns, in that order. */
public final class MediaItemRecord {

    public final String path;
    public final Long cloudId;

    public MediaItemRecord(Cursor cursor) {
        path = cursor.isNull(0) ? null : cursor.getString(0);
        cloudId = cursor.isNull(1) ? null : cursor.getLong(1);
    }

    public String getPath() {
        return path;
    }

    public Long getCloudId() {
        return cloudId;
    }
}
