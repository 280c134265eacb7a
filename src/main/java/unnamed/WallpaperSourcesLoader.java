/*
 * Loads collection and item data in the background through the androidx loader framework, and
 * reloads it when the collections or items tables change or the shared state monitor reports a
 * change. load either runs every query again or copies the previous lists. The lists hold
 * collection ids, item ids, and a combined list of collections with at least one kind-1 item plus
 * item rows turned into collections, sorted by name with a locale collator. prepareResult stamps
 * the monitor's current state on each result. The monitor is subscribed in onStartLoading and
 * unsubscribed in onStopLoading.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.brirotix.gallery.R;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class WallpaperSourcesLoader extends BaseDataLoader<WallpaperSources> implements StateListener {

    public static final SqlExpression imageQueryFilter = CollectionColumns.FLAGS.maskEquals(128, 0);

    /**
     * An item passes if any one of its local, remote, shared or cloud ids is non-zero.
     */
    public static final SqlExpression mediaOwnerFilter =
            ItemColumns.LOCAL_ID.notEqualTo(0L)
                 .or(ItemColumns.REMOTE_ID.notEqualTo(0L))
                 .or(ItemColumns.SHARED_ID.notEqualTo(0L))
                 .or(ItemColumns.CLOUD_ID.notEqualTo(0L));

    /**
     * Adds a check that flag bit 4096 is clear on top of the owner filter.
     */
    public static final SqlExpression sharedItemsFilter = ItemColumns.FLAGS.maskEquals(4096, 0)
            .and(mediaOwnerFilter);

    public final StateMonitor contentObserver = StateMonitor.getInstance();

    public WallpaperSourcesLoader(Context context) {
        super(context);
        // Watching both tables lets onUriChanged reload when either of them changes.
        observeUri(CollectionsTable.URI);
        observeUri(MediaTables.ITEMS.uri);
    }

    public static void initLoader(
            final Context context,
            LoaderManager loaderManager,
            final SourcesCallback<MediaCollection> callback) {
        // The manager calls onCreateLoader only when it has no loader with this id yet.
        loaderManager.initLoader(R.id.loader_wallpaper_sources_collections, null,
                new LoaderManager.LoaderCallbacks<WallpaperSources>() {

                    @Override
                    public Loader<WallpaperSources> onCreateLoader(int id, Bundle args) {
                        return new WallpaperSourcesLoader(context);
                    }

                    @Override
                    public void onLoadFinished(Loader<WallpaperSources> loader, WallpaperSources result) {
                        callback.onLoaded(result);
                    }

                    @Override
                    public void onLoaderReset(Loader<WallpaperSources> loader) {
                    }
                });
    }

    @Override
    public void onStateChanged() {
        // Reason 2 has the low bit clear, so when a previous result exists load copies the old
        // lists and only the state from prepareResult is new; reason 1 in onUriChanged runs the
        // queries again.
        reload(2);
    }

    @Override
    public void onUriChanged(Uri uri) {
        super.onUriChanged(uri);
        if (CollectionsTable.matches(uri) || MediaTables.ITEMS.matches(uri)) {
            reload(1);
        }else {
            super.onUriChanged(uri);
        }
    }

    public final List<Long> queryMediaIds(SqlExpression filter) {
        return new Query(getContext(), CollectionsTable.URI)
                .where(filter)
                .selectLongs(CollectionColumns.ID);
    }

    public final List<Long> queryVideoIds(SqlExpression filter) {
        return new Query(getContext(), MediaTables.ITEMS.uri)
                .where(filter)
                .selectLongs(ItemColumns.ID);
    }

    /**
     * Counts the items of each of the given collections, keyed by collection id.
     */
    public final LongSparseArray<Integer> queryCountsById(Collection<Long> ids) {
        // Counts kind-1 items per collection by grouping on the collection id; collections with no
        // such items get no entry in the array.
        return new Query(getContext(), CollectionItemsTable.URI)
                .where(MediaItemFields.KIND.equalTo(1L).and(CollectionItemColumns.COLLECTION_ID.in(ids)))
                .groupBy(CollectionItemColumns.COLLECTION_ID)
                .select(CollectionItemColumns.COLLECTION_ID, SqlExpression.count())
                .fold(new LongSparseArray<>(), (sparse, query) ->
                        sparse.put(query.getLong(0), query.getInt(1)))
                .get();
    }

    public final List<MediaCollection> queryVideoItems(SqlExpression filter) {
        return new Query(getContext(), MediaTables.ITEMS.uri)
                .where(filter.and(ItemColumns.REMOTE_ID.greaterThan(0L)
                        .and(ItemColumns.FLAGS.hasFlag(1024)
                                .or(ItemColumns.FLAGS.lacksFlag(4096)))))
                .readAs(new RowRecord(ItemColumns.projection().toArray()))
                .map(MediaCollection::fromItemRow)
                .toList()
                .get();
    }

    public final List<MediaCollection> queryNonEmptyItems() {
        // Reads collections that have flag bit 32 set or bit 128 clear, keyed by id so their
        // counts can be looked up.
        Map<Long, MediaCollection> items = new Query(getContext(), CollectionsTable.URI)
                .where(CollectionColumns.FLAGS.hasFlag(32)
                        .or(CollectionColumns.FLAGS.lacksFlag(128)))
                .readAs(new CollectionRowRecord(CollectionColumns.projection().toArray()))
                .map(MediaCollection::fromCollectionRow)
                .toMapBy(MediaCollection::getId)
                .get();

        LongSparseArray<Integer> counts = queryCountsById(items.keySet());

        return Sequence.of(items.values())
                .filter(i -> {
                    Integer count = counts.get(i.getId());
                    return count != null && count != 0;
                })
                .toList()
                .get();
    }

    @Override
    public WallpaperSources load(WallpaperSources previous, int changeReason) {
        WallpaperSources data = new WallpaperSources(getContext());
        // Bit 1 of the change reason forces a fresh query.
        if (previous == null || (changeReason & 1) != 0) {
            data.collectionIds = queryMediaIds(imageQueryFilter);
            data.itemIds = queryVideoIds(sharedItemsFilter);
            data.collections = queryNonEmptyItems();
            // Item-based entries are appended before sorting, so both kinds end up interleaved by
            // name.
            data.collections.addAll(queryVideoItems(mediaOwnerFilter));
            final Collator collator = Collator.getInstance(AppNameUtils.getLocale(getContext()));
            // The collator compares names by the app locale's rules rather than by raw character
            // codes.
            Collections.sort(data.collections, (o1, o2) -> collator.compare(o1.getName(), o2.getName()));
        } else {
             // Assigns the previous lists themselves, so the new result shares them with the old
             // one.
             data.collectionIds = previous.collectionIds;
             data.itemIds = previous.itemIds;
             data.collections = previous.collections;
        }
        return data;
    }

    @Override
    public void prepareResult(WallpaperSources data) {
        super.prepareResult(data);
        // Each prepared result takes the monitor's state at the moment it is prepared.
        data.state = contentObserver.getState();
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // Registration here is paired with removal in onStopLoading.
        contentObserver.addListener(this);
        contentObserver.startMonitoring(this);
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        contentObserver.removeListener(this);
        contentObserver.stopMonitoring(this);
    }

}
