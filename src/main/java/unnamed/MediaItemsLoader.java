/*
 * Loads a sidebar section's items by building a SQL selection. Rows must have the loaded and shown
 * bits and not the deleted bit. The section then narrows them by media type or by MARKED, and the
 * flags field picks protected-only or non-protected rows. Rows come back newest taken first and
 * become MediaItems numbered by list position. Starting the loader registers the inherited
 * observer on the media content URI, with descendants included.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** Loads a sidebar section's shown media items, newest first, again on each change. */
public class MediaItemsLoader extends ValueLoader<List<MediaItem>> {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public final SidebarSection section;
    public int flags;

    public MediaItemsLoader(Context context, SidebarSection section) {
        super(context);
        this.section = section;
    }

    @Override
    public List<MediaItem> loadValue(List<MediaItem> previous, int reason) {
        final SQLiteDatabase db = DatabaseManager.getInstance(getContext()).getUserDatabase();
        final String state = MediaItemFields.STATE.name;
        final int shown = MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN;
        // With shown = 10, state 10 gives (10 & 10) = 10 and passes, while state 8 gives 8 and
        // fails.
        final StringBuilder selection = new StringBuilder("(" + state + " & " + shown + ") = " + shown
                + " AND (" + state + " & " + MediaItemFields.STATE_DELETED + ") = 0");
        String[] args = null;
        switch (section) {
            case photos:
            case videos:
                selection.append(" AND ").append(MediaItemFields.MEDIA_TYPE.name).append(" = ?");
                // Photos bind "1" and videos bind "2"; other sections add no media-type
                // placeholder.
                args = new String[]{String.valueOf(section == SidebarSection.photos ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO)};
                break;
            case favorites:
                selection.append(" AND ").append(MediaItemFields.MARKED.name).append(" != 0");
                break;
            default:
                break;
        }
        // With no flags asked for, the protected collection's items stay out, as they stay out of the device folders.
        selection.append(" AND (COALESCE(").append(MediaItemFields.FLAGS.name).append(", 0) & ?) ").append(flags != 0 ? "!= 0" : "= 0");
        // With flags 0 the placeholder binds FLAG_PROTECTED under "= 0", which drops protected
        // rows; with flags 4 it binds 4 under "!= 0", which keeps only rows having that bit.
        final String flag = String.valueOf(flags != 0 ? flags : ProtectedStats.FLAG_PROTECTED);
        // The order follows the placeholders in the selection: media type first when present, then
        // the flag.
        args = args == null ? new String[]{flag} : new String[]{args[0], flag};
        // Try-with-resources closes the cursor once readItems has copied every row.
        try (Cursor cursor = db.query(MediaItemFields.SCHEMA.name, MediaItem.PROJECTION, selection.toString(),
                args, null, null, MediaItemFields.DATE_TAKEN.name + " DESC, " + MediaItemFields.ID.name + " DESC")) {
            return readItems(cursor);
        }
    }

    public static List<MediaItem> readItems(Cursor cursor) {
        final List<MediaItem> result = new ArrayList<>();
        // A null cursor gives an empty list rather than an exception.
        while (cursor != null && cursor.moveToNext()) {
            final MediaItem item = new MediaItem().readFrom(cursor);
            // Each item's position is its index in the result, counted from 0.
            item.setPosition(result.size());
            result.add(item);
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().registerContentObserver(MediaContract.Media.CONTENT_URI, true, observer);
        super.onStartLoading();
    }
}
