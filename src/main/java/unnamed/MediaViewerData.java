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
}
