/*
 * Stores two on/off flags in the private "mi_drive" SharedPreferences file, both true until
 * switched off, and reads the general tips setting from SettingsRepository instead.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The drives' screens' settings: the intro and the tips, each shown until turned off. */
public final class MiDrivePreferences {

    private final SharedPreferences prefs;
    private final Context context;

    public MiDrivePreferences(Context context) {
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences("mi_drive", Context.MODE_PRIVATE);
    }

    SharedPreferences prefs() {
        return prefs;
    }

    public boolean shouldShowIntro() {
        return prefs.getBoolean("show_intro", true);
    }

    public void setIntroShown() {
        // apply writes to disk in the background, but later reads see the new value at once.
        prefs.edit().putBoolean("show_intro", false).apply();
    }

    /**
     * Unlike the other flags, this one is not kept in the mi_drive file.
     */
    public boolean areTipsEnabled() {
        return SettingsRepository.get(context).areTipsEnabled();
    }

    public boolean isArrangeTipEnabled() {
        return prefs.getBoolean("arrange_tip", true);
    }

    public void setArrangeTipEnabled(boolean enabled) {
        prefs.edit().putBoolean("arrange_tip", enabled).apply();
    }
}
