package unnamed;

/** What the carousel shows: the viewer's list and the page on screen. */
public final class MediaListState {

    public final MediaViewerData list;
    public final MediaViewerItem page;

    public MediaListState(MediaViewerData list, MediaViewerItem page) {
        this.list = list;
        this.page = page;
    }
}
