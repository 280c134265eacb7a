/*
 * Queries the given ids while skipping deleted items, lets the base loader build its groups, then
 * reorders each group's items by their position in ids.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;


/** Loads the given media items for the viewer, in the order of the ids; deleted items drop out. */
public class ItemIdsLoader extends BaseItemLoader {

    public final long[] ids;

    public ItemIdsLoader(Context context, long[] ids) {
        super(context, Long.MIN_VALUE);
        this.ids = ids;
    }

    @Override
    public Cursor createCursor() {
        // Each id gets one placeholder: ids {5, 9} give IN (?,?) with the args "5" and "9".
        String[] args = new String[ids.length];
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
            in.append(i == 0 ? "?" : ",?");
        }
        return new Query()
                .where(MediaItemFields.ID.name + " IN (" + in + ")", args)
                .whereIntExclude(MediaItemFields.STATE.name, MediaItemFields.STATE_DELETED)
                .query(getContext(), MediaContract.Items.CONTENT_URI, MediaItem.PROJECTION);
    }

    @Override
    public MediaViewerData loadInBackground(MediaViewerData oldData, int direction) {
        MediaViewerData data = super.loadInBackground(oldData, direction);
        for (ItemGroup group : data.groups) {
            // indexOf scans ids, so each comparison is linear in their count. An id not in the
            // array sorts last, and since List.sort is stable, such items keep their loaded order.
            group.items.sort((a, b) -> Integer.compare(indexOf(a.getId()), indexOf(b.getId())));
        }
        return data;
    }

    private int indexOf(long id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return ids.length;
    }
}
