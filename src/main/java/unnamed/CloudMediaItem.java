package unnamed;

/** A media item as the cloud holds it. */
public final class CloudMediaItem {
    public long id;
    public String name;
    public String mimeType;
    public int mediaType;
    public long size;
    public int width;
    public int height;
    public long takenAt;
    public int favorite;
}
