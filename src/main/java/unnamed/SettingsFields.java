/*
 * Declares the settings columns through one Table.Builder and then builds the schema.
 */
package unnamed;

/** The settings table of the per-user database. */
public final class SettingsFields {

    public static final Table.Builder TABLE = new Table.Builder("settings");

    public static final Option ID = TABLE.idColumn("settings_id");
    public static final Option SYNC_ENABLED = TABLE.longColumn("settings_sync_enabled");
    public static final Option TIMESTAMP = TABLE.longColumn("settings_timestamp");
    public static final Option LOCALE = TABLE.textColumn("settings_locale");
    public static final Option NAME = TABLE.textColumn("settings_name");

    /**
     * This must stay after every column: static fields are set in order, so a column declared
     * below it would be missing from SCHEMA.
     */
    public static final Table SCHEMA = TABLE.build();

    public static Option[] columns() {
        return SCHEMA.toArray();
    }
}
