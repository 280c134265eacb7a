/*
 * Subclasses fill itemMap by id through setItemMap and then call applyData, which rebuilds the row
 * texts from itemMap in key order. The list click handler relies on position i matching
 * itemMap.keyAt(i), so the two must be updated together. Taps toggle ids in the selection only for
 * enabled items, and refreshToolbar shows the selected count in the action bar.
 */
package unnamed;

import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirotix.gallery.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A list of items keyed by id (setItemMap) with a selection; a tap toggles an enabled item. */
public abstract class SelectableListFragment<D, I> extends AppFragment {

    public static class Selection {
        public final Set<Long> ids = new HashSet<>();

        public void selectAll(LongSparseArray<?> items) {
            for (int i = 0; i < items.size(); i++) {
                ids.add(items.keyAt(i));
            }
        }

        /**
         * remove returns false when the id was absent, and the id is then added instead.
         */
        public void toggle(long id) {
            if (!ids.remove(id)) {
                ids.add(id);
            }
        }
    }

    public final Selection selection = new Selection();
    public LongSparseArray<I> itemMap = new LongSparseArray<>();
    public final List<String> rows = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public TextView emptyView;

    public abstract boolean isEmpty();

    public abstract int getItemCount();

    public abstract int getTitleResId();

    public abstract boolean isReorderable();

    public abstract boolean isLoaded();

    public abstract void selectAllItems();

    public abstract long getFolderId();

    public abstract String getRowText(I item);

    public Selection getSelection() {
        return selection;
    }

    public void setItemMap(LongSparseArray<I> items) {
        itemMap = items;
    }

    /**
     * An id counts as enabled only while itemMap holds a non-null value for it.
     */
    public boolean isMediaEnabled(long id) {
        return itemMap.get(id) != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        emptyView = new TextView(requireContext());
        emptyView.setText(R.string.folder_empty);
        emptyView.setVisibility(View.GONE);
        ListView list = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, rows);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Maps the list position back to an id by key order, which matches the rows only after
            // applyData has run on the current itemMap.
            long itemId = itemMap.keyAt(position);
            if (isMediaEnabled(itemId)) {
                selection.toggle(itemId);
            }
            // CHOICE_MODE_MULTIPLE has already flipped the row's check on tap; this resets it from
            // the selection, so a disabled row keeps whatever state the selection gives it.
            list.setItemChecked(position, selection.ids.contains(itemId));
            refreshToolbar();
        });
        // The empty view sits above the list and stays hidden until updateEmptyView runs.
        root.addView(emptyView);
        root.addView(list);
        return root;
    }

    public void applyData(D data) {
        rows.clear();
        for (int i = 0; i < itemMap.size(); i++) {
            rows.add(getRowText(itemMap.valueAt(i)));
        }
        // adapter is null before onCreateView, so rows can be filled first; the adapter shares the
        // same rows list and shows them when the list is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshToolbar() {
        // With an empty selection, the title is left as it was.
        if (getActionBar() != null && !selection.ids.isEmpty()) {
            getActionBar().setSidebarTitle(getString(R.string.picker_selected, selection.ids.size()));
        }
    }
}
