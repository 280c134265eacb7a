/*
 * Declares the columns of two tables with Table.Builder and builds each schema once its columns
 * are declared. Static fields initialize top to bottom, so every column Option is created before
 * its table's build call. The state constants are bit flags tested with & against the state
 * column, as the folder fragment does.
 */
package unnamed;

/** The device_folders table (folders with media) and local_folders (every local item's folder). */
public final class DeviceFolderTable {

    public static final Table.Builder TABLE = new Table.Builder("device_folders");

    public static final Option ID = TABLE.idColumn("device_folder_id");
    public static final Option STATE = TABLE.intColumn("device_folder_state");
    /**
     * The two flags are distinct bits and can be set together: 0x60 means sync enabled and hidden.
     */
    public static final int STATE_SYNC_ENABLED = 0x20;
    public static final int STATE_HIDDEN = 0x40;
    public static final Option LOCAL_FOLDER_ID = TABLE.longColumn("device_folder_local_folder_id");
    public static final Option LOCAL_PATH = TABLE.textColumn("device_folder_local_path");
    public static final Option NAME = TABLE.textColumn("device_folder_name");

    public static final Table SCHEMA = TABLE.build();

    public static final Table.Builder LOCAL_FOLDERS = new Table.Builder("local_folders");

    public static final Option LOCAL_FOLDERS_ID = LOCAL_FOLDERS.idColumn("local_folder_id");
    public static final Option LOCAL_FOLDERS_PATH = LOCAL_FOLDERS.textColumn("local_folder_local_path");
    public static final Option LOCAL_FOLDERS_NAME = LOCAL_FOLDERS.textColumn("local_folder_name");

    public static final Table LOCAL_FOLDERS_SCHEMA = LOCAL_FOLDERS.build();
}
