/*
 * Runs a MediaItemsLoader filtered by the filter flags behind a three-column RecyclerView. Each
 * finished load keeps only the selected entries whose keys are still present and records the size
 * change. It then hands the result to listeners and, after the first load, reports count changes
 * to the subclass. CellFactory binds each cell at once, then decodes its thumbnail on the io
 * scheduler and rebinds on the main thread if the cell still shows the same item. Subclasses
 * decide what click, long press and back do.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotix.gallery.R;
import com.brirotix.ui.mediaitem.MediaItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** A screen's grid of the media items whose flags hold the filter; the selection is kept by item key. */
public abstract class GridFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<MediaItem>>, ResultSource {

    /**
     * Read only in onCreateLoader, so set it before the loader is created; later changes don't
     * reach an existing loader.
     */
    public int filter;
    public List<MediaItem> items = Collections.emptyList();
    /**
     * Selected items by key; collectSelected returns values in this map's order.
     */
    public final Map<String, MediaItem> selected = new LinkedHashMap<>();
    public boolean selectionMode;
    /**
     * False until the first load finishes, so the first result never triggers onItemCountChanged.
     */
    public boolean loaded;
    public final List<ResultListener<QueryResult>> resultListeners = new ArrayList<>();
    public final MediaListAdapter adapter = new MediaListAdapter();
    /**
     * Pending thumbnail decodes, all disposed when the view is destroyed.
     */
    public final CompositeDisposable thumbnails = new CompositeDisposable();
    public RecyclerView gridView;

    public abstract void onItemClick(MediaItem item);

    /**
     * rawX and rawY give the screen position where the long-pressed touch went down.
     */
    public abstract void onItemLongPress(MediaItem item, float rawX, float rawY);

    public abstract void onItemCountChanged(int count);

