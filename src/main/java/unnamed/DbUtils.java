/*
 * SQLite helpers that test for a table, add missing columns and close resources quietly.
 */
package unnamed;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class DbUtils {

    public static boolean tableExists(SQLiteDatabase db, String table) {
        // Counts only sqlite_master rows of type table, so views and indexes with that name don't
        // count.
        return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] {table}) > 0;
    }

    public static void ensureColumns(SQLiteDatabase db, String table, String... specs) {
        Set<String> present = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + DatabaseUtils.sqlEscapeString(table) + ")", null)) {
            while (cursor.moveToNext()) {
                present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        for (String spec : specs) {
            // Each spec must put its column name in single quotes: for "'flags' INTEGER" the name
            // is flags, taken from between the first two quotes.
            String name = spec.substring(spec.indexOf('\'') + 1, spec.indexOf('\'', spec.indexOf('\'') + 1));
            if (!present.contains(name)) {
                db.execSQL("ALTER TABLE " + DatabaseUtils.sqlEscapeString(table) + " ADD COLUMN " + spec);
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Close failures are logged, never thrown.
            Logger.warn("DbUtils", "close failed", ignored);
        }
    }
}
