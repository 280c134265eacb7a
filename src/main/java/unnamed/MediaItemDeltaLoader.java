/*
 * Applies a batch of cloud media changes keyed by file id. The constructor turns the delta
 * response into a file-id map, and buildSelection matches those keys against local rows by
 * FILE_ID. apply runs the base apply and notifies CLOUD_ITEMS if onItemInserted was called.
 * Finally it runs DeltaApplier over the changes and the existing rows.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaItemDeltaLoader extends DeltaLoader<CloudMediaItem> {

    /**
     * Set by onItemInserted and never cleared in this class.
     */
    public boolean pendingReset;

    public MediaItemDeltaLoader(DeltaResponse delta) {
        super(toFileIdMap(delta));
    }

    /**
     * A null response, a null list or an empty list gives an empty map. Null entries are skipped,
     * and a later entry with the same fileId replaces an earlier one.
     */
    public static Map<Long, CloudMediaItem> toFileIdMap(DeltaResponse delta) {
        List<DeltaResponse.Entry> changes = delta != null ?
                delta.delta : null;
        int len = changes != null ? changes.size() : 0;
        HashMap<Long, CloudMediaItem> out = new HashMap<>(len);

        if (len == 0) {
            return out;
        }

        for (DeltaResponse.Entry change : changes) {
            if (change == null) {
                continue;
            }

            out.put(change.fileId, change.mediaItem);
        }

        return out;
    }

    @Override
    public void apply(SQLiteDatabase db, ContentNotifier resolver) {
        super.apply(db, resolver);

        if (pendingReset) {
            resolver.notifyChange(AppUris.CLOUD_ITEMS);
        }

        new DeltaApplier(getChanges(), getExisting()).apply(db, resolver);
    }

    @Override
    public SqlExpression buildSelection() {
        return LocalMediaTable.FILE_ID.in(getKeys());
    }

    @Override
    public Long getKey(DeltaItem mediaItem) {
        return mediaItem.getId();
    }

    @Override
    public ItemWriter<CloudMediaItem> createWriter(ContentNotifier resolver) {
        return new CloudItemWriter(resolver, false);
    }

    @Override
    public void onItemUpdated(long oldState, long newState) {
        // Only the old state is passed to markUpdated; newState is ignored.
        markUpdated(oldState);
    }

    @Override
    public void onItemInserted(long state) {
        pendingReset = true;
    }
}
