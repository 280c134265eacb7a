/*
 * Reads the app's label and its first configured locale from a context.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

public final class AppNameUtils {

    private AppNameUtils() {
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static Locale getLocale(Context context) {
        // Takes the first entry of the configuration's locale list, the highest-ranked one.
        // getLocales needs API level 24.
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
