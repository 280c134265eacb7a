/*
 * Asks a context whether a permission is granted and whether the current configuration is
 * landscape.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.core.content.ContextCompat;

/** Questions asked of a context: granted permissions and orientation. */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLandscape(Context context) {
        // Reads the current configuration, so the result can change after rotation.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
