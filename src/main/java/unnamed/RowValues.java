/*
 * Collects column values into a ContentValues through put, which converts each Java value to a
 * form that ContentValues stores.
 */
package unnamed;

import android.content.ContentValues;

/** Values of a row to write, by column. */
public final class RowValues {

    public final ContentValues values = new ContentValues();

    public RowValues put(Option column, Object value) {
        put(values, column.name, value);
        return this;
    }

    /**
     * Integer widens to long and Float to double, a Boolean becomes 1 or 0, and byte[] stays a
     * blob. null is stored as SQL null, and anything else is stored as its String.valueOf text.
     */
    public static void put(ContentValues out, String key, Object value) {
        if (value == null) {
            out.putNull(key);
        } else if (value instanceof Long || value instanceof Integer) {
            out.put(key, ((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            out.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            out.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof byte[]) {
            out.put(key, (byte[]) value);
        } else {
            out.put(key, String.valueOf(value));
        }
    }
}
