/*
 * Query helpers for collection items: the provider URI, joins to collections and media items, and
 * table-qualified column names.
 */
package unnamed;

import android.net.Uri;

public final class CollectionItemsTable {

    public static final Uri URI = Uri.withAppendedPath(ProviderContract.BASE_URI, "mi_collection_items");

    /**
     * Both join strings start with a space so they can be appended directly after a FROM clause.
     */
    public static final String JOIN_COLLECTIONS = " LEFT OUTER JOIN collections ON collection_items.collection_id=collections._id";
    public static final String JOIN_MEDIA_ITEMS = " LEFT OUTER JOIN media_items ON collection_items.media_item_id=media_items.media_item_id";

    public static String column(String name) {
        return CollectionItemColumns.SCHEMA.name + "." + name;
    }
}
