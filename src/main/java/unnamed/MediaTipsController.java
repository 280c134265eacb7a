/*
 * Keeps tip and dialog flags in the "tips" preferences file. Tips default to on and the camera
 * dialog to not yet shown, so a fresh install shows both. Writes use apply, which saves
 * asynchronously, but the new value can be read back at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Which tips are still on, the once-shown camera dialog and whether the metadata panel was opened. */
public final class MediaTipsController {

    private final SharedPreferences prefs;

    public MediaTipsController(Context context) {
        prefs = context.getSharedPreferences("tips", Context.MODE_PRIVATE);
    }

    public void setUploadTipEnabled(boolean enabled) {
        prefs.edit().putBoolean("upload_tip", enabled).apply();
    }

    public boolean isUploadTipEnabled() {
        return prefs.getBoolean("upload_tip", true);
    }

    public void setSidebarTipEnabled(boolean enabled) {
        prefs.edit().putBoolean("sidebar_tip", enabled).apply();
    }

    public boolean shouldShowCameraDialog() {
        return !prefs.getBoolean("camera_dialog_shown", false);
    }

    public void setCameraDialogShown() {
        prefs.edit().putBoolean("camera_dialog_shown", true).apply();
    }

    public void markMetadataShown() {
        prefs.edit().putBoolean("metadata_shown", true).apply();
    }
}
