/*
 * Singleton holding a Cache whose refresh deletes files in the app's cache directory that were
 * last modified more than seven days ago.
 */
package unnamed;

import com.brirotix.app.App;

import java.io.File;

/** Holds the app's cache: files in the cache directory expire after a week. */
public final class AppHolder {

    private static final AppHolder INSTANCE = new AppHolder();
    private final Cache cache = new Cache();

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    public Cache getCache() {
        return cache;
    }

    public static final class Cache {
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
         */
        static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

        public void refresh() {
            File[] files = App.getInstance().getCacheDir().listFiles();
            long now = System.currentTimeMillis();
            if (files != null) {
                for (File f : files) {
                    // Only plain files directly in the cache directory are checked; subdirectories
                    // are left alone, and a failed delete is ignored.
                    if (f.isFile() && now - f.lastModified() > MAX_AGE_MS) {
                        f.delete();
                    }
                }
            }
        }
    }
}
