/*
 * Looks up a media item's file path in the user database and fills row fields from the file
 * itself. onItemChanged decodes only the image bounds and stores width and height when the stored
 * width is missing. onItemChangedDetail reads the EXIF orientation and stores it when it is
 * nonzero. Both write through MediaActions.update.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

/**
 * Keeps a shown item's size right for zooming: the width and height come from the file when the
 * row lacks them, and its details (date, place) from the file's metadata when asked for.
 */
public final class ZoomHelper {

    private ZoomHelper() {
    }

    /**
     * Returns the path of the row with this id whose path is set, or null if there is none.
     * condition is appended to the WHERE clause as it stands, so it must be empty or start with "
     * AND ".
     */
    static String path(Activity activity, long mediaItemId, String condition) {
        try (Cursor cursor = DatabaseManager.getInstance(activity).getUserDatabase().query("media_items",
                new String[]{MediaItemFields.PATH.name}, MediaItemFields.ID.name + " = ? AND "
                        + MediaItemFields.PATH.name + " IS NOT NULL" + condition,
                new String[]{String.valueOf(mediaItemId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static void onItemChanged(Activity activity, long mediaItemId) {
        // IFNULL turns a null width into 0, so rows whose width is null or 0 both match.
        String path = path(activity, mediaItemId, " AND IFNULL(" + MediaItemFields.WIDTH.name + ", 0) = 0");
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds fills outWidth and outHeight without loading pixels. A file
        // that cannot be read leaves outWidth at 0 or below, so nothing is written.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0) {
            ContentValues values = new ContentValues();
            values.put(MediaItemFields.WIDTH.name, options.outWidth);
            values.put(MediaItemFields.HEIGHT.name, options.outHeight);
            MediaActions.update(activity, new long[]{mediaItemId}, values);
        }
    }

    public static void onItemChangedDetail(Activity activity, long mediaItemId) {
        String path = path(activity, mediaItemId, "");
        if (path == null || !new java.io.File(path).exists()) {
            return;
        }
        try {
            // 0 is returned when the tag is absent, so the row keeps its stored orientation.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (orientation != 0) {
                ContentValues values = new ContentValues();
                values.put(MediaItemFields.ORIENTATION.name, orientation);
                MediaActions.update(activity, new long[]{mediaItemId}, values);
            }
        } catch (java.io.IOException e) {
            Logger.warn("ZoomHelper", "no EXIF data in %s", path);
        }
    }
}
