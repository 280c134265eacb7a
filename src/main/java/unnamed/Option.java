/*
 * Names a table column for SQL building and writes it out as its qualified name, "table.name", or
 * just the name when no table is set.
 */
package unnamed;

/** A column of a table: its name, its table and its SQL definition. */
public class Option extends SqlExpression {

    public final String table;
    public final String name;
    public final String definition;

    public Option(String table, String name, String definition) {
        this.table = table;
        this.name = name;
        this.definition = definition;
    }

    public String getName() {
        // With table "photos" and name "id" this gives "photos.id"; a null table gives "id" alone.
        return table == null ? name : table + "." + name;
    }

    @Override
    public int getPrecedence() {
        // The highest int value, so no other expression ranks above a column.
        return Integer.MAX_VALUE;
    }

    @Override
    public void appendTo(SqlBuilder builder) {
        builder.appendSql(getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
