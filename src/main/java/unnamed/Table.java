/*
 * Describes a SQLite table and builds its CREATE TABLE IF NOT EXISTS statement. Builder collects
 * Option columns in call order plus FOREIGN KEY clauses. build writes all columns first, then the
 * constraints, and create runs the result on a database.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** A table schema: its name and columns, and the statement that creates it. */
public final class Table {

    public final String name;
    public final Option[] columns;
    public final String createSql;

    public Table(String name, Option[] columns, String createSql) {
        this.name = name;
        this.columns = columns;
        this.createSql = createSql;
    }

    public Option[] toArray() {
        // Returns a copy of the array, so callers can't reorder or replace the table's columns.
        // The Option objects themselves are shared.
        return columns.clone();
    }

    public void create(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    public static final class Builder {
        public final String name;
        public final List<Option> columns = new ArrayList<>();
        public final List<String> constraints = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        public Option column(String column, String definition) {
            Option option = new Option(name, column, definition);
            columns.add(option);
            return option;
        }

        public Option idColumn(String column) {
            return column(column, "INTEGER PRIMARY KEY AUTOINCREMENT");
        }

        public Option textColumn(String column) {
            return column(column, "TEXT");
        }

        public Option intColumn(String column) {
            return column(column, "INTEGER");
        }

        public Option longColumn(String column) {
            // Maps to INTEGER like intColumn, since SQLite stores both sizes in that type.
            return column(column, "INTEGER");
        }

        public Option realColumn(String column) {
            return column(column, "REAL");
        }

        /**
         * Adds the REFERENCES clause and an INTEGER column of the same name. The clause goes after
         * every column in the SQL, whatever order the calls came in. Example: column folder_id
         * with a target column folder_id of table folders gives "FOREIGN KEY(folder_id) REFERENCES
         * folders(folder_id) ON DELETE " followed by the action's sql.
         */
        public Option foreignKey(String column, Option target, ForeignKeyAction onDelete) {
            constraints.add("FOREIGN KEY(" + column + ") REFERENCES " + target.table + "(" + target.name
                    + ") ON DELETE " + onDelete.sql);
            return column(column, "INTEGER");
        }

        public Table build() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            // The separator starts empty, so there is no leading comma. Example for the tags
            // table: "CREATE TABLE IF NOT EXISTS tags (tag_id INTEGER PRIMARY KEY AUTOINCREMENT,
            // tag_name TEXT, tag_state INTEGER)".
            String separator = "";
            for (Option column : columns) {
                sql.append(separator).append(column.name).append(' ').append(column.definition);
                separator = ", ";
            }
            for (String constraint : constraints) {
                sql.append(separator).append(constraint);
            }
            // The Table gets an array snapshot, so columns added to the builder later change
            // neither its columns nor its SQL.
            return new Table(name, columns.toArray(new Option[0]), sql.append(')').toString());
        }
    }
}
