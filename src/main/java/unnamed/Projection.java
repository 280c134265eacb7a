/*
 * Turns an array of options into the column names to select, in the same order.
 */
package unnamed;

/** The columns a ContentQuery selects. */
public final class Projection {

    public final String[] columns;

    public Projection(Option[] fields) {
        columns = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            columns[i] = fields[i].name;
        }
    }
}
