/*
 * Declares the mi_drives table's columns as static Option fields registered on one Table.Builder.
 * Static fields initialize in textual order, so TABLE must come first and SCHEMA, built after
 * every column, must come last. A column declared below SCHEMA would reach the builder only after
 * the build. columns() and projection() both expose that one built Table, as an array or as is.
 */
package unnamed;

/** The mi_drives table: shared drives, listed beside collections. FLAGS: 1024 shown, 4096 hidden. */
public final class ItemColumns {

    public static final Table.Builder TABLE = new Table.Builder("mi_drives");

    public static final Option ID = TABLE.idColumn("mi_drive_id");
    public static final Option CLOUD_ID = TABLE.longColumn("mi_drive_cloud_id");
    public static final Option LOCAL_ID = TABLE.longColumn("mi_drive_local_id");
    public static final Option REMOTE_ID = TABLE.longColumn("mi_drive_remote_id");
    public static final Option SHARED_ID = TABLE.longColumn("mi_drive_shared_id");
    public static final Option FLAGS = TABLE.intColumn("mi_drive_flags");
    public static final Option DESIRED_STATE = TABLE.intColumn("mi_drive_desired_state");
    public static final Option SYNC_INFO = TABLE.intColumn("mi_drive_sync_info");
    public static final Option CATEGORY = TABLE.intColumn("mi_drive_category");
    public static final Option TYPE = TABLE.intColumn("mi_drive_type");
    public static final Option PROGRESS = TABLE.intColumn("mi_drive_progress");
    public static final Option TOTAL = TABLE.intColumn("mi_drive_total");
    public static final Option STATE = TABLE.intColumn("mi_drive_state");
    public static final Option NAME = TABLE.textColumn("mi_drive_name");
    public static final Option ARRANGE_MODE = TABLE.intColumn("mi_drive_arrange_mode");

    public static final Table SCHEMA = TABLE.build();

    public static Option[] columns() {
        return SCHEMA.toArray();
    }

    public static Table projection() {
        return SCHEMA;
    }
}
