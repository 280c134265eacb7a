package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Support bundles: zip files in the app's cache, handed to other apps through the provider.
 */
public final class SupportBundles {
    public static String getMimeType() {
        return "application/zip";
    }

    public static File getFile(Context context, String name) {
        return new File(new File(context.getCacheDir(), "support-bundles"), new File(name).getName());
    }
}
