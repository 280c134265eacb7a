package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A group of viewer pages: the items of one folder or stack, under a title. */
public class ItemGroup {

    public final String title;

    public final Long folderId;

    public final boolean stack;

    public final List<MediaViewerItem> items = new ArrayList<>();

    public int itemCount;

    public ItemGroup(String title, Long folderId, boolean stack) {
        this.title = title;
        this.folderId = folderId;
        this.stack = stack;
    }

    public String getTitle() {
        return title;
    }

    public List<MediaViewerItem> getItems() {
        return items;
    }

    public FolderInfo folder;

    public FolderInfo getFolder() {
        return folder;
    }
}
