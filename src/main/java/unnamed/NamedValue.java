/*
 * Immutable holder for a single name string.
 */
package unnamed;

public class NamedValue {
    public final String name;

    public NamedValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
