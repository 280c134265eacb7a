/*
 * Loads the media items of one collection for the viewer through the media items content URI. It
 * keeps items linked to the collection whose link does not have state bit 8, filtered on the
 * loaded and shown state flags and without the deleted flag. Items are ordered newest taken first.
 * setPaused() can hold back change notifications and replay one when resumed.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

/** Loads the items of a collection for the viewer, newest first. */
public class ClusterItemLoader extends BaseItemLoader {

    private boolean paused;

    /**
     * Set when any change arrives while paused. Several such changes collapse into a single
     * reload.
     */
    private boolean changedWhilePaused;

    public ClusterItemLoader(Context context, long collectionId) {
        super(context, collectionId);
        listType = 6;
    }

    @Override
    public Cursor createCursor() {
        return createQuery().query(getContext(), MediaContract.Items.CONTENT_URI, MediaItem.PROJECTION);
    }

    @Override
    public FolderInfo loadFolder() {
        // The folder name is read from the collections table by this id, and the folder is
        // reported as writable.
        return new FolderInfo(currentFolderId, new Query(CollectionColumns.SCHEMA.name)
                .on(DatabaseManager.getInstance(getContext()).getUserDatabase())
                .where(CollectionColumns.ID.equalTo(currentFolderId)).firstString(CollectionColumns.NAME),
                FolderInfo.PERMISSION_WRITE, true);
    }

    public Query createQuery() {
        // COALESCE treats a NULL link state as 0, so such links count as not removed. In the
        // order, the id breaks ties in date taken, which keeps the order stable between reloads.
        return new Query()
                .where(MediaItemFields.ID.name + " IN (SELECT " + CollectionItemColumns.MEDIA_ITEM_ID.name + " FROM "
                        + CollectionItemColumns.SCHEMA.name + " WHERE " + CollectionItemColumns.COLLECTION_ID.name
                        + " = ? AND (COALESCE(" + CollectionItemColumns.STATE.name + ", 0) & 8) = 0)", String.valueOf(currentFolderId))
                .whereIntCompare(MediaItemFields.STATE.name, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN)
                .whereIntExclude(MediaItemFields.STATE.name, MediaItemFields.STATE_DELETED)
                .orderBy(MediaItemFields.DATE_TAKEN.name + " DESC, " + MediaItemFields.ID.name + " DESC");
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Resuming replays one pending change. Resuming with nothing pending does nothing, so
        // repeated calls with the same value are harmless.
        if (!paused && changedWhilePaused) {
            changedWhilePaused = false;
            super.onContentChanged();
        }
    }

    @Override
    public void onContentChanged() {
        if (paused) {
            changedWhilePaused = true;
        } else {
            super.onContentChanged();
        }
    }
}
