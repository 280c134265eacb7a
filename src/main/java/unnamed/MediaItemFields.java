/*
 * Declares the media_items table's typed columns by registering each one, in order, on a shared
 * Table.Builder, then freezes them into SCHEMA. Java runs static initializers in textual order, so
 * TABLE must come first, the column fields next and SCHEMA last. columns() and select() both work
 * from that frozen SCHEMA: the first returns its columns and the second starts a Query on its
 * table.
 */
package unnamed;

/** The media_items table; STATE bits: 2 loaded, 8 shown, 8192 being deleted (lists show 2 and 8 set). */
public final class MediaItemFields {

    /**
     * STATE is a bit set: a row with state 10 (2|8) counts as shown, and a row with 8202 (10|8192)
     * is left out of lists because the deleted bit is set.
     */
    public static final int STATE_LOADED = 2;
    public static final int STATE_SHOWN = 8;
    public static final int STATE_DELETED = 8192;

    /**
     * Must stay above every column field, because each column initializer calls TABLE and a field
     * placed above it would find it still null.
     */
    public static final Table.Builder TABLE = new Table.Builder("media_items");

    /**
     * MediaItemLoader keeps only rows where this column IS NOT NULL.
     */
    public static final Option ID = TABLE.idColumn("media_item_id");
    public static final Option STATE = TABLE.intColumn("state");
    public static final Option CLOUD_ID = TABLE.longColumn("media_item_cloud_id");
    public static final Option LOCAL_ITEM_ID = TABLE.longColumn("media_item_local_item_id");
    /**
     * MediaItemRecord reads this column at cursor index 0 and CLOUD_ID at index 1, so a query
     * feeding it must project them in that order.
     */
    public static final Option PATH = TABLE.textColumn("media_item_local_file_path");
    public static final Option MEDIA_TYPE = TABLE.intColumn("media_item_media_type");
    public static final Option MIME_TYPE = TABLE.textColumn("media_item_mime_type");
    public static final Option FILE_NAME = TABLE.textColumn("media_item_file_name");
    public static final Option DISPLAY_NAME = TABLE.textColumn("media_item_display_name");
    public static final Option SIZE = TABLE.longColumn("media_item_file_size");
    public static final Option WIDTH = TABLE.intColumn("media_item_width");
    public static final Option HEIGHT = TABLE.intColumn("media_item_height");
    public static final Option ROTATION = TABLE.intColumn("media_item_rotation");
    public static final Option ORIENTATION = TABLE.intColumn("media_item_orientation");
    public static final Option DURATION = TABLE.longColumn("media_item_duration");
    /**
     * Held in the column media_item_encoded_on; MediaItemsLoader sorts by it descending, with ID
     * descending breaking ties.
     */
    public static final Option DATE_TAKEN = TABLE.longColumn("media_item_encoded_on");
    public static final Option DATE_ADDED = TABLE.longColumn("media_item_date_added");
    public static final Option DATE_MODIFIED = TABLE.longColumn("media_item_date_modified");
    public static final Option CREATED_AT = TABLE.longColumn("media_item_created_at");
    public static final Option LAST_MODIFIED = TABLE.longColumn("media_item_last_modified");
    public static final Option DELETION_TIME = TABLE.longColumn("media_item_deletion_time");
    public static final Option LATITUDE = TABLE.realColumn("media_item_latitude");
    public static final Option LONGITUDE = TABLE.realColumn("media_item_longitude");
    /**
     * The favorites section keeps only rows where this value is non-zero.
     */
    public static final Option MARKED = TABLE.intColumn("media_item_favorite");
    public static final Option HIDDEN = TABLE.intColumn("media_item_hidden");
    public static final Option SYNCED = TABLE.intColumn("media_item_sync_enabled");
    public static final Option SOURCE = TABLE.intColumn("media_item_source");
    public static final Option OWNER_TYPE = TABLE.intColumn("media_item_owner_type");
    public static final Option OWNER_NAME = TABLE.textColumn("media_item_owner_name");
    public static final Option PARENT_ID = TABLE.longColumn("media_item_parent_id");
    public static final Option GROUP_ID = TABLE.longColumn("media_item_group_id");
    /**
     * May be null; MediaItemsLoader wraps it in COALESCE(..., 0) before masking it with a flag.
     */
    public static final Option FLAGS = TABLE.intColumn("media_item_flags");
    /**
     * MediaItemLoader replaces this column in its projection with the constant 2.
     */
    public static final Option KIND = TABLE.intColumn("media_item_kind");
    public static final Option CHECKSUM = TABLE.textColumn("media_item_checksum");
    public static final Option FOLDER_PATH = TABLE.textColumn("media_item_folder_path");
    public static final Option FOLDER_NAME = TABLE.textColumn("media_item_folder_name");
    public static final Option PARENT_PATH = TABLE.textColumn("media_item_parent_path");
    public static final Option CAPTION = TABLE.textColumn("media_item_caption");
    public static final Option MEDIA_STORE_ID = TABLE.longColumn("media_item_media_store_id");
    // Written by the sync and the legacy upgrade.
    public static final Option DESIRED_STATE = TABLE.intColumn("media_item_desired_state");
    public static final Option SYNC_INFO = TABLE.intColumn("media_item_sync_info");
    public static final Option IS_LOADED = TABLE.intColumn("media_item_is_loaded");
    public static final Option OWNER_ID = TABLE.longColumn("media_item_owner_id");
    public static final Option SYNC_FAVORITE = TABLE.intColumn("media_item_sync_favorite");
    public static final Option SLOWMO_START = TABLE.longColumn("media_item_slowmo_start");
    public static final Option SLOWMO_END = TABLE.longColumn("media_item_slowmo_end");
    public static final Option THUMBNAIL_MEDIUM_URL = TABLE.textColumn("media_item_thumbnail_medium_url");
    public static final Option THUMBNAIL_LARGE_URL = TABLE.textColumn("media_item_thumbnail_large_url");
    public static final Option THUMBNAIL_X_LARGE_URL = TABLE.textColumn("media_item_thumbnail_x_large_url");

    /**
     * Built after all the column fields above have registered, so any new column must be declared
     * above this line to be part of SCHEMA.
     */
    public static final Table SCHEMA = TABLE.build();

    /**
     * Returns the columns as SCHEMA.toArray() gives them.
     */
    public static Option[] columns() {
        return SCHEMA.toArray();
    }

    /**
     * Starts a Query on SCHEMA's table name, with no conditions added yet.
     */
    public static Query select() {
        return new Query(SCHEMA.name);
    }
}
