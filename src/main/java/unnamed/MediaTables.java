/*
 * Holds one table's content URI, under the provider's base URI, and a test for URIs beneath it.
 */
package unnamed;

import android.net.Uri;

public final class MediaTables {

    public static final UriTable ITEMS = new UriTable(Uri.withAppendedPath(ProviderContract.BASE_URI, "mi_drives"));

    public static final class UriTable {
        public final Uri uri;

        public UriTable(Uri uri) {
            this.uri = uri;
        }

        /**
         * A prefix match on string forms, so the table URI and any longer one match; null never
         * does.
         */
        public boolean matches(Uri other) {
            return other != null && other.toString().startsWith(uri.toString());
        }
    }
}
