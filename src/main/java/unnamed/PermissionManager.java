package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Permission bookkeeping: a dialog waiting to be shown, and the once-per-install request. */
public final class PermissionManager {

    private final SharedPreferences prefs;

    public PermissionManager(Context context) {
        prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    public static PermissionManager get(Context context) {
        return new PermissionManager(context);
    }

    public String getPendingDialog() {
        return prefs.getString("pending_dialog", null);
    }

    public void setPendingDialog(String dialog) {
        prefs.edit().putString("pending_dialog", dialog).apply();
    }

    public boolean isStartupRequestDone() {
        return prefs.getBoolean("startup_request_done", false);
    }

    public void markStartupRequestDone() {
        prefs.edit().putBoolean("startup_request_done", true).apply();
    }
}
