package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/** Writes the items of a delta into the local tables. */
public interface ItemWriter<T> {
    List<DeltaItem> findExisting(SQLiteDatabase db, SqlExpression selection);

    long insert(SQLiteDatabase db, long key, T item);

    long update(SQLiteDatabase db, DeltaItem existing, T item);
}
