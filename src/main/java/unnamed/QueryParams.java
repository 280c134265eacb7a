/*
 * Maps one row of values onto ContentValues keyed by column name, reusing a single instance.
 */
package unnamed;

import android.content.ContentValues;

/** A record's values under their column names, refilled by apply. */
public final class QueryParams {

    public final Option[] columns;
    public final ContentValues values = new ContentValues();

    public QueryParams(Option[] columns) {
        this.columns = columns;
    }

    public QueryParams apply(Object[] rowValues) {
        // Cleared first so keys from the previous row do not remain. rowValues must line up with
        // columns by index and be at least as long. Each apply returns the same values object.
        values.clear();
        for (int i = 0; i < columns.length; i++) {
            RowValues.put(values, columns[i].name, rowValues[i]);
        }
        return this;
    }

    public ContentValues getValues() {
        return values;
    }
}
