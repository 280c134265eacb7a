/*
 * Reports whether the device declares the live wallpaper system feature, asked through the given
 * context's package manager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the device runs live wallpapers. */
public final class LiveWallpaperSupport {

    private LiveWallpaperSupport() {
    }

    public static boolean isAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
    }
}
