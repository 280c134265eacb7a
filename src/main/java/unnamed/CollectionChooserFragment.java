/*
 * Lets the user pick a collection for the items in the "items" argument, or create a new one.
 * show() adds the chooser over the activity content and puts it on the back stack. Whenever the
 * collections URI changes, onDataChanged() reloads the listed collections into two parallel lists
 * that back the adapter. A tap, or a newly created collection, leads to addTo(), which adds the
 * items, records the action for repeating and closes the chooser.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.brirotix.gallery.R;

import java.util.ArrayList;
import java.util.List;

/** Picks or creates the collection the items (argument "items") go to. */
public class CollectionChooserFragment extends CreateCollectionAwareFragment {

    public static final String TAG = "CollectionChooser";

    /**
     * Kept in step with collectionNames: the name at a position belongs to the id at the same
     * position, which is how a tapped row finds its collection.
     */
    public final List<Long> collectionIds = new ArrayList<>();
    public final List<String> collectionNames = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public static void show(FragmentActivity activity, long[] itemIds) {
        CollectionChooserFragment fragment = new CollectionChooserFragment();
        Bundle args = new Bundle();
        args.putLongArray("items", itemIds);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, TAG).addToBackStack(TAG).commit();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        ListView list = new ListView(inflater.getContext());
        // The adapter wraps collectionNames itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged() updates the rows without a new adapter.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, collectionNames);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> addTo(collectionIds.get(position)));
        return list;
    }

    @Override
    public Uri getDataUri() {
        return CollectionsTable.URI;
    }

    @Override
    public boolean hasContent() {
        return !collectionIds.isEmpty();
    }

    @Override
    public void onDataChanged() {
        collectionIds.clear();
        collectionNames.clear();
        // Collections with flag 8 (removed) or 128 (hidden) are left out. The mask is 136, and a
        // row passes only when neither bit is set. Results are sorted by name.
        try (Cursor cursor = DatabaseManager.getInstance(requireContext()).getUserDatabase().query(
                CollectionColumns.SCHEMA.name, new String[]{CollectionColumns.ID.name, CollectionColumns.NAME.name},
                "(" + CollectionColumns.FLAGS.name + " & ?) = 0", new String[]{String.valueOf(8 | 128)},
                null, null, CollectionColumns.NAME.name)) {
            while (cursor.moveToNext()) {
                collectionIds.add(cursor.getLong(0));
                collectionNames.add(cursor.getString(1));
            }
        }
        // The adapter is null until the content view is built, so a data change before that only
        // fills the lists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The base class is called after the lists are refilled, so hasContent() reflects the new
        // data.
        super.onDataChanged();
    }

    @Override
    public void onBarCreated(View barView, int barId) {
        super.onBarCreated(barView, barId);
        // With no collection yet the empty bar offers the first one.
        if (barId == BAR_EMPTY) {
            barView.findViewById(R.id.button_create).setOnClickListener(v -> startCreate());
        }
    }

    @Override
    public void onCollectionCreated(MediaCollection collection) {
        addTo(collection.getId());
    }

    public void addTo(long collectionId) {
        CollectionActions.addItems(requireContext(), collectionId, requireArguments().getLongArray("items"));
        // Records the chosen collection id as the target, with an empty second id array.
        RepeatAction.record(requireContext(), PendingAction.addToCollection, new long[]{collectionId}, new long[0]);
        // Pops the back-stack entry that show() added, which closes the chooser.
        getParentFragmentManager().popBackStack();
    }
}
