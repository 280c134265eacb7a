/*
 * Pairs a media item with the group it is shown in, as one page of the viewer. The id and the name
 * come from the media item, and commentCount is a public field that callers set.
 */
package unnamed;

/** One page of the viewer: a media item in its group. */
public class MediaViewerItem {

    public final ItemGroup group;

    public final MediaItem mediaItem;

    public int commentCount;

    public MediaViewerItem(ItemGroup group, MediaItem mediaItem) {
        this.group = group;
        this.mediaItem = mediaItem;
    }

    public long getId() {
        return mediaItem.getId();
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public ItemGroup getGroup() {
        return group;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getName() {
        String name = mediaItem.getDisplayName();
        // A missing display name becomes an empty string, so callers never get null here.
        return name != null ? name : "";
    }
}
