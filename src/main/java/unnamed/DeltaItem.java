package unnamed;

/** A local row a delta entry may change: its file id (getId), its local_items row and its media item. */
public final class DeltaItem {

    public final long fileId;
    public final long rowId;
    public final Long mediaItemId;
    public final String path;

    public DeltaItem(long fileId, long rowId, Long mediaItemId, String path) {
        this.fileId = fileId;
        this.rowId = rowId;
        this.mediaItemId = mediaItemId;
        this.path = path;
    }

    public long getId() {
        return fileId;
    }
}
