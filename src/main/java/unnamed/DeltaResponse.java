package unnamed;

import java.util.List;

/** The cloud's answer to a delta request: changed items by file id (null: deleted) and the next cursor. */
public final class DeltaResponse {

    public List<Entry> delta;
    public int cursor;

    public static final class Entry {
        public long fileId;
        public CloudMediaItem mediaItem;
    }
}
