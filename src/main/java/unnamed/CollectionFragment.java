/*
 * Shows a collection's media items, with selection and folder actions. The loader joins the
 * collection's link table to the media items, drops deleted items and those flagged protected,
 * orders them newest taken first, and also watches the collections URI so link changes reload it.
 * The loaded items feed loadInfo(), which reports the collection's current name, item count and
 * total size. addItemsToSelection() offers every non-deleted item not yet in the collection in a
 * multi-choice dialog and adds the checked ones through CollectionActions.
 */
package unnamed;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actions.ActionsDescriptor;

import java.util.ArrayList;
import java.util.List;

/** A collection's items (arguments "folderId", "folderName"), newest first, not deleted or protected. */
public class CollectionFragment extends MediaActionsFragment {

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        // The id is read once here, so the loader keeps the id it was created with.
        final long collectionId = getFolderId();
        return new ValueLoader<List<MediaItem>>(requireContext()) {
            @Override
            public List<MediaItem> loadValue(List<MediaItem> previous, int reason) {
                // Because the join brings in columns of both tables, the state and id columns are
                // qualified with their table names. COALESCE counts a NULL flags value as no
                // flags, so such items are kept.
                try (Cursor cursor = DatabaseManager.getInstance(getContext()).getUserDatabase().query(
                        CollectionItemColumns.SCHEMA.name + CollectionItemsTable.JOIN_MEDIA_ITEMS, MediaItem.PROJECTION,
                        "collection_items." + CollectionItemColumns.COLLECTION_ID.name + " = ? AND (media_items.state & ?) = 0"
                                + " AND (COALESCE(" + MediaItemFields.FLAGS.name + ", 0) & ?) = 0",
                        new String[]{String.valueOf(collectionId), String.valueOf(MediaItemFields.STATE_DELETED),
                                String.valueOf(ProtectedStats.FLAG_PROTECTED)}, null, null,
                        MediaItemFields.DATE_TAKEN.name + " DESC, media_items." + MediaItemFields.ID.name + " DESC")) {
                    return MediaItemsLoader.readItems(cursor);
                }
            }

            @Override
            protected void onStartLoading() {
                // Registered with descendants included, so changes notified on sub-URIs of the
                // collections URI also reload the list.
                getContext().getContentResolver().registerContentObserver(CollectionsTable.URI, true, observer);
                super.onStartLoading();
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain collection_actions. The add-items view and then the more button
        // are appended to it.
        final ViewGroup actions = view.findViewById(R.id.collection_actions);
        final LayoutInflater inflater = LayoutInflater.from(requireContext());
        actions.addView(addItemsView.getView(inflater));
        actions.addView(moreButton.getView(inflater));
    }

    @Override
    public ContainerInfo loadInfo() {
        // The argument name is the fallback when no collection row has this id.
        String name = getFolderName();
        try (Cursor cursor = DatabaseManager.getInstance(requireContext()).getUserDatabase().query(CollectionColumns.SCHEMA.name,
                new String[]{CollectionColumns.NAME.name}, CollectionColumns.ID.name + " = ?",
                new String[]{String.valueOf(getFolderId())}, null, null, null)) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        long size = 0;
        // Sums the SIZE field of the loaded items. For example, sizes 2000 and 3000 give 5000.
        for (MediaItem item : items) {
            size += item.getLong(MediaItemFields.SIZE);
        }
        return new ContainerInfo(getResources(), name, "", items.size(), size, 0);
    }

    @Override
    public ActionsDescriptor getFolderActions() {
        return new ActionsDescriptor().addAction(R.layout.act_add_to_live_wallpaper).addAction(R.layout.act_export);
    }

    @Override
    public ActionsDescriptor getSelectionActions() {
        return new ActionsDescriptor()
                .addAction(R.layout.act_add_to_collection)
                .addAction(R.layout.act_add_to_midrive)
                .addAction(R.layout.act_favorite_add)
                .addAction(R.layout.act_favorite_remove)
                .addAction(R.layout.act_add_to_live_wallpaper)
                .addAction(R.layout.act_export)
                .addAction(R.layout.act_manage_tags)
                .addAction(R.layout.act_save_files)
                .addAction(R.layout.act_remove_from_collection);
    }

    @Override
    public int getActionsDialogButton() {
        return R.layout.action_more;
    }

    @Override
    public void addItemsToSelection() {
        final List<Long> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // Candidates are sorted by file name. Deleted items are excluded by the state mask, and
        // the subquery excludes every item already linked to this collection, whatever its link
        // state.
        try (Cursor cursor = DatabaseManager.getInstance(requireContext()).getUserDatabase().query(MediaItemFields.SCHEMA.name,
                new String[]{MediaItemFields.ID.name, MediaItemFields.FILE_NAME.name},
                "(state & ?) = 0 AND " + MediaItemFields.ID.name + " NOT IN (SELECT media_item_id FROM collection_items WHERE collection_id = ?)",
                new String[]{String.valueOf(MediaItemFields.STATE_DELETED), String.valueOf(getFolderId())},
                null, null, MediaItemFields.FILE_NAME.name)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
        }
        // Starts all false and is updated by the listener, indexed the same way as ids and names.
        final boolean[] checked = new boolean[ids.size()];
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.collection_add_items)
                .setMultiChoiceItems(names.toArray(new String[0]), checked, (d, which, on) -> checked[which] = on)
                .setPositiveButton(R.string.collection_add_items, (d, w) -> {
                    final List<Long> picked = new ArrayList<>();
                    // Collects the checked positions in order into a long[]. When nothing is
                    // checked, addItems() still runs, with an empty array.
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            picked.add(ids.get(i));
                        }
                    }
                    final long[] add = new long[picked.size()];
                    for (int i = 0; i < add.length; i++) {
                        add[i] = picked.get(i);
                    }
                    CollectionActions.addItems(requireContext(), getFolderId(), add);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void hideHelper() {
        presenter.hide();
    }

    @Override
    public void onActionFinished(int additionalFlags) {
        // Every finished action leaves selection mode.
        setSelectionMode(false);
    }
}
