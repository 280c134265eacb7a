/*
 * Maps each foreign key action to its SQL keyword text.
 */
package unnamed;

public enum ForeignKeyAction {
    SET_NULL("SET NULL"),
    CASCADE("CASCADE"),
    RESTRICT("RESTRICT");

    public final String sql;

    ForeignKeyAction(String sql) {
        this.sql = sql;
    }
}
