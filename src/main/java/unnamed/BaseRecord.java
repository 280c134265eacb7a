/*
 * Holds one row's values in an Object array that lines up with a projection of Option columns,
 * using all columns when the projection is null or empty. readFrom fills the array from a cursor
 * by position, so the cursor must be queried with getProjection's names in the same order. The
 * typed getters find a column by identity and convert numbers or strings, while put rejects
 * columns outside the projection. toContentValues writes every projected value through RowValues.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/** The values of one row over a table's columns. */
public abstract class BaseRecord<T> {

    public final Option[] columns;
    public final Option[] projection;
    public final Object[] values;

    public BaseRecord(Option[] columns, Option[] projection) {
        this.columns = columns;
        this.projection = projection == null || projection.length == 0 ? columns : projection;
        this.values = new Object[this.projection.length];
    }

    public Option[] getColumns() {
        return projection;
    }

    public Object[] getValues() {
        return values;
    }

    public String[] getProjection() {
        String[] names = new String[projection.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = projection[i].getName();
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    public T readFrom(Cursor cursor) {
        for (int i = 0; i < values.length; i++) {
            // Each value keeps the cursor's storage type: integers become Long, floats Double, and
            // null columns null.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: values[i] = cursor.getLong(i); break;
                case Cursor.FIELD_TYPE_FLOAT: values[i] = cursor.getDouble(i); break;
                case Cursor.FIELD_TYPE_STRING: values[i] = cursor.getString(i); break;
                case Cursor.FIELD_TYPE_BLOB: values[i] = cursor.getBlob(i); break;
                default: values[i] = null;
            }
        }
        // Returns this, cast to the subclass type, so calls such as new
        // MediaItem().readFrom(cursor) can be chained.
        return (T) this;
    }

    public final int indexOf(Option column) {
        for (int i = 0; i < projection.length; i++) {
            // Compares references, not names, so a different Option instance with an equal name is
            // not found.
            if (projection[i] == column) {
                return i;
            }
        }
        return -1;
    }

    public final Object get(Option column) {
        int index = indexOf(column);
        return index < 0 ? null : values[index];
    }

    public final int getInt(Option column) {
        Object value = get(column);
        // A missing or null value gives 0, and a String is parsed, so "42" gives 42 while a
        // non-numeric string throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : value instanceof String ? Integer.parseInt((String) value) : 0;
    }

    public final long getLong(Option column) {
        Long value = getLongOrNull(column);
        return value == null ? 0L : value;
    }

    public final Long getLongOrNull(Option column) {
        Object value = get(column);
        // Unlike getInt, a missing or null value gives null here, and getLong turns that null into
        // 0.
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value instanceof String ? Long.valueOf((String) value) : null;
    }

    public final Double getDouble(Option column) {
        Object value = get(column);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : value instanceof String ? Double.valueOf((String) value) : null;
    }

    public final String getString(Option column) {
        Object value = get(column);
        return value == null ? null : String.valueOf(value);
    }

    public final void put(Option column, Object value) {
        int index = indexOf(column);
        if (index < 0) {
            // Writing a column that is not in the projection fails here instead of being dropped.
            throw new IllegalArgumentException("column not in projection: " + column);
        }
        values[index] = value;
    }

    public final void putLong(Option column, long value) {
        put(column, value);
    }

    public final void putString(Option column, String value) {
        put(column, value);
    }

    public ContentValues toContentValues() {
        ContentValues out = new ContentValues();
        for (int i = 0; i < projection.length; i++) {
            RowValues.put(out, projection[i].name, values[i]);
        }
        return out;
    }
}
