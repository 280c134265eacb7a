package unnamed;

/**
 * An item of a drive: its row and its media item (null while the item is not loaded), with the
 * media item's file name and path, and the page it is on (Long.MIN_VALUE: none).
 */
public final class DriveItem {

    public final long id;
    public final long driveId;
    public final Long mediaItemId;
    public String fileName;
    public String path;
    public long pageId = Long.MIN_VALUE;

    public DriveItem(long id, long driveId, Long mediaItemId) {
        this.id = id;
        this.driveId = driveId;
        this.mediaItemId = mediaItemId;
    }

    public long getId() {
        return id;
    }

    /** The media item the drive item shows; null while it is not loaded. */
    public Long getContent() {
        return mediaItemId;
    }
}
