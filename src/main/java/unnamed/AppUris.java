package unnamed;

import android.net.Uri;

public final class AppUris {
    /** Notified when new items came from the cloud: lists of cloud items start over. */
    public static final Uri CLOUD_ITEMS = Uri.withAppendedPath(MediaContract.AUTHORITY_URI, "notify/cloud_items");
}
