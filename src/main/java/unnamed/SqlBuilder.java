/*
 * Expressions write into it through appendSql, appendOperand and appendArg, building the selection
 * text and its string arguments in the same order as their placeholders. getSql and getArgs return
 * null when nothing was written, so of(null) gives a builder with no selection and no arguments.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Renders SqlExpressions into SQL text and its parameters. */
public final class SqlBuilder {

    public final StringBuilder sql = new StringBuilder();
    public final List<String> args = new ArrayList<>();

    public static SqlBuilder of(SqlExpression expression) {
        SqlBuilder builder = new SqlBuilder();
        if (expression != null) {
            builder.appendExpression(expression);
        }
        return builder;
    }

    public SqlBuilder appendSql(String text) {
        sql.append(text);
        return this;
    }

    public SqlBuilder appendExpression(SqlExpression expression) {
        expression.appendTo(this);
        return this;
    }

    public SqlBuilder appendOperand(SqlExpression expression, int precedence) {
        // A child that binds more loosely than its position requires is wrapped: an OR node
        // (precedence 1) used as an operand of an AND (precedence 2) becomes "(...)".
        boolean parenthesise = expression.getPrecedence() < precedence;
        if (parenthesise) {
            sql.append('(');
        }
        expression.appendTo(this);
        if (parenthesise) {
            sql.append(')');
        }
        return this;
    }

    /**
     * Parameters travel as strings (selectionArgs), so numbers are cast back for comparisons whose
     * other side has no column affinity.
     */
    public SqlBuilder appendArg(Object value) {
        // For example, 5 adds "5" and writes CAST(? AS INTEGER), while a String writes a bare ?.
        args.add(String.valueOf(value));
        sql.append(value instanceof Number ? "CAST(? AS INTEGER)" : "?");
        return this;
    }

    public String getSql() {
        return sql.length() == 0 ? null : sql.toString();
    }

    public String[] getArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }
}
