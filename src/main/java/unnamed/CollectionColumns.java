package unnamed;

/** Collections; FLAGS: 2 no cloud id yet, 4 deleting in the cloud, 8 removed, 32 shown when empty, 128 hidden. */
public final class CollectionColumns {

    public static final Table.Builder TABLE = new Table.Builder("collections");

    public static final Option ID = TABLE.idColumn("_id");
    public static final Option CLOUD_ID = TABLE.longColumn("cloud_id");
    public static final Option FLAGS = TABLE.intColumn("state");
    public static final Option NAME = TABLE.textColumn("name");

    public static final Table SCHEMA = TABLE.build();

    public static Table projection() {
        return SCHEMA;
    }
}
