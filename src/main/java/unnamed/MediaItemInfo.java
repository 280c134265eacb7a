/*
 * A read-only view of one media_items row, with one getter for each stored value. Location, size
 * and parent come back boxed (Double, Long), so they can be null, while the other getters return
 * primitives.
 */
package unnamed;

/** The values of a media item, as the media_items table holds them. */
public interface MediaItemInfo {
    int getRotation();

    /**
     * Boxed, like getLongitude, so a caller must check for null before unboxing.
     */
    Double getLatitude();

    Double getLongitude();

    String getMimeType();

    String getDisplayName();

    int getOrientation();

    long getDateAdded();

    long getDateModified();

    long getDateTaken();

    int getMediaType();

    boolean isMarked();

    /**
     * Boxed, like getParentId, so unboxing a null value throws NullPointerException.
     */
    Long getSize();

    int getSource();

    int getOwnerType();

    Long getParentId();

    long getCreatedAt();

    long getDuration();

    String getFileName();

    int getHeight();

    int getWidth();

    long getId();

    int getState();

    boolean isHidden();

    boolean isSynced();

    int getFlags();

    long getLastModified();

    long getDeletionTime();

    String getChecksum();

    String getOwnerName();
}
