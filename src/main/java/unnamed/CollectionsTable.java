/*
 * Holds the collections URI, table-qualified column names, and a prefix test for URIs.
 */
package unnamed;

import android.net.Uri;

public final class CollectionsTable {

    public static final Uri URI = Uri.withAppendedPath(ProviderContract.BASE_URI, "mi_collections");

    public static String column(String name) {
        return CollectionColumns.SCHEMA.name + "." + name;
    }

    /**
     * This is a prefix match, so URIs under URI also match; null gives false.
     */
    public static boolean matches(Uri uri) {
        return uri != null && uri.toString().startsWith(URI.toString());
    }
}
