/*
 * Writes a delta's non-null changes into the local tables through a subclass-made ItemWriter.
 * apply first loads the rows matching buildSelection into existing, keyed by getKey. For each
 * change it then either updates the matching row or inserts a new one, reporting through
 * onItemUpdated or onItemInserted. Null changes are skipped. existing stays filled after apply, so
 * getExisting is only meaningful after apply has run.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Applies a delta of changed items to the local tables; null (deleted) items are for a DeltaApplier. */
public abstract class DeltaLoader<T> {

    /**
     * Maps each key to its new value. A null value marks a deletion and is skipped here.
     */
    public final Map<Long, T> changes;
    /**
     * Filled by apply and never cleared, so a second apply adds to it.
     */
    public final Map<Long, DeltaItem> existing = new HashMap<>();

    public DeltaLoader(Map<Long, T> changes) {
        this.changes = changes;
    }

    public abstract SqlExpression buildSelection();

    public abstract Long getKey(DeltaItem item);

    public abstract ItemWriter<T> createWriter(ContentNotifier notifier);

    public abstract void onItemUpdated(long oldRow, long newRow);

    public abstract void onItemInserted(long row);

    public Map<Long, T> getChanges() {
        return changes;
    }

    public Map<Long, DeltaItem> getExisting() {
        return existing;
    }

    public Collection<Long> getKeys() {
        return changes.keySet();
    }

    /**
     * Removes every entry with this row id, scanning all values. It goes through Iterator.remove
     * so the loop does not throw ConcurrentModificationException.
     */
    public void markUpdated(long row) {
        for (Iterator<DeltaItem> i = existing.values().iterator(); i.hasNext(); ) {
            if (i.next().rowId == row) {
                i.remove();
            }
        }
    }

    public void apply(SQLiteDatabase db, ContentNotifier notifier) {
        ItemWriter<T> writer = createWriter(notifier);
        for (DeltaItem item : writer.findExisting(db, buildSelection())) {
            // If two rows give the same key, the later one overwrites the earlier.
            existing.put(getKey(item), item);
        }
        for (Map.Entry<Long, T> change : changes.entrySet()) {
            if (change.getValue() == null) {
                continue;
            }
            DeltaItem item = existing.get(change.getKey());
            if (item != null) {
                // The old row id and the row id returned by update are both reported, since the
                // writer may return a different row.
                onItemUpdated(item.rowId, writer.update(db, item, change.getValue()));
            } else {
                onItemInserted(writer.insert(db, change.getKey(), change.getValue()));
            }
        }
    }
}
