/*
 * Targets 360-degree photo viewers through a custom MIME type. createIntent builds a VIEW intent
 * for a URI. getComponent asks the package manager for the activity that would handle a VIEW of
 * that type, and isAvailable is true when one resolves.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/** The device's viewer of 360-degree photos, when one is installed. */
public final class ExternalViewer {

    public static final String MIME_TYPE = "image/vnd.panorama360";

    private ExternalViewer() {
    }

    /**
     * The read grant lets the viewer open a content URI it has no permission of its own for.
     */
    public static Intent createIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, MIME_TYPE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static ComponentName getComponent(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW).setType(MIME_TYPE), 0);
        // Null when nothing resolves or the result carries no activity info.
        return info != null && info.activityInfo != null
                ? new ComponentName(info.activityInfo.packageName, info.activityInfo.name) : null;
    }

    public static boolean isAvailable(Context context) {
        return getComponent(context) != null;
    }
}
