package unnamed;

/**
 * Typed access to one row. Each getter reads its column by key, so the record must be built with
 * ItemColumns.columns().
 */
public final class RowRecord extends BaseRecord<RowRecord> implements RowData {
    public RowRecord(Option[] flags) {
        super(ItemColumns.columns(), flags);
    }

    @Override
    public long getId() {
        return getLong(ItemColumns.ID);
    }

    @Override
    public int getCategory() {
        return getInt(ItemColumns.CATEGORY);
    }

    @Override
    public int getType() {
        return getInt(ItemColumns.TYPE);
    }

    @Override
    public int getProgress() {
        return getInt(ItemColumns.PROGRESS);
    }

    @Override
    public int getTotal() {
        return getInt(ItemColumns.TOTAL);
    }

    @Override
    public int getState() {
        return getInt(ItemColumns.STATE);
    }

    @Override
    public String getName() {
        return getString(ItemColumns.NAME);
    }
}
