package unnamed;

/**
 * Typed access to one row. Each getter reads its column by key, so the record must be built with
 * RowTable.columns().
 */
public final class RowRecord extends BaseRecord<RowRecord> implements RowData {
    public RowRecord(Option[] flags) {
        super(RowTable.columns(), flags);
    }

    @Override
    public long getId() {
        return getLong(RowTable.ID);
    }

    @Override
    public int getCategory() {
        return getInt(RowTable.CATEGORY);
    }

    @Override
    public int getType() {
        return getInt(RowTable.TYPE);
    }

    @Override
    public int getProgress() {
        return getInt(RowTable.PROGRESS);
    }

    @Override
    public int getTotal() {
        return getInt(RowTable.TOTAL);
    }

    @Override
    public int getState() {
        return getInt(RowTable.STATE);
    }

    @Override
    public String getName() {
        return getString(RowTable.NAME);
    }
}
