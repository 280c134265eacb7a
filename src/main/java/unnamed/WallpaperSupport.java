package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the device has live wallpapers, which the app's wallpaper shows the items in. */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    public static boolean isAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
    }
}
