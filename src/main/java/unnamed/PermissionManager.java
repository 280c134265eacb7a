/*
 * Keeps three permission flags in a private preferences file named "permissions". Each get builds
 * a new wrapper over that file. Defaults when unset: no pending dialog, the startup request not
 * done, onboarding on.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Permission bookkeeping: a pending dialog, the once-per-install request, onboarding after sign-in. */
public final class PermissionManager {

    private final SharedPreferences prefs;

    public PermissionManager(Context context) {
        // Every instance opens the same file, so a flag written through one wrapper is read by
        // all.
        prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    public static PermissionManager get(Context context) {
        return new PermissionManager(context);
    }

    public String getPendingDialog() {
        return prefs.getString("pending_dialog", null);
    }

    public void setPendingDialog(String dialog) {
        // apply writes to disk in the background; reads through the same preferences see the new
        // value at once.
        prefs.edit().putString("pending_dialog", dialog).apply();
    }

    public boolean isStartupRequestDone() {
        return prefs.getBoolean("startup_request_done", false);
    }

    /**
     * Only ever set to true here; nothing in this class clears it again.
     */
    public void markStartupRequestDone() {
        prefs.edit().putBoolean("startup_request_done", true).apply();
    }

    public boolean isOnboardingEnabled() {
        // Unset counts as enabled.
        return prefs.getBoolean("onboarding_enabled", true);
    }

    public void setOnboardingEnabled(boolean enabled) {
        prefs.edit().putBoolean("onboarding_enabled", enabled).apply();
    }
}
