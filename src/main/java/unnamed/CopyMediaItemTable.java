/*
 * Schema of the copy_media_item table. Each static column field registers one column on TABLE,
 * including a foreign key to MediaItemFields.ID, and SCHEMA is then built from them.
 */
package unnamed;

public final class CopyMediaItemTable {

    public static final Table.Builder TABLE = new Table.Builder("copy_media_item");

    public static final Option ID = TABLE.idColumn("id");
    public static final Option SOURCE_PATH = TABLE.textColumn("source_path");
    public static final Option OUTPUT_PATH = TABLE.textColumn("output_path");
    public static final Option SOURCE_MEDIA_ITEM_ID = TABLE.intColumn("source_media_item_id");
    public static final Option DESTINATION_MEDIA_ITEM_ID = TABLE.longColumn("destination_media_item_id");
    public static final Option COLLECTION_ID = TABLE.foreignKey("collection_id", MediaItemFields.ID, ForeignKeyAction.SET_NULL);
    public static final Option FAVORITE = TABLE.intColumn("favorite");

    /**
     * Static initializers run top to bottom, so build() runs after every column above is
     * registered. A column declared below this line would be missing from SCHEMA.
     */
    public static final Table SCHEMA = TABLE.build();

    public static Table getSchema() {
        return SCHEMA;
    }
}
