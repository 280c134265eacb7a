/*
 * Contract that names a table's columns and indices and fills a row's values from an item plus its
 * MediaItemInfo.
 */
package unnamed;

public interface TableItemBinder<Item> {

    Option[] getColumns();

    void bindValues(RowValues values, Item mediaItem, MediaItemInfo info);

    Option[] getIndices();
}
