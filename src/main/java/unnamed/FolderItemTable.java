/*
 * Declares the device_folder_items schema. Each row links a device folder to a media item and a
 * local item, with a state and an added-on time.
 */
package unnamed;

/** The device_folder_items table: the media items of a device folder. */
public final class FolderItemTable {

    public static final Table.Builder TABLE = new Table.Builder("device_folder_items");

    /**
     * Columns register with TABLE in declaration order, and SCHEMA is built after all of them, so
     * any new column must be declared above SCHEMA.
     */
    public static final Option ID = TABLE.idColumn("device_folder_item_id");
    public static final Option FOLDER_ID = TABLE.longColumn("device_folder_item_device_folder_id");
    public static final Option MEDIA_ITEM_ID = TABLE.longColumn("device_folder_item_media_item_id");
    public static final Option LOCAL_ID = TABLE.longColumn("device_folder_item_local_item_id");
    public static final Option STATE = TABLE.intColumn("device_folder_item_state");
    public static final Option ADDED_ON = TABLE.longColumn("device_folder_item_added_on");

    public static final Table SCHEMA = TABLE.build();
}
