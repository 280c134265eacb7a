/*
 * Keeps the suggestions_disabled option in the private sync_settings preferences file, so it stays
 * on the device across restarts.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Sync options the user sets, kept on the device. */
public class SyncSettings {
    private final SharedPreferences preferences;

    public SyncSettings(Activity activity) {
        preferences = activity.getSharedPreferences("sync_settings", Context.MODE_PRIVATE);
    }

    /**
     * False until the user turns suggestions off, so suggestions start enabled.
     */
    public boolean isSuggestionsDisabled() {
        return preferences.getBoolean("suggestions_disabled", false);
    }

    public void setSuggestionsDisabled(boolean disabled) {
        // apply writes in the background and does not report failure.
        preferences.edit().putBoolean("suggestions_disabled", disabled).apply();
    }
}
