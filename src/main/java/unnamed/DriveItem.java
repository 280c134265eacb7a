package unnamed;

/**
 * An item of a drive: its row and its media item (null while the item is not loaded).
 */
public final class DriveItem {

    public final long id;
    public final long driveId;
    public final Long mediaItemId;

    public DriveItem(long id, long driveId, Long mediaItemId) {
        this.id = id;
        this.driveId = driveId;
        this.mediaItemId = mediaItemId;
    }
}
