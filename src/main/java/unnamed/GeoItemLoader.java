/*
 * Queries items that have both coordinates, are in the loaded-and-shown state and are not deleted.
 * Results come newest taken first from either the whole items URI or one folder's items URI.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Loads the items with a location for the viewer, newest first: a folder's, or all (Long.MIN_VALUE). */
public class GeoItemLoader extends BaseItemLoader {

    /**
     * Both coordinates must be present; an item with only one is left out.
     */
    public static final String LOCATED = MediaItemFields.LATITUDE.name + " IS NOT NULL AND "
            + MediaItemFields.LONGITUDE.name + " IS NOT NULL";

    public GeoItemLoader(Context context, long folderId) {
        super(context, folderId);
    }

    public Uri getItemsUri() {
        // Long.MIN_VALUE selects all items instead of one folder.
        return currentFolderId == Long.MIN_VALUE ? MediaContract.Items.CONTENT_URI
                : MediaContract.Folders.itemsUri(currentFolderId);
    }

    @Override
    public Cursor createCursor() {
        // Sorting by id after date taken keeps items taken at the same moment in a stable order.
        return new Query()
                .where(LOCATED)
                .whereIntCompare(MediaItemFields.STATE.name, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN)
                .whereIntExclude(MediaItemFields.STATE.name, MediaItemFields.STATE_DELETED)
                .orderBy(MediaItemFields.DATE_TAKEN.name + " DESC, " + MediaItemFields.ID.name + " DESC")
                .query(getContext(), getItemsUri(), MediaItem.PROJECTION);
    }
}
