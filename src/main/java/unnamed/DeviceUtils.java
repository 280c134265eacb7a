/*
 * Static helpers for screen size, unit conversion, exception causes and MIME types. The size
 * checks compare smallestScreenWidthDp, which does not change with rotation, against 600 and 720.
 * isTabletDevice reads the system Resources and so needs no Context. findCause walks the cause
 * chain. mimeTypeFromName falls back to a generic binary type.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.net.URLConnection;
import java.util.Locale;

/** Device and screen facts: a tablet has a smallest width of 600dp or more and gets the tablet layout. */
public final class DeviceUtils {

    /**
     * Returns the first throwable in the chain, starting with the argument itself, that is an
     * instance of type, or null. For example, a RuntimeException wrapping an IOException returns
     * the IOException for IOException.class.
     */
    public static <T extends Throwable> T findCause(Throwable throwable, Class<T> type) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
        }
        return null;
    }

    public static int dpToPxInt(Context context, float dp) {
        // Rounded to the nearest pixel: 10dp at density 2.75 is 27.5 and becomes 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static float spToPx(Context context, float sp) {
        // SP also applies the user's font scale, and the result is left unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isTablet(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp >= 720;
    }

    public static boolean isTablet(Context context) {
        return isTablet(context.getResources());
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTabletLayout(Resources resources) {
        return isTablet(resources);
    }

    public static boolean isTabletDevice() {
        // Uses the system configuration, not the app's own resources, so app-level overrides are
        // not seen.
        return isTablet(Resources.getSystem());
    }

    public static String mimeTypeFromName(String name) {
        // Lowercased so that PHOTO.JPG matches like photo.jpg. A null name or an unknown extension
        // gives application/octet-stream.
        String type = name == null ? null : URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }
}
