/*
 * Writes a zip into the cache folder support-bundles that holds one info.txt. The file lists the
 * app version, the Android release and SDK level, the device maker and model, and whether the
 * session is signed in. create then returns a content URI with the package name as authority.
 * getFile resolves a name inside that folder.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Support bundles: zip files in the app's cache, handed to other apps through the provider. */
public final class SupportBundles {
    public static String getMimeType() {
        return "application/zip";
    }

    public static File getFile(Context context, String name) {
        // new File(name).getName() keeps only the last path element, so "a/b.zip" resolves to
        // support-bundles/b.zip.
        return new File(new File(context.getCacheDir(), "support-bundles"), new File(name).getName());
    }

    public static Uri create(Context context) throws IOException {
        // The millisecond timestamp gives each bundle its own name across calls.
        String name = "support-" + System.currentTimeMillis() + ".zip";
        File file = getFile(context, name);
        // If the folder cannot be created, opening the FileOutputStream throws the IOException
        // this method declares.
        file.getParentFile().mkdirs();
        String info = "app_version: " + BuildInfo.getVersionName() + "\n"
                + "android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n"
                + "device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "signed_in: " + !SessionManager.getInstance().getState().isGuest() + "\n";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("info.txt"));
            zip.write(info.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The URI path repeats the folder name and the file name given to getFile.
        return Uri.parse("content://" + context.getPackageName() + "/support-bundles/" + name);
    }
}
