/*
 * Read-only accessors for one row: id, category, type, progress, total, state and name.
 */
package unnamed;

public interface RowData {
    long getId();

    int getCategory();

    int getType();

    int getProgress();

    int getTotal();

    int getState();

    String getName();
}
