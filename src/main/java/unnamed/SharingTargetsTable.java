/*
 * Schema of the sharing_targets table: the three columns register on the builder in field order,
 * and SCHEMA is built after all of them.
 */
package unnamed;

public final class SharingTargetsTable {

    public static final Table.Builder TABLE = new Table.Builder("sharing_targets");

    public static final Option ID = TABLE.idColumn("id");
    public static final Option NAME = TABLE.textColumn("name");
    public static final Option LAST_ACCESS = TABLE.longColumn("last_access");

    public static final Table SCHEMA = TABLE.build();

    public static Table getSchema() {
        return SCHEMA;
    }
}
