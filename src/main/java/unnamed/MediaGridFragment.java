/*
 * Base screen for one section's media grid. A loader chosen by the section argument fills the
 * adapter. The fragment keeps the loaded list, a selection map keyed by item id and a
 * multi-selection flag, and these drive the empty view, toolbar and menu. CellFactory builds cells
 * that record touch points for long presses and decode thumbnails off the main thread. Subclasses
 * decide what a tap, a long press or a cleared selection does. Actions posted before the fragment
 * resumes wait in a queue until it does.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotix.gallery.R;
import com.brirotix.ui.mediaitem.MediaItemView;
import com.brirotix.ui.sidebar.SidebarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** The grid base: its section's (argument "section") media items in a MediaGrid, with a selection. */
public abstract class MediaGridFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<MediaItem>> {

    public MediaGrid mediaGrid;
    public HomeToolbar toolbar;
    public MenuAdapter menuAdapter;
    public View emptyView;
    public OverlayRenderer.Host overlayHost;
    /**
     * Created once per fragment and reattached to each new grid in onViewCreated.
     */
    public final MediaListAdapter adapter = new MediaListAdapter();
    /**
     * Starts as an immutable empty list until the loader delivers.
     */
    public List<MediaItem> items = Collections.emptyList();
    /**
     * Insertion-ordered, so it keeps selection order until a reload rebuilds it in the order of
     * the loaded list.
     */
    public final Map<Long, MediaItem> selectedItems = new LinkedHashMap<>();
    public boolean multiSelectionMode;
    /**
     * False until the first load finishes; onStart shows progress while it is false.
     */
    public boolean loaded;
    /**
     * Actions from postWhenReady that wait while the fragment is not resumed or has no view.
     */
    public final List<Runnable> readyActions = new ArrayList<>();
    public final CompositeDisposable thumbnails = new CompositeDisposable();

    public static final class CellHolder extends RecyclerView.ViewHolder {
        public MediaItem item;
        /**
         * Last ACTION_DOWN point within the cell, passed to onItemPress on a long click.
         */
        public float touchX, touchY;

        public CellHolder(MediaItemView view) {
            super(view);
        }

        public MediaItemView getView() {
            return (MediaItemView) itemView;
        }
    }

    public abstract void onItemSelected(MediaItem item);

    public abstract void onItemPress(MediaItem item, float x, float y);

    public abstract void onSelectionCleared(int position);

    public abstract void clearSelection();

    public abstract void stopPresenter();

    public abstract void setProgressVisible(boolean show);

    public abstract void resetMenuScroll();

