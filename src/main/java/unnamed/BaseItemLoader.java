/*
 * Loads one folder's items on a background thread into a single group of MediaViewerData, and
 * keeps the last result to deliver again on start. The cursor filters on the state column and
 * orders rows by media_item_encoded_on. After the first delivery, a content observer on all items
 * forces a reload on every change until the loader is reset. Subclasses can change listType,
 * loadMode, the folder and the cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

/** A device folder's items for the viewer, oldest first; load mode 1 puts the default item first in each group. */
public class BaseItemLoader extends AsyncTaskLoader<MediaViewerData> {

    public long currentFolderId;

    public int loadMode;

    /** The list's type, which the pager reads: 2 allows delete and slideshow, 5 a MiDrive's, 6 a collection's. */
    public int listType = 2;

    private MediaViewerData data;

    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public BaseItemLoader(Context context, long folderId) {
        super(context);
        currentFolderId = folderId;
    }

    public Cursor createCursor() {
        return new Query()
                .orderBy("media_item_encoded_on")
                .whereIntCompare(MediaItemFields.STATE.name, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN)
                .whereIntExclude(MediaItemFields.STATE.name, MediaItemFields.STATE_DELETED)
                .query(getContext(), MediaContract.Folders.itemsUri(currentFolderId), MediaItem.PROJECTION);
    }

    @Override
    public MediaViewerData loadInBackground() {
        return loadInBackground(data, 0);
    }

    public MediaViewerData loadInBackground(MediaViewerData oldData, int direction) {
        MediaViewerData result = new MediaViewerData(listType);
        ItemGroup group = new ItemGroup(null, currentFolderId, false);
        group.folder = loadFolder();
        // With loadMode 1 the default item is added before the cursor rows, so it comes first in
        // the group.
        if (loadMode == 1) {
            appendDefaultItem(result, group);
        }
        try (Cursor cursor = createCursor()) {
            while (cursor.moveToNext()) {
                group.items.add(result.createEntry(group, new MediaItem().readFrom(cursor)));
            }
        }
        // itemCount is the size of the group, including any default item.
        group.itemCount = group.items.size();
        result.groups.add(group);
        result.finished = true;
        // removed is true only when the new list is shorter than the previous one, for example 10
        // items before and 9 now; the first load has no previous data, so it is false.
        result.removed = oldData != null && oldData.getItemCount() > result.getItemCount();
        return result;
    }

    /** The folder of the pages, which the pager's actions on it need (a collection's, a MiDrive's); none here. */
    public FolderInfo loadFolder() {
        return null;
    }

    public void appendDefaultItem(MediaViewerData data, ItemGroup group) {
        group.items.add(data.createEntry(group, MediaItem.createDefault()));
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        // takeContentChanged consumes a change seen while stopped, so the cached result is
        // delivered first and then reloaded.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(MediaViewerData result) {
        // data is null only before the first delivery or after a reset, so the observer is
        // registered once per such cycle.
        if (data == null) {
            getContext().getContentResolver().registerContentObserver(MediaContract.Items.CONTENT_URI, true, observer);
        }
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        data = null;
    }
}
