/*
 * A device folder's grid. The loader queries the folder's items URI and keeps rows with the
 * deleted state bit clear and the protected flag clear. Newest date taken comes first, with the id
 * breaking ties. The loader reloads on changes under the folders URI. loadInfo combines the folder
 * row's path and state with the count and total size of the loaded items. The folder actions
 * switch labels on the hidden and auto-upload state bits.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actions.ActionsDescriptor;

import java.util.List;

/** A device folder's grid: its shown items, newest first, without deleted and protected ones. */
public class DeviceFolderFragment extends MediaFolderFragment {

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        // Captured once when the loader is created, so the loader keeps querying this folder.
        final long folderId = getFolderId();
        return new ValueLoader<List<MediaItem>>(requireContext()) {
            @Override
            public List<MediaItem> loadValue(List<MediaItem> previous, int reason) {
                // SQLite casts the bound text to an integer for &. For example, a state with the
                // deleted bit set gives a nonzero result and the row is dropped, while a NULL
                // flags value becomes 0 through COALESCE and the row is kept.
                try (Cursor cursor = getContext().getContentResolver().query(MediaContract.Folders.itemsUri(folderId),
                        MediaItem.PROJECTION, "(" + MediaItemFields.STATE.name + " & ?) = 0 AND (COALESCE(" + MediaItemFields.FLAGS.name + ", 0) & ?) = 0",
                        new String[]{String.valueOf(MediaItemFields.STATE_DELETED),
                                String.valueOf(ProtectedStats.FLAG_PROTECTED)},
                        MediaItemFields.DATE_TAKEN.name + " DESC, " + MediaItemFields.ID.name + " DESC")) {
                    return MediaItemsLoader.readItems(cursor);
                }
            }

            @Override
            protected void onStartLoading() {
                // true also watches descendant URIs, so a change to any single folder triggers a
                // reload.
                getContext().getContentResolver().registerContentObserver(MediaContract.Folders.CONTENT_URI, true, observer);
                super.onStartLoading();
            }
        };
    }

    @Override
    public ContainerInfo loadInfo() {
        String path = null;
        int state = 0;
        try (Cursor cursor = requireContext().getContentResolver().query(
                MediaContract.Folders.CONTENT_URI.buildUpon().appendPath(String.valueOf(getFolderId())).build(),
                new String[]{DeviceFolderTable.LOCAL_PATH.name, DeviceFolderTable.STATE.name}, null, null, null)) {
            // If the folder row is missing, path stays null and state stays 0.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
                state = cursor.getInt(1);
            }
        }
        long size = 0;
        // Sums the items currently loaded, so two items of sizes 100 and 250 give 350.
        for (MediaItem item : items) {
            size += item.getLong(MediaItemFields.SIZE);
        }
        return new ContainerInfo(getResources(), getFolderName(), path, items.size(), size, state);
    }

    @Override
    public ActionsDescriptor getFolderActions() {
        // Before the info is loaded the state is 0. In that case the actions are make invisible
        // and start auto upload, while a state of 0x40 offers make visible instead.
        final int state = header.info != null ? header.info.state : 0;
        return new ActionsDescriptor()
                .addAction((state & DeviceFolderTable.STATE_HIDDEN) != 0 ? R.layout.act_make_visibility : R.layout.act_make_invisibility)
                .addAction((state & DeviceFolderTable.STATE_SYNC_ENABLED) != 0 ? R.layout.act_stop_auto_upload : R.layout.act_start_auto_upload)
                .addAction(R.layout.act_remove_folder);
    }

    @Override
    public ActionsDescriptor getSelectionActions() {
        return new ActionsDescriptor()
                .addAction(R.layout.act_protect)
                .addAction(R.layout.act_add_to_collection)
                .addAction(R.layout.act_add_to_midrive)
                .addAction(R.layout.act_favorite_add)
                .addAction(R.layout.act_favorite_remove)
                .addAction(R.layout.act_add_to_live_wallpaper)
                .addAction(R.layout.act_save_on_device)
                .addAction(R.layout.act_export)
                .addAction(R.layout.act_save_files)
                .addAction(R.layout.act_manage_tags)
                .addAction(R.layout.act_remove_folder);
    }
}
