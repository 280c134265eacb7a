/*
 * Reads the installed package's version name through the package manager and AppContext.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the installed build. */
public final class BuildInfo {

    private BuildInfo() {
    }

    public static String getVersionName() {
        Context context = AppContext.get();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
