/*
 * Maps a cloud id to a file named by that id in the media folder of the app cache; a file counts
 * as downloaded as soon as it exists, whatever its size.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** Media downloaded from the cloud, one file per cloud id. */
public final class MediaCache {

    public final File folder;

    public MediaCache(File folder) {
        this.folder = folder;
    }

    public static MediaCache getInstance(Context context) {
        return new MediaCache(new File(context.getCacheDir(), "media"));
    }

    public File getFile(long cloudId) {
        return new File(folder, String.valueOf(cloudId));
    }

    public boolean isDownloaded(long cloudId) {
        return getFile(cloudId).exists();
    }
}
