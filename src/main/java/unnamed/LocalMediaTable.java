package unnamed;

import android.content.Context;

/** The local_items table: the device's media files by file id; PATH is empty for a file only in the cloud. */
public final class LocalMediaTable {

    public static final Table.Builder TABLE = new Table.Builder("local_items");

    public static final Option ID = TABLE.idColumn("local_item_id");
    public static final Option FILE_ID = TABLE.longColumn("local_item_local_id");
    public static final Option FOLDER_ID = TABLE.longColumn("local_item_local_folder_id");
    public static final Option PATH = TABLE.textColumn("local_item_file_path");

    public static final Table SCHEMA = TABLE.build();

    public static Query query(Context context) {
        return new Query(SCHEMA.name).on(DatabaseManager.getInstance(context).getUserDatabase());
    }
}
