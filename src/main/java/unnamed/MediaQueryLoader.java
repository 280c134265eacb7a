package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Loads one of the home lists for the viewer, newest first as the grids show them: mode 0 every
 * shown item, 1 photos, 2 videos, 3 favorites, 4 the items added since the FinishSignal's session
 * started. Modes 0 and 1 show one page per similar stack (the items of one group) unless the stack
 * is in openedStacks. In mode 3 the favorites once shown keep their page while the viewer runs,
 * so unfavoriting one does not move the pager; their ids are kept in cachedIds, and an id taken
 * out of it (MediaViewerActivity.removeItem) drops its page on the next load.
 */
public class MediaQueryLoader extends BaseItemLoader {

    public final int mode;

    public final HashSet<Long> openedStacks;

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
        Query query = new Query()
                .whereIntCompare(MediaItemFields.STATE.name, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN)
                .whereIntExclude(MediaItemFields.STATE.name, MediaItemFields.STATE_DELETED)
                .orderBy(MediaItemFields.DATE_TAKEN.name + " DESC, " + MediaItemFields.ID.name + " DESC");
        if (mode == 1 || mode == 2) {
            query.whereInt(MediaItemFields.MEDIA_TYPE.name, mode == 1
                    ? MediaItemsLoader.MEDIA_TYPE_IMAGE : MediaItemsLoader.MEDIA_TYPE_VIDEO);
        } else if (mode == 3) {
            StringBuilder kept = new StringBuilder();
            String[] args = new String[cachedIds != null ? cachedIds.size() : 0];
            int i = 0;
            for (Iterator<Long> it = cachedIds != null ? cachedIds.iterator() : null; it != null && it.hasNext(); i++) {
                args[i] = String.valueOf(it.next());
                kept.append(i == 0 ? "?" : ",?");
            }
            query.where("(" + MediaItemFields.MARKED.name + " != 0 OR " + MediaItemFields.ID.name
                    + " IN (" + kept + "))", args);
        } else if (mode == 4) {
            FinishSignal session = AppServices.from(getContext()).getSignals().get(FinishSignal.class);
            query.where(MediaItemFields.DATE_ADDED.name + " >= ?", String.valueOf(session.getStartTime()));
        }
        return query.query(getContext(), MediaContract.Items.CONTENT_URI, MediaItem.PROJECTION);
    }

    @Override
    public MediaViewerData loadInBackground(MediaViewerData oldData, int direction) {
        MediaViewerData data = super.loadInBackground(oldData, direction);
        HashSet<Long> stacks = new HashSet<>();
        for (ItemGroup group : data.groups) {
            for (Iterator<MediaViewerItem> it = group.items.iterator(); it.hasNext(); ) {
                MediaItem item = it.next().getMediaItem();
                Long stack = item.getGroupId();
                if ((mode == 0 || mode == 1) && stack != null
                        && (openedStacks == null || !openedStacks.contains(stack)) && !stacks.add(stack)) {
                    it.remove();
                } else if (mode == 3 && cachedIds != null) {
                    cachedIds.add(item.getId());
                }
            }
            group.itemCount = group.items.size();
        }
        return data;
    }
}
