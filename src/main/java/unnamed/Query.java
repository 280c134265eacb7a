/*
 * Builds a SQL selection step by step, along with bound arguments, projection, grouping, ordering
 * and limit. It runs either on a SQLiteDatabase table or through the content resolver. Clauses are
 * joined with AND unless a group was just opened, and arguments are kept in the order their
 * clauses were appended. run takes the database path when on has set db and the provider path
 * otherwise. fold, mapFirst, the select and first helpers, and readAs all go through run and close
 * the cursor they get.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** A query on the app's data: through the provider (Context and Uri) or on a database table. */
public class Query {

    public Context context;
    public Uri uri;
    public SQLiteDatabase db;
    public String table;

    /**
     * Grows as clauses are added; empty means no selection.
     */
    public final StringBuilder where = new StringBuilder();
    public final List<String> args = new ArrayList<>();
    /**
     * Set by beginGroup so the first clause inside a group gets no joiner, then cleared by that
     * clause.
     */
    public boolean groupOpened;
    public String[] projection;
    public String groupBy;
    public String orderBy;
    public String limit;

    public Query() {
    }

    public Query(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public Query(String table) {
        this.table = table;
    }

    public Query on(SQLiteDatabase db) {
        this.db = db;
        return this;
    }

    public final Query appendClause(String joiner, String clause) {
        // Example: where("a = ?"), beginGroup(), where("b"), orIsNull("c"), endGroup() gives (a =
        // ?) AND ((b) OR c IS NULL).
        if (where.length() > 0 && !groupOpened) {
            where.append(joiner);
        }
        where.append(clause);
        groupOpened = false;
        return this;
    }

    public Query where(SqlExpression expression) {
        SqlBuilder builder = SqlBuilder.of(expression);
        // Each call appends its arguments to the one list, so placeholders must appear in the same
        // order as the calls that add them.
        args.addAll(builder.args);
        return appendClause(" AND ", "(" + builder.getSql() + ")");
    }

    public Query where(String selection, String... selectionArgs) {
        // An empty selection adds no clause, but its arguments are still added.
        if (selection != null && !selection.isEmpty()) {
            appendClause(" AND ", "(" + selection + ")");
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return this;
    }

    public Query whereString(String column, String value) {
        return where(SqlExpression.column(column).matches(value));
    }

    public Query whereInt(String column, int value) {
        return where(SqlExpression.column(column).equalTo(value));
    }

    public Query whereLong(String column, long value) {
        return where(SqlExpression.column(column).equalTo(value));
    }

    public Query whereIntCompare(String column, int flags) {
        return where(SqlExpression.column(column).hasFlag(flags));
    }

    public Query whereIntExclude(String column, int flags) {
        return where(SqlExpression.column(column).lacksFlag(flags));
    }

    public Query beginGroup() {
        if (where.length() > 0 && !groupOpened) {
            where.append(" AND ");
        }
        where.append('(');
        groupOpened = true;
        return this;
    }

    public Query orIsNull(String column) {
        return appendClause(" OR ", column + " IS NULL");
    }

    /**
     * Closes the group that beginGroup opened; the caller must pair the two.
     */
    public Query endGroup() {
        where.append(')');
        return this;
    }

    public Query groupBy(String... columns) {
        groupBy = String.join(", ", columns);
        return this;
    }

    public Query groupBy(Option column) {
        return groupBy(column.getName());
    }

    public Query orderBy(String order) {
        orderBy = order;
        return this;
    }

    public Query limit(String limit) {
        this.limit = limit;
        return this;
    }

    public Query select(SqlExpression... columns) {
        projection = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            SqlBuilder builder = SqlBuilder.of(columns[i]);
            projection[i] = builder.getSql();
        }
        return this;
    }

    public String getSelection() {
        // Null when empty, the form both query methods take for no selection or no arguments.
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getSelectionArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db, String table, String[] projection) {
        return db.query(table, projection, getSelection(), getSelectionArgs(), groupBy, null, orderBy, limit);
    }

    public Cursor query(Context context, Uri uri, String[] projection) {
        Uri.Builder target = uri.buildUpon();
        // ContentResolver.query has no limit or group-by argument, so these travel as URI query
        // parameters named limit and groupBy.
        if (limit != null) {
            target.appendQueryParameter("limit", limit);
        }
        if (groupBy != null) {
            target.appendQueryParameter("groupBy", groupBy);
        }
        Cursor cursor = context.getContentResolver().query(target.build(), projection, getSelection(), getSelectionArgs(), orderBy);
        // A null cursor is turned into an exception, so callers can always iterate the result.
        if (cursor == null) {
            throw new IllegalStateException("no provider for " + uri);
        }
        return cursor;
    }

    public Cursor run() {
        // A table query needs on(db) first; without it, the context and URI path is taken.
        return db != null ? query(db, table, projection) : query(context, uri, projection);
    }

    public <A> QueryResult<A> fold(A initial, BiConsumer<A, Cursor> reducer) {
        try (Cursor cursor = run()) {
            while (cursor.moveToNext()) {
                // The reducer changes the accumulator in place, and the same initial object is
                // wrapped and returned.
                reducer.accept(initial, cursor);
            }
        }
        return new QueryResult<>(initial);
    }

    public <T> QueryResult<T> mapFirst(Function<Cursor, T> mapper) {
        // Sets the limit on this query itself, so later runs of the same query stay limited to one
        // row.
        limit = "1";
        try (Cursor cursor = run()) {
            return new QueryResult<>(cursor.moveToNext() ? mapper.apply(cursor) : null);
        }
    }

    public List<Long> selectLongs(Option column) {
        select(column);
        // NULL column values become null list elements rather than being skipped.
        return fold(new ArrayList<Long>(), (list, cursor) -> list.add(cursor.isNull(0) ? null : cursor.getLong(0))).get();
    }

    public Long firstLong(SqlExpression column) {
        select(column);
        return mapFirst(cursor -> cursor.isNull(0) ? null : cursor.getLong(0)).orElse(null);
    }

    public String firstString(SqlExpression column) {
        select(column);
        // Null when there is no row or the value is NULL.
        return mapFirst(cursor -> cursor.getString(0)).orElse(null);
    }

    public String getString(SqlExpression column) {
        return firstString(column);
    }

    public <R extends BaseRecord<?>> Rows<R> readAs(final R record) {
        // The projection is fixed here, and each map call runs the query again.
        projection = record.getProjection();
        return new Rows<R>() {
            @Override
            public <T> Sequence<T> map(Function<R, T> mapper) {
                List<T> out = new ArrayList<>();
                try (Cursor cursor = run()) {
                    while (cursor.moveToNext()) {
                        // The one record object is refilled for every row, so the mapper must take
                        // what it needs rather than keep the record.
                        record.readFrom(cursor);
                        out.add(mapper.apply(record));
                    }
                }
                return Sequence.of(out);
            }
        };
    }

    public interface Rows<R> {
        <T> Sequence<T> map(Function<R, T> mapper);
    }
}
