/*
 * Holds the notify URI for cloud items under the media contract's authority.
 */
package unnamed;

import android.net.Uri;

public final class AppUris {
    public static final Uri CLOUD_ITEMS = Uri.withAppendedPath(MediaContract.AUTHORITY_URI, "notify/cloud_items");
}
