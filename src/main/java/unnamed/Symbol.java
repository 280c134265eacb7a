/*
 * Immutable wrapper around a string that prints as that string.
 */
package unnamed;

public final class Symbol {

    public final String symbol;

    public Symbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }

}
