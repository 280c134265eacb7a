/*
 * SQL count aggregate that writes itself into an SqlBuilder as count(...), adding distinct when
 * the flag is set and counting all rows with * when no argument is given.
 */
package unnamed;

public class CountExpression extends SqlExpression {

    public final SqlExpression argument;
    public final boolean distinct;

    public CountExpression(boolean distinct, SqlExpression argument) {
        this.argument = argument;
        this.distinct = distinct;
    }

    @Override
    public int getPrecedence() {
        // Reports the highest possible precedence, since the rendered form is a self-contained
        // call.
        return Integer.MAX_VALUE;
    }

    @Override
    public void appendTo(SqlBuilder whereBuilder) {
        whereBuilder.appendSql("count(");
        if (distinct) {
            whereBuilder.appendSql("distinct ");
        }
        // A null argument renders count(*).
        if (argument == null) {
            whereBuilder.appendSql("*");
        } else {
            whereBuilder.appendExpression(argument);
        }
        whereBuilder.appendSql(")");
    }

}
