/*
 * Builds the viewer's item query from the mode, then trims the loaded groups. createCursor selects
 * rows that are loaded and shown but not deleted, newest first, and adds one filter for the mode.
 * loadInBackground keeps only the first item of each stack in modes 0 and 1. In mode 3 it records
 * every loaded id in cachedIds, so the next query still finds an item after it is unmarked. Both
 * sets are shared with the caller and may be null.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Loads a home list for the viewer: mode 0 all, 1 photos, 2 videos, 3 favorites, 4 since the FinishSignal's
 * start. Modes 0 and 1: one page per stack not in openedStacks. Mode 3 keeps a shown favorite's page
 * (cachedIds) until its id is taken out.
 */
public class MediaQueryLoader extends BaseItemLoader {

    public final int mode;

    /**
     * Stack ids whose items all stay; a null set means no stack is opened.
     */
    public final HashSet<Long> openedStacks;

    /**
     * Ids kept in favorites mode even once unmarked; each load in that mode adds to this set.
     */
    public final HashSet<Long> cachedIds;

    public MediaQueryLoader(Context context, int mode) {
        this(context, mode, null, null);
    }

    public MediaQueryLoader(Context context, int mode, HashSet<Long> openedStacks) {
        this(context, mode, openedStacks, null);
    }

    public MediaQueryLoader(Context context, int mode, HashSet<Long> openedStacks, HashSet<Long> cachedIds) {
        super(context, Long.MIN_VALUE);
        this.mode = mode;
        this.openedStacks = openedStacks;
        this.cachedIds = cachedIds;
    }

    @Override
    public Cursor createCursor() {
        // Ordered by date taken, then by id as a tie-breaker, so items with equal dates keep a
        // fixed order.
        Query query = new Query()
                .whereIntCompare(MediaItemFields.STATE.name, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN)
                .whereIntExclude(MediaItemFields.STATE.name, MediaItemFields.STATE_DELETED)
                .orderBy(MediaItemFields.DATE_TAKEN.name + " DESC, " + MediaItemFields.ID.name + " DESC");
        if (mode == 1 || mode == 2) {
            query.whereInt(MediaItemFields.MEDIA_TYPE.name, mode == 1
                    ? MediaItemsLoader.MEDIA_TYPE_IMAGE : MediaItemsLoader.MEDIA_TYPE_VIDEO);
        } else if (mode == 3) {
            // Builds one placeholder per cached id, so the ids go in as bound arguments: ids {5,
            // 8} give "?,?" with args "5" and "8".
            StringBuilder kept = new StringBuilder();
            String[] args = new String[cachedIds != null ? cachedIds.size() : 0];
            int i = 0;
            // i advances with the iterator, so args fills in iteration order with exactly one slot
            // per id.
            for (Iterator<Long> it = cachedIds != null ? cachedIds.iterator() : null; it != null && it.hasNext(); i++) {
                args[i] = String.valueOf(it.next());
                kept.append(i == 0 ? "?" : ",?");
            }
            query.where("(" + MediaItemFields.MARKED.name + " != 0 OR " + MediaItemFields.ID.name
                    + " IN (" + kept + "))", args);
        } else if (mode == 4) {
            // Mode 4 needs a FinishSignal registered with the app's signals; its start time is the
            // lower bound for DATE_ADDED.
            FinishSignal signal = AppServices.from(getContext()).getSignals().get(FinishSignal.class);
            query.where(MediaItemFields.DATE_ADDED.name + " >= ?", String.valueOf(signal.getStartTime()));
        }
        return query.query(getContext(), MediaContract.Items.CONTENT_URI, MediaItem.PROJECTION);
    }

    @Override
    public MediaViewerData loadInBackground(MediaViewerData oldData, int direction) {
        MediaViewerData data = super.loadInBackground(oldData, direction);
        // Stack ids seen so far across all groups, so each stack keeps only its first item in
        // query order, which is its newest.
        HashSet<Long> stacks = new HashSet<>();
        for (ItemGroup group : data.groups) {
            for (Iterator<MediaViewerItem> it = group.items.iterator(); it.hasNext(); ) {
                MediaItem item = it.next().getMediaItem();
                Long stack = item.getGroupId();
                // Set.add returns false for a stack already seen, so only repeats are removed; an
                // item with no stack, or in an opened stack, always stays.
                if ((mode == 0 || mode == 1) && stack != null
                        && (openedStacks == null || !openedStacks.contains(stack)) && !stacks.add(stack)) {
                    it.remove();
                } else if (mode == 3 && cachedIds != null) {
                    cachedIds.add(item.getId());
                }
            }
            // Keeps the group's count in step with its trimmed list.
            group.itemCount = group.items.size();
        }
        return data;
    }
}
