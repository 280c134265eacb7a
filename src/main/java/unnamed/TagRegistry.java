/*
 * Finds a tag's id in the user database by name. A leading '#' is removed, names match
 * case-insensitively, and only rows whose state has bit 1 set count. The result is null when
 * nothing matches, or the id of the first row returned.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brirotix.app.App;

/** The shown tags of the app (the tags table), found by a hashtag's name. */
public final class TagRegistry {

    private static final TagRegistry INSTANCE = new TagRegistry();

    public static TagRegistry getInstance() {
        return INSTANCE;
    }

    public Long findTagId(String hashTag) {
        // "#Cats" and "cats" both search for cats, and only one leading '#' is removed.
        String name = hashTag.startsWith("#") ? hashTag.substring(1) : hashTag;
        SQLiteDatabase db = DatabaseManager.getInstance(App.getInstance()).getUserDatabase();
        try (Cursor cursor = db.query(TagsTable.SCHEMA.name, new String[] {TagsTable.ID.name},
                TagsTable.NAME.name + " = ? COLLATE NOCASE AND (" + TagsTable.STATE.name + " & 1) != 0",
                new String[] {name}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }
}
