/*
 * Supplies the media viewer's cursor. When currentFolderId is Long.MIN_VALUE, it queries only
 * initMediaItemId's URI with no ordering. Otherwise it queries the drive's items URI, ordered by
 * mi_drive_item_position. Both queries drop rows whose state has the deleted bit. loadInBackground
 * stamps initMediaItemId onto the base class's result so the viewer knows which item to open.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

/** Loads a MiDrive's media items for the viewer in order; without a drive (Long.MIN_VALUE) only the item. */
public class MediaItemLoader extends BaseItemLoader {

    public final long initMediaItemId;

    public MediaItemLoader(Context context, long miDriveId, long initMediaItemId) {
        super(context, miDriveId);
        listType = 5;
        this.initMediaItemId = initMediaItemId;
    }

    @Override
    public Cursor createCursor() {
        Uri uri = currentFolderId == Long.MIN_VALUE ? MediaContract.Items.itemUri(initMediaItemId)
                : MediaContract.AUTHORITY_URI.buildUpon().appendPath("mi_drives")
                        .appendPath(String.valueOf(currentFolderId)).appendPath("items").build();
        // In a MiDrive's list its items are an album's (kind 2), which the viewer reads for their comments.
        String[] projection = MediaItem.PROJECTION.clone();
        // The clone keeps the shared MediaItem.PROJECTION unchanged; indexOf gives -1 if KIND's
        // name is not in it, so PROJECTION must contain that column.
        projection[Arrays.asList(projection).indexOf(MediaItemFields.KIND.getName())] = "2 AS " + MediaItemFields.KIND.name;
        return new Query()
                .where(MediaItemFields.ID.name + " IS NOT NULL")
                .whereIntExclude(MediaItemFields.STATE.name, MediaItemFields.STATE_DELETED)
                .orderBy(currentFolderId == Long.MIN_VALUE ? null : "mi_drive_item_position")
                .query(getContext(), uri, projection);
    }

    @Override
    public FolderInfo loadFolder() {
        MiDrive drive = MiDrive.load(getContext(), currentFolderId);
        // The write flag is true only when the current user is the first member (index 0); an
        // absent user gives -1 and so false, and a drive that fails to load gives null.
        return drive != null ? new FolderInfo(currentFolderId, drive.name, FolderInfo.PERMISSION_WRITE,
                drive.members.indexOf(MiDriveActions.user()) == 0) : null;
    }

    @Override
    public MediaViewerData loadInBackground(MediaViewerData oldData, int direction) {
        MediaViewerData data = super.loadInBackground(oldData, direction);
        // Set after the super call, so it applies to whatever data the base class produced,
        // whether new or reused.
        data.initialItemId = initMediaItemId;
        return data;
    }
}
