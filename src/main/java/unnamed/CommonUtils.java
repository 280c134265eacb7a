/*
 * Small helpers for the device, file names and collections.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.util.Collection;

/** Small checks on the device, file names and collections. */
public final class CommonUtils {

    /**
     * 96 MiB, or 100,663,296 bytes, compared against the VM's maximum heap.
     */
    private static final long LOW_END_HEAP = 96L * 1024 * 1024;

    private CommonUtils() {
    }

    public static boolean isTablet(Resources resources) {
        return DeviceUtils.isTablet(resources);
    }

    public static int dpToPx(Resources resources, float dp) {
        // Converts through the display density and rounds, so 1.5 dp at density 2.0 gives 3 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static boolean isLowRamDevice(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not low-RAM.
        return manager != null && manager.isLowRamDevice();
    }

    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().maxMemory() < LOW_END_HEAP;
    }

    public static boolean hasExtension(String name, String extension) {
        // Case-insensitive and needs the dot: ("IMG.JPG", "jpg") is true, ("jpg", "jpg") is false,
        // and a null name gives false.
        return name != null && name.toLowerCase(java.util.Locale.ROOT).endsWith("." + extension.toLowerCase(java.util.Locale.ROOT));
    }

    public static long[] toLongArray(Collection<Long> values) {
        if (values == null) {
            return new long[0];
        }
        long[] result = new long[values.size()];
        int i = 0;
        for (Long value : values) {
            // Unboxing means every element must be non-null.
            result[i++] = value;
        }
        return result;
    }
}
