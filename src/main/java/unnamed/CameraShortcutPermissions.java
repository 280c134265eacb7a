/*
 * Checks the two system permissions the camera shortcut needs, one at a time: notifications first,
 * then drawing over other apps. For the first one missing, request() opens the matching system
 * settings screen from the visible fragment and returns false. The caller passes the result code
 * back to handleResult(), which re-checks that permission and, if it was granted, runs request()
 * again to reach the next one. Either method returns true only when both permissions are granted.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The camera shortcut needs notifications (request 10028) and drawing over apps (10027). */
public final class CameraShortcutPermissions {
    static final int REQUEST_OVERLAY = 10027;
    static final int REQUEST_NOTIFICATIONS = 10028;

    private CameraShortcutPermissions() {
    }

    public static boolean request(Context context, FragmentManager fm) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            start(fm, new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()), REQUEST_NOTIFICATIONS);
            return false;
        }
        // This is reached only when notifications are already enabled, so one call opens at most
        // one settings screen.
        if (!Settings.canDrawOverlays(context)) {
            start(fm, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), REQUEST_OVERLAY);
            return false;
        }
        return true;
    }

    public static boolean handleResult(Context context, FragmentManager fm, int requestCode) {
        // Any request code other than REQUEST_OVERLAY is treated as the notifications check.
        boolean granted = requestCode == REQUEST_OVERLAY
                ? Settings.canDrawOverlays(context)
                : NotificationManagerCompat.from(context).areNotificationsEnabled();
        // When notifications were just granted, the chained request() may still open the overlay
        // screen and return false.
        return granted && request(context, fm);
    }

    private static void start(FragmentManager fm, Intent intent, int requestCode) {
        Fragment shown = null;
        // The last fragment that is both resumed and visible is used. When there is none, no
        // settings screen opens and the caller still gets false.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment.isResumed() && fragment.isVisible()) {
                shown = fragment;
            }
        }
        if (shown != null) {
            shown.startActivityForResult(intent, requestCode);
        }
    }
}
