package unnamed;

/** The list entry of one media record; its id is the record's stable id. */
public final class MediaEntry implements ListEntry {
    public static final int VIEW_TYPE = 1;

    public final MediaRecord record;

    public MediaEntry(MediaRecord record) {
        this.record = record;
    }

    public MediaRecord getRecord() {
        return record;
    }

    @Override
    public long getId() {
        return record.getStableId();
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
