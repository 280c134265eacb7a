/*
 * Checks whether any activity answers the system's set-wallpaper intent, and starts that intent
 * wrapped in an untitled chooser.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/** The system's wallpaper picker. */
public final class WallpaperSettings {

    private WallpaperSettings() {
    }

    public static boolean isSupported(Context context) {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context.getPackageManager()) != null;
    }

    public static void open(Context context) {
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null);
        // NEW_TASK lets a non-activity context, such as the application, start the chooser.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
