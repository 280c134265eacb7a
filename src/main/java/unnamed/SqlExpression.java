/*
 * Trees are built by chaining the instance factories, each of which returns a new node, and are
 * rendered by passing the root to SqlBuilder.of. Every node reports a precedence, where a higher
 * number binds tighter, and renders its children through appendOperand, so parentheses appear only
 * where precedence demands them.
 */
package unnamed;

import java.util.Collection;

/** A node of an SQL expression; values never go into the SQL text: SqlBuilder makes them parameters. */
public abstract class SqlExpression {

    /**
     * Higher numbers bind tighter: AND binds tighter than OR, comparisons tighter than AND, and
     * bitwise & tighter than comparisons.
     */
    public static final int PRECEDENCE_OR = 1;
    public static final int PRECEDENCE_AND = 2;
    public static final int PRECEDENCE_COMPARE = 4;
    public static final int PRECEDENCE_BITS = 6;

    public abstract int getPrecedence();

    public abstract void appendTo(SqlBuilder builder);

    public static SqlExpression count() {
        return new CountExpression(false, null);
    }

    public static Option column(String name) {
        return new Option(null, name, null);
    }

    public SqlExpression and(SqlExpression other) {
        return new Operation(this, " AND ", other, PRECEDENCE_AND);
    }

    public SqlExpression or(SqlExpression other) {
        return new Operation(this, " OR ", other, PRECEDENCE_OR);
    }

    public SqlExpression equalTo(long value) {
        // The long is boxed to a Long, so SqlBuilder binds it as CAST(? AS INTEGER).
        return new Operation(this, " = ", value, PRECEDENCE_COMPARE);
    }

    public SqlExpression eq(long value) {
        return equalTo(value);
    }

    public SqlExpression notEqualTo(long value) {
        return new Operation(this, " != ", value, PRECEDENCE_COMPARE);
    }

    public SqlExpression greaterThan(long value) {
        return new Operation(this, " > ", value, PRECEDENCE_COMPARE);
    }

    public SqlExpression matches(String value) {
        // A String operand is bound as a bare ? parameter, without a cast.
        return new Operation(this, " = ", value, PRECEDENCE_COMPARE);
    }

    public SqlExpression maskEquals(int mask, int value) {
        // Builds (this & mask) = value; the & node's precedence 6 is above the comparison's 4, so
        // it needs no parentheses, and hasFlag(4) yields "... & CAST(? AS INTEGER) = CAST(? AS
        // INTEGER)" with the arguments "4" and "4".
        return new Operation(new Operation(this, " & ", mask, PRECEDENCE_BITS), " = ", value, PRECEDENCE_COMPARE);
    }

    public SqlExpression hasFlag(int flag) {
        return maskEquals(flag, flag);
    }

    public SqlExpression lacksFlag(int flag) {
        return maskEquals(flag, 0);
    }

    public SqlExpression in(final Collection<Long> values) {
        final SqlExpression self = this;
        return new SqlExpression() {
            @Override
            public int getPrecedence() {
                return PRECEDENCE_COMPARE;
            }

            @Override
            public void appendTo(SqlBuilder builder) {
                // Each value becomes its own parameter, so three ids produce three CAST(? AS
                // INTEGER) placeholders inside the parentheses and three arguments.
                builder.appendOperand(self, PRECEDENCE_COMPARE).appendSql(" IN (");
                String separator = "";
                for (Long value : values) {
                    builder.appendSql(separator).appendArg(value);
                    separator = ", ";
                }
                builder.appendSql(")");
            }
        };
    }

    public static final class Operation extends SqlExpression {
        public final SqlExpression left;
        public final String operator;
        public final Object right;
        public final int precedence;

        public Operation(SqlExpression left, String operator, Object right, int precedence) {
            this.left = left;
            this.operator = operator;
            this.right = right;
            this.precedence = precedence;
        }

        @Override
        public int getPrecedence() {
            return precedence;
        }

        @Override
        public void appendTo(SqlBuilder builder) {
            // The left operand may share this node's precedence without parentheses, but the right
            // one needs one more, so chains group from the left: an AND whose right side is
            // another AND gets that side parenthesised.
            builder.appendOperand(left, precedence).appendSql(operator);
            if (right instanceof SqlExpression) {
                builder.appendOperand((SqlExpression) right, precedence + 1);
            } else {
                // Any right side that is not an expression becomes a bound parameter, never
                // literal SQL text.
                builder.appendArg(right);
            }
        }
    }
}
