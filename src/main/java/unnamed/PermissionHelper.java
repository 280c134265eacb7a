/*
 * Keeps the backup-tips switch in the settings and, on Android 13 and up, asks for the
 * notification permission these tips need. requestPermission turns tips on before asking, whatever
 * the user then answers.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/** Backup tips come as notifications: turns them on or off and asks for that permission. */
public class PermissionHelper {
    /**
     * The activity's permission result carries this code.
     */
    static final int REQUEST_CODE = 10031;
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(Activity activity) {
        // Before Android 13 notifications need no runtime grant, so this is true there. The check
        // uses the activity passed in, not the stored one.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public void enable() {
        SettingsRepository.get(activity).setTipsEnabled(true);
    }

    public void disable() {
        SettingsRepository.get(activity).setTipsEnabled(false);
    }

    public void requestPermission() {
        // Tips are on even if the request is later denied.
        enable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }
}
