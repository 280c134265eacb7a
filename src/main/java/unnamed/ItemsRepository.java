package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/** The items of a container, read from the user's database. */
public interface ItemsRepository<T> {
    List<T> getItems(SQLiteDatabase db, long parentId);
}
