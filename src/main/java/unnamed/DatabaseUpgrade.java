package unnamed;

import android.database.sqlite.SQLiteDatabase;

/** The step that brings a database from one version to the next. */
public interface DatabaseUpgrade {
    void upgrade(SQLiteDatabase db);
}
