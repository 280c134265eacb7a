/*
 * Keeps the camera shortcut's on/off switch in a private preferences file named "camera_shortcut",
 * reached through one shared instance. The switch is off until set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether the camera shortcut is on, kept on the device. */
public final class CameraShortcutSettings {
    private static final CameraShortcutSettings INSTANCE = new CameraShortcutSettings();

    public static CameraShortcutSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return AppContext.get().getSharedPreferences("camera_shortcut", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return preferences().getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        // apply() writes to disk in the background, but isEnabled() sees the new value at once
        // through the same SharedPreferences object.
        preferences().edit().putBoolean("enabled", enabled).apply();
    }
}
