/*
 * Static fields initialize in order, so the columns must come before SCHEMA, which builds from the
 * columns added so far.
 */
package unnamed;

public final class TagsTable {

    public static final Table.Builder TABLE = new Table.Builder("tags");

    public static final Option ID = TABLE.idColumn("tag_id");
    public static final Option NAME = TABLE.textColumn("tag_name");
    public static final Option STATE = TABLE.intColumn("tag_state");

    public static final Table SCHEMA = TABLE.build();
}
