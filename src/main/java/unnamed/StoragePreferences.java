/*
 * Keeps one flag, declined_before, in the private "storage" preferences file. It reads false until
 * setDeclinedBefore stores a value, and apply saves it in the background, so it persists across
 * restarts.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers whether the user declined the storage access prompt before. */
public class StoragePreferences {

    private final SharedPreferences prefs;

    public StoragePreferences(Context context) {
        prefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
    }

    public boolean hasDeclinedBefore() {
        return prefs.getBoolean("declined_before", false);
    }

    public void setDeclinedBefore(boolean declined) {
        prefs.edit().putBoolean("declined_before", declined).apply();
    }
}
