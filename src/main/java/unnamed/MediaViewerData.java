/*
 * Holds a viewer list as groups of items. Every lookup flattens the groups in order, so a flat
 * index runs through the first group's items and then the next group's. Counts are summed from the
 * lists on each call rather than cached, so they follow any change to a group's items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** What a viewer loader delivers: groups of items, the item to open on (Long.MIN_VALUE: none), state. */
public class MediaViewerData {

    public final int type;

    public final List<ItemGroup> groups = new ArrayList<>();

    public boolean finished;

    public boolean removed;

    public boolean delivered;

    public long initialItemId = Long.MIN_VALUE;

    public int viewMode = -1;

    public MediaViewerData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean hasContent() {
        return !isEmpty();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public boolean isComplete() {
        return finished;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public int getItemCount() {
        int count = 0;
        for (ItemGroup group : groups) {
            count += group.items.size();
        }
        return count;
    }

    /**
     * Linear search over every group; returns the first item with that id, or null.
     */
    public MediaViewerItem getItem(long id) {
        for (ItemGroup group : groups) {
            for (MediaViewerItem item : group.items) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    public MediaViewerItem createEntry(ItemGroup group, MediaItem mediaItem) {
        return new MediaViewerItem(group, mediaItem);
    }

    /**
     * A new list on each call, so changing it leaves the groups untouched.
     */
    public List<MediaViewerItem> getItems() {
        List<MediaViewerItem> items = new ArrayList<>();
        for (ItemGroup group : groups) {
            items.addAll(group.items);
        }
        return items;
    }

    /**
     * A null id gives null rather than a NullPointerException from unboxing.
     */
    public MediaViewerItem findPage(Long id) {
        return id != null ? getItem(id) : null;
    }

    public MediaViewerItem getEntry(Long parentId) {
        return findPage(parentId);
    }

    /**
     * Builds the flat list and scans it: groups of ids [3, 5] and [8] give 2 for id 8, and -1 when
     * the id is absent.
     */
    public int indexOf(long id) {
        List<MediaViewerItem> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getViewMode() {
        return viewMode;
    }

    public boolean isLocked() {
        return viewMode == 1;
    }

    /**
     * Folder data has exactly one group, and that group carries a folder id.
     */
    public boolean isFolder() {
        return groups.size() == 1 && groups.get(0).folderId != null;
    }
}
