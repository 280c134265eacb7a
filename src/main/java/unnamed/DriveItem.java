package unnamed;

/** An item of a drive: its row and its media item (null until loaded); page Long.MIN_VALUE: none. */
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

    public Long getMediaItemId() {
        return mediaItemId;
    }
}
