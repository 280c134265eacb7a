/*
 * Keeps one group of four SharedPreferences keys per video, each made of the URI string plus a
 * suffix. save writes all four with apply, and load rebuilds an Entry from them. A URI counts as
 * saved only when its position key exists.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import io.reactivex.Maybe;

/** The saved resume point of each video, by URI: the position and the slow-motion range and factor. */
public final class ResumeStore {

    /**
     * The defaults give the full range from 0 to 1 with a factor of 1.
     */
    public static final class Entry {
        public long positionMs;
        public float rangeMin;
        public float rangeMax = 1f;
        public int slowMotionFactor = 1;
    }

    private final SharedPreferences preferences;

    public ResumeStore(Context context) {
        preferences = context.getSharedPreferences("video_resume", Context.MODE_PRIVATE);
    }

    public Maybe<Entry> load(Uri uri) {
        // The read runs only when the Maybe is subscribed; returning null makes it complete empty
        // for a URI that was never saved.
        return Maybe.fromCallable(() -> {
            String key = String.valueOf(uri);
            if (!preferences.contains(key + ".position")) {
                return null;
            }
            Entry entry = new Entry();
            entry.positionMs = preferences.getLong(key + ".position", 0);
            entry.rangeMin = preferences.getFloat(key + ".rangeMin", 0f);
            entry.rangeMax = preferences.getFloat(key + ".rangeMax", 1f);
            entry.slowMotionFactor = preferences.getInt(key + ".factor", 1);
            return entry;
        });
    }

    public void save(Uri uri, Entry entry) {
        String key = String.valueOf(uri);
        preferences.edit()
                .putLong(key + ".position", entry.positionMs)
                .putFloat(key + ".rangeMin", entry.rangeMin)
                .putFloat(key + ".rangeMax", entry.rangeMax)
                .putInt(key + ".factor", entry.slowMotionFactor)
                .apply();
    }
}
