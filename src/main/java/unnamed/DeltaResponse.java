package unnamed;

import java.util.List;

/**
 * The cloud's answer to a delta request: the media items that changed since the cursor, by file
 * id (a null item was deleted in the cloud), and the cursor to ask from next time.
 */
public final class DeltaResponse {

    public List<Entry> delta;
    public int cursor;

    public static final class Entry {
        public long fileId;
        public CloudMediaItem mediaItem;
    }
}
