/*
 * Keeps one flag, storage_pending, in the private "permissions" preferences file. It reads false
 * until setPending stores a value, and apply writes it in the background, so it survives restarts.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether a storage-permission request is waiting for its outcome. */
public final class StoragePermission {

    private final SharedPreferences prefs;

    public StoragePermission(Context context) {
        prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    public boolean isPending() {
        return prefs.getBoolean("storage_pending", false);
    }

    public void setPending(boolean pending) {
        prefs.edit().putBoolean("storage_pending", pending).apply();
    }
}
