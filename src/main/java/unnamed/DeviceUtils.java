package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.net.URLConnection;
import java.util.Locale;

/** Device and screen facts: a tablet has a smallest width of 600dp or more and gets the tablet layout. */
public final class DeviceUtils {

    /** Walks the throwable and its causes; returns the first that is of the given type, or null. */
    public static <T extends Throwable> T findCause(Throwable throwable, Class<T> type) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return type.cast(t);
            }
        }
        return null;
    }

    public static int dpToPxInt(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isTablet(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A large screen has a smallest width of 720dp or more. */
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
        return isTablet(Resources.getSystem());
    }

    /** The MIME type of a file name's extension, or application/octet-stream when it is unknown. */
    public static String mimeTypeFromName(String name) {
        String type = name == null ? null : URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }
}
