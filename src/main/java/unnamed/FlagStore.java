/*
 * Keeps one row per numeric flag in the flags table, with the id as INTEGER PRIMARY KEY and the
 * value as 0 or 1. isSet reads a flag with a fallback, and set inserts or replaces it.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Boolean flags of the user, by number, in the flags table. */
public final class FlagStore {

    /**
     * The column calls below must run before build(); static fields initialize in declaration
     * order, so SCHEMA is built last.
     */
    public static final Table.Builder TABLE = new Table.Builder("flags");

    public static final Option ID = TABLE.column("flag_id", "INTEGER PRIMARY KEY");
    public static final Option VALUE = TABLE.intColumn("flag_value");

    public static final Table SCHEMA = TABLE.build();

    public static boolean isSet(SQLiteDatabase db, long flag, boolean defaultValue) {
        try (Cursor cursor = db.query(SCHEMA.name, new String[] {VALUE.name}, ID.name + "=?",
                new String[] {String.valueOf(flag)}, null, null, null)) {
            // A missing row returns defaultValue; any non-zero stored value reads as true.
            return cursor.moveToNext() ? cursor.getInt(0) != 0 : defaultValue;
        }
    }

    public static void set(SQLiteDatabase db, long flag, boolean value) {
        ContentValues values = new ContentValues();
        values.put(ID.name, flag);
        values.put(VALUE.name, value ? 1 : 0);
        // CONFLICT_REPLACE turns setting the same flag again into a replacement rather than a
        // primary-key error.
        db.insertWithOnConflict(SCHEMA.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
