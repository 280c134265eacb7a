/*
 * Checks the storage read permission and shows a dialog that leads to the app's system settings
 * page.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.brirotix.gallery.R;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasStoragePermission(Context context) {
        // Checks only the read permission, not write.
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showSettingsDialog(final Activity activity, String message) {
        // Must be called with a running activity, since it shows at once. The positive button
        // opens this package's details page in system settings, where permissions are granted by
        // hand. Cancel just closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.permission_settings, (d, w) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