    public abstract Screen getScreenKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_media_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mediaGrid = view.findViewById(R.id.media_grid);
        toolbar = view.findViewById(R.id.home_toolbar);
        emptyView = view.findViewById(R.id.media_grid_empty);
        menuAdapter = new MenuAdapter(view.findViewById(R.id.home_menu));
        overlayHost = new OverlayRenderer.Host(requireContext());
        adapter.registerViewHolderFactory(MediaEntry.VIEW_TYPE, new CellFactory());
        adapter.registerViewHolderFactory(PromoEntry.VIEW_TYPE, new PromoFactory());
        mediaGrid.setAdapter(adapter);
        mediaGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll recomputes the toolbar color from the offset and passes it to
                // onScrolled.
                MediaGridFragment.this.onScrolled(dx, dy, getToolbarColor(),
                        mediaGrid.computeVerticalScrollOffset(), mediaGrid.computeVerticalScrollExtent());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 takes no arguments; onCreateLoader reads the section from the fragment
        // arguments, and initLoader reuses a loader that already exists along with its data.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a return with data already loaded, the progress view stays hidden.
        setProgressVisible(!loaded);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks the screen as shown on every resume, under the section's name.
        TrackerRegistry.getInstance().getTracker(getScreenKey()).track("shown_" + getSection().name());
        // Queued actions are copied and cleared, then posted rather than run inline, so each runs
        // after onResume returns and in the order queued.
        final List<Runnable> ready = new ArrayList<>(readyActions);
        readyActions.clear();
        for (Runnable action : ready) {
            getView().post(action);
        }
    }

    @Override
    public void onStop() {
        stopPresenter();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Disposes pending decodes so none binds into cells of a destroyed view.
        thumbnails.clear();
        super.onDestroyView();
    }

    public SidebarSection getSection() {
        // The argument is an ordinal of SidebarSection that defaults to all; an ordinal out of
        // range throws.
        return SidebarSection.values()[getIntArg("section", SidebarSection.all.ordinal())];
    }

    @Override
    public Loader<List<MediaItem>> onCreateLoader(int id, Bundle args) {
        return new MediaItemsLoader(requireContext(), getSection());
    }

    @Override
    public void onLoadFinished(Loader<List<MediaItem>> loader, List<MediaItem> data) {
        items = data;
        loaded = true;
        // The selection is pruned to items still present after the reload, and the kept map holds
        // the new item objects, so selected items carry fresh data.
        final int selected = selectedItems.size();
        final Map<Long, MediaItem> kept = new LinkedHashMap<>();
        for (MediaItem item : data) {
            if (selectedItems.containsKey(item.getId())) {
                kept.put(item.getId(), item);
            }
        }
        selectedItems.clear();
        selectedItems.putAll(kept);
        // The flag is true only on the home screen while the session is a guest.
        adapter.setItems(data, mediaGrid.isHomeScreen() && SessionManager.getInstance().getState().isGuest());
        setProgressVisible(false);
        refreshViews();
        // Only a change in selection size is reported; if every selected item vanished,
        // onSelectionCountChanged leaves selection mode.
        if (selected != kept.size()) {
            onSelectionCountChanged(kept.size());
        }
    }

    public void onSelectionCountChanged(int selectedCount) {
        if (selectedCount == 0) {
            setSelectionMode(false);
        }
        refreshViews();
    }

    @Override
    public void onLoaderReset(Loader<List<MediaItem>> loader) {
        // Drops references to the loader's data when it is reset, leaving an empty grid.
        items = Collections.emptyList();
        adapter.setItems(items, false);
    }

    public void refreshViews() {
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // Outside selection mode the toolbar's custom layout is removed; in selection mode it is
        // left as it is.
        if (!multiSelectionMode) {
            toolbar.setCustomLayout(null);
        }
        updateMenuVisibility();
    }

    public void updateMenuVisibility() {
        menuAdapter.setEntries(getMenuEntries());
    }

    public List<SidebarSection> getMenuEntries() {
        return SessionManager.getInstance().getAccount().getMenuEntries();
    }

    // Selection

    public boolean isMultiSelectionMode() {
        return multiSelectionMode;
    }

    public boolean isEditBarDisabled() {
        // The edit bar is disabled whenever the section has no items, regardless of selection.
        return items.isEmpty();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public int getTotalCount() {
        return items.size();
    }

    public boolean hasSelected(MediaItem.Filter filter) {
        for (MediaItem item : selectedItems.values()) {
            if (filter.matches(item)) {
                return true;
            }
        }
        return false;
    }

    public List<MediaItem> getSelectedItems(MediaItem.Filter filter) {
        final List<MediaItem> result = new ArrayList<>();
        for (MediaItem item : selectedItems.values()) {
            if (filter.matches(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public long[] getItemIds() {
        // Ids of all loaded items in grid order, not only the selected ones.
        final long[] ids = new long[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getId();
        }
        return ids;
    }

    public List<Long> getSelectedIds() {
        // A copy, so callers may change it without touching the selection.
        return new ArrayList<>(selectedItems.keySet());
    }

    public void setSelectionMode(boolean selecting) {
        // Does nothing when the mode is unchanged, so repeated clear-selection broadcasts do not
        // rebind the grid.
        if (multiSelectionMode == selecting) {
            return;
        }
        multiSelectionMode = selecting;
        // Leaving the mode empties the selection; entering it keeps what is already selected.
        if (!selecting) {
            selectedItems.clear();
        }
        // Full rebind, since each bound cell reads its selected state from selectedItems.
        adapter.notifyDataSetChanged();
        refreshViews();
    }

    public void setItemSelected(int position, MediaItem item, boolean selected) {
        if (selected) {
            selectedItems.put(item.getId(), item);
        } else {
            selectedItems.remove(item.getId());
        }
        // Looked up by stable id, so only a cell currently laid out is touched; an item off screen
        // gets its state when it is next bound.
        final RecyclerView.ViewHolder holder = mediaGrid.findViewHolderForItemId(item.getStableId());
        // A press animates the mark in; one taken off goes at once.
        if (!selected && holder instanceof CellHolder) {
            ((CellHolder) holder).getView().getViewState().selectionProgress = 0f;
            ((CellHolder) holder).getView().getViewState().dimAmount = 0f;
            holder.itemView.invalidate();
        }
        refreshViews();
    }

    public boolean toggleSelection(int position, MediaItem item) {
        // The new state is the opposite of current membership; toggling off the last selected item
        // calls onSelectionCleared with its position.
        final boolean selected = !selectedItems.containsKey(item.getId());
        setItemSelected(position, item, selected);
        if (!selected && selectedItems.isEmpty()) {
            onSelectionCleared(position);
        }
        return selected;
    }

    public void clearSelectedItems() {
        // Unlike setSelectionMode(false), this empties the selection but leaves the mode flag,
        // toolbar and menu as they are.
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    public void onSelectionToggled(MediaItem item) {
        // Always animates the mark in, whatever the item's current state.
        animateSelection(item, 0, 0, true, false);
    }

    public void animateSelection(MediaItem item, float x, float y, boolean selected, boolean first) {
        final RecyclerView.ViewHolder holder = mediaGrid.findViewHolderForItemId(item.getStableId());
        if (holder instanceof CellHolder) {
            if (selected) {
                ((CellHolder) holder).getView().getAnimator().showSelection();
            } else {
                ((CellHolder) holder).getView().getAnimator().hideSelection();
            }
        }
    }

    @Override
    public void onBroadcastReceived(String action, Bundle extras) {
        // The clear-selection broadcast leaves selection mode, which also empties the selection.
        if (HomePresenter.ACTION_CLEAR_SELECTION.equals(action)) {
            setSelectionMode(false);
        }
    }

    @Override
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    public boolean onBackPressed() {
        // onBackPressed and onNavigateBack both fall back to the superclass's back handling, and
        // subclasses can override either one separately.
        return super.handleBackPressed();
    }

    public boolean onNavigateBack() {
        return super.handleBackPressed();
    }

    // Host, views and scrolling

    public SidebarActivity getHomeActivity() {
        // getActivity returns null when detached, and a host that is not a SidebarActivity makes
        // the cast throw.
        return (SidebarActivity) getActivity();
    }

    public MediaGrid getMediaGrid() {
        return mediaGrid;
    }

    public MediaGrid getScrollView() {
        return mediaGrid;
    }

    public HomeToolbar getToolbar() {
        return toolbar;
    }

    public MenuAdapter getMenuAdapter() {
        return menuAdapter;
    }

    public MediaTipsController getTips() {
        return new MediaTipsController(requireContext());
    }

    public void postWhenReady(Runnable action) {
        // Posts to the next view frame when resumed with a view; otherwise waits in readyActions
        // for onResume.
        if (isResumed() && getView() != null) {
            getView().post(action);
        } else {
            readyActions.add(action);
        }
    }

    public void onMenuScrolledToStart() {
        if (getTips().isUploadTipEnabled()) {
            resetMenuScroll();
        }
    }

    public int getToolbarColor() {
        // Height is at least 1, so a toolbar not yet measured cannot cause a division by zero.
        final int height = Math.max(1, toolbar.getHeight());
        // Alpha reaches full at the toolbar's height: a 60-pixel toolbar at offset 30 gives 127,
        // so the color is 0x7F000000, half-transparent black.
        final int alpha = Math.min(255, 255 * mediaGrid.computeVerticalScrollOffset() / height);
        return alpha << 24;
    }

    /**
     * This base uses only color; dx, dy, offset and extent are there for overriding subclasses.
     */
    public void onScrolled(int dx, int dy, int color, int offset, int extent) {
        toolbar.setBackgroundColor(color);
    }

    // Cells

    public final class CellFactory implements ViewHolderFactory {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            final MediaItemView view = new MediaItemView(parent.getContext());
            // Each cell is as tall as one column is wide, so cells are square; the parent's width
            // is read when the holder is created.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getWidth() / MediaGrid.COLUMNS));
            view.addOverlay(new DurationOverlayRenderer(overlayHost));
            final CellHolder holder = new CellHolder(view);
            // Returning false lets the touch go on to click and long-click handling; the listener
            // only records the press point.
            view.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    holder.touchX = event.getX();
                    holder.touchY = event.getY();
                }
                return false;
            });
            // holder.item is read at click time, so a recycled holder reports the item it is bound
            // to now.
            view.setOnClickListener(v -> onItemSelected(holder.item));
            view.setOnLongClickListener(v -> {
                onItemPress(holder.item, holder.touchX, holder.touchY);
                // Returning true consumes the long click, so no click follows it.
                return true;
            });
            return holder;
        }

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, ListEntry entry) {
            final CellHolder holder = (CellHolder) viewHolder;
            final MediaItem item = (MediaItem) ((MediaEntry) entry).getRecord();
            holder.item = item;
            // Type 2 marks a video and also picks the video thumbnail path below; every other item
            // is type 1.
            final int type = item.getMediaType() == MediaItemsLoader.MEDIA_TYPE_VIDEO ? 2 : 1;
            // The first bind has no bitmap; the decoded one arrives later.
            holder.getView().bind(item, type, null, selectedItems.containsKey(item.getId()));
            final String path = item.getString(MediaItemFields.PATH);
            // An item without a path keeps the bind that has no bitmap.
            if (path == null) {
                return;
            }
            // Target size is one column's width and at least 1, so the sample-size division cannot
            // divide by zero.
            final int size = Math.max(1, mediaGrid.getWidth() / MediaGrid.COLUMNS);
            // A null bitmap completes the Maybe empty, so the cell keeps its first bind.
            thumbnails.add(Maybe.fromCallable(() -> decodeThumbnail(path, type == 2, size))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> {
                        // The holder may have been rebound while decoding ran; the identity check
                        // keeps a late bitmap off another item's cell.
                        if (holder.item == item) {
                            holder.getView().bind(item, type, bitmap, selectedItems.containsKey(item.getId()));
                        }
                    }, error -> android.util.Log.w("MediaGrid", error)));
        }
    }

    public static Bitmap decodeThumbnail(String path, boolean video, int size) {
        Bitmap bitmap;
        if (video) {
            // Videos use the mini thumbnail kind, so the requested size does not apply to them.
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the dimensions without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Sample size is the shorter side divided by the target: a 4000x3000 photo at size 360
            // gives 3000/360 = 8, decoding at 500x375. An unreadable file reports -1 sides, giving
            // 1, and the second decode returns null.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    public final class PromoFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            final View view = inflater.inflate(R.layout.home_promo, parent, false);
            view.setOnClickListener(v -> startActivity(new Intent().setClassName(requireContext(),
                    "com.brirotix.login.LoginActivity")));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, ListEntry entry) {
            holder.itemView.setId(R.id.home_promo);
        }
    }
}