    public abstract boolean onNavigateBack();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.grid_view);
        // Three columns; CellFactory derives cell height from this span count.
        gridView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        adapter.registerViewHolderFactory(MediaEntry.VIEW_TYPE, new CellFactory());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader with id 0 reconnects to an existing loader after recreation rather than
        // starting a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        // Disposing pending decodes first keeps their results from being bound to cells of a
        // destroyed view.
        thumbnails.clear();
        super.onDestroyView();
    }

    @Override
    public void invalidateViews() {
        // Skipped while there is no action bar.
        if (getActionBar() != null) {
            super.invalidateViews();
        }
    }

    public void setFilter(int flags) {
        filter = flags;
    }

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        // The section is always SidebarSection.all; only the flags vary.
        MediaItemsLoader loader = new MediaItemsLoader(requireContext(), SidebarSection.all);
        loader.flags = filter;
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
        // Rebuilds the selection from the new data. Selected items that vanished are dropped, and
        // kept entries now point at the fresh MediaItem objects, ordered as in data.
        Map<String, MediaItem> kept = new LinkedHashMap<>();
        for (MediaItem item : data) {
            if (selected.containsKey(item.getKey())) {
                kept.put(item.getKey(), item);
            }
        }
        selected.clear();
        selected.putAll(kept);
        QueryResult<List<MediaItem>> result = new QueryResult<>(data);
        result.items = data;
        // Signed size difference: 10 items before and 12 now gives 2, a removal gives a negative
        // value, and a same-size replacement gives 0.
        result.changes = data.size() - items.size();
        items = data;
        onQueryResult(result);
        // Example: a first load of 5 items only sets loaded. A later load of 4 items then calls
        // onItemCountChanged(4).
        if (loaded && result.changes != 0) {
            onItemCountChanged(data.size());
        }
        loaded = true;
    }

    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        // The loader's data may no longer be valid after a reset, so both the list and the adapter
        // are emptied.
        items = Collections.emptyList();
        adapter.setItems(items, false);
    }

    @SuppressWarnings("rawtypes")
    public void onQueryResult(QueryResult result) {
        // Listeners run in registration order, then the views are refreshed.
        for (ResultListener<QueryResult> listener : resultListeners) {
            listener.onResult(this, result);
        }
        invalidateViews();
    }

    @Override
    public void addResultListener(ResultListener<QueryResult> listener) {
        resultListeners.add(listener);
    }

    public RecyclerView getGridView() {
        return gridView;
    }

    public ViewGroup getListContainer() {
        // getView() is null before onCreateView and after onDestroyView, so this needs a live
        // view.
        return getView().findViewById(R.id.list_container);
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selecting) {
        // Repeating the current mode is a no-op and avoids a full rebind.
        if (selectionMode == selecting) {
            return;
        }
        selectionMode = selecting;
        // Leaving selection mode drops the selection; entering it keeps any existing entries.
        if (!selecting) {
            selected.clear();
        }
        adapter.notifyDataSetChanged();
        invalidateViews();
    }

    public boolean toggleSelection(String key, MediaItem item) {
        // Selects when the key is absent and deselects when it is present, then returns the new
        // state.
        boolean select = !selected.containsKey(key);
        setSelected(key, item, select);
        return select;
    }

    public void setSelected(String key, MediaItem item, boolean select) {
        if (select) {
            selected.put(key, item);
        } else {
            selected.remove(key);
        }
        // Only that cell is rebound, and only when the adapter reports a non-negative position for
        // it.
        int position = adapter.indexOfItemId(item.getStableId());
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
        invalidateViews();
    }

    public void clearSelection() {
        selected.clear();
        // Unlike setSelectionMode(false), this leaves selectionMode as it is and doesn't
        // invalidate views.
        adapter.notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<String> getSelectedKeys() {
        // A copy, so callers can't change the selection through it.
        return new ArrayList<>(selected.keySet());
    }

    public long[] collectSelected(MediaItem.Selector selector) {
        // Example: with items 7 and then 3 selected and a selector returning media ids, the result
        // is {7, 3}.
        long[] values = new long[selected.size()];
        int i = 0;
        for (MediaItem item : selected.values()) {
            values[i++] = selector.select(item);
        }
        return values;
    }

    public void showSelectionFeedback(MediaItem item, float rawX, float rawY, boolean select, boolean first) {
        // Only a cell currently attached for this item gets the animation.
        RecyclerView.ViewHolder holder = gridView.findViewHolderForItemId(item.getStableId());
        if (holder instanceof MediaGridFragment.CellHolder) {
            MediaItemView view = ((MediaGridFragment.CellHolder) holder).getView();
            if (select) {
                view.getAnimator().showSelection();
            } else {
                view.getAnimator().hideSelection();
            }
        }
    }

    /**
     * Builds and binds the grid cells registered for MediaEntry.VIEW_TYPE.
     */
    public final class CellFactory implements ViewHolderFactory {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            MediaItemView view = new MediaItemView(parent.getContext());
            // Cell height equals one column's width: a 1080 px parent over 3 columns gives 360.
            int columns = ((GridLayoutManager) gridView.getLayoutManager()).getSpanCount();
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getWidth() / columns));
            MediaGridFragment.CellHolder holder = new MediaGridFragment.CellHolder(view);
            // Records the raw touch-down point for the long-press callback. Returning false leaves
            // click and long-click handling intact.
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    holder.touchX = event.getRawX();
                    holder.touchY = event.getRawY();
                }
                return false;
            });
            // holder.item is read at click time, so the listener follows whatever the holder is
            // bound to.
            view.setOnClickListener(v -> onItemClick(holder.item));
            view.setOnLongClickListener(v -> {
                onItemLongPress(holder.item, holder.touchX, holder.touchY);
                return true;
            });
            return holder;
        }

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListEntry entry) {
            MediaGridFragment.CellHolder holder = (MediaGridFragment.CellHolder) viewHolder;
            MediaItem item = (MediaItem) ((MediaEntry) entry).getRecord();
            holder.item = item;
            // Type 2 for video and 1 otherwise; it also tells the decoder whether the file is a
            // video.
            int type = item.getMediaType() == MediaItemsLoader.MEDIA_TYPE_VIDEO ? 2 : 1;
            // First bind has no bitmap; the thumbnail arrives later.
            holder.getView().bind(item, type, null, selected.containsKey(item.getKey()));
            String path = item.getLocalPath();
            // Items with no local path keep the bitmap-less bind.
            if (path == null) {
                return;
            }
            // At least 1, even if the parent had zero width when the cell was created.
            int size = Math.max(1, holder.itemView.getLayoutParams().height);
            // A null bitmap completes the Maybe empty, so the success callback doesn't run.
            thumbnails.add(Maybe.fromCallable(() -> MediaGridFragment.decodeThumbnail(path, type == 2, size))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                        // A recycled holder may now show another item, so the bitmap is dropped
                        // unless the holder still points at this one. Selection is read again at
                        // delivery time.
                        if (holder.item == item) {
                            holder.getView().bind(item, type, bitmap, selected.containsKey(item.getKey()));
                        }
                    }, error -> android.util.Log.w("GridFragment", error)));
        }
    }
}
