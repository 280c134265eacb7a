/*
 * Gives typed access to the private "settings" preferences of the application context: tips,
 * camera-shortcut scrolling, the email-change notice, login progress and a one-shot notice.
 * refresh copies the account name from SessionManager, and getAvatar reads the avatar.png that
 * SessionManager writes. get builds a fresh instance on each call; all state lives in the
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** The account settings kept on the device (preferences "settings", avatar in avatar.png). */
public final class SettingsRepository {

    private final Context context;
    private final SharedPreferences prefs;

    private SettingsRepository(Context context) {
        // Keeping the application context means an Activity passed in is not held.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SettingsRepository get(Context context) {
        return new SettingsRepository(context);
    }

    public void refresh() {
        String account = SessionManager.getInstance().getAccountName();
        // A stored name is kept as it is and only a missing one is filled in; when signed out, the
        // name is removed.
        if (account != null && !prefs.contains("account_name")) {
            prefs.edit().putString("account_name", account).apply();
        } else if (account == null) {
            prefs.edit().remove("account_name").apply();
        }
    }

    public String getAccountName() {
        return prefs.getString("account_name", null);
    }

    public boolean needsAccountConfirmation() {
        return SessionManager.getInstance().isAccountUnconfirmed();
    }

    public Bitmap getAvatar(int dimenRes) {
        File file = new File(context.getFilesDir(), "avatar.png");
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            return null;
        }
        int size = context.getResources().getDimensionPixelSize(dimenRes);
        // Scales to size by size pixels whatever the source shape. For example, a 200x100 image
        // with a 48px dimension becomes 48x48.
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    public Boolean areTipsEnabled() {
        return prefs.getBoolean("tips_enabled", true);
    }

    public void setTipsEnabled(boolean enabled) {
        prefs.edit().putBoolean("tips_enabled", enabled).apply();
    }

    public boolean isScrollToCameraShortcutPending() {
        return prefs.getBoolean("scroll_to_camera_shortcut", false);
    }

    public void setScrollToCameraShortcutPending(boolean pending) {
        prefs.edit().putBoolean("scroll_to_camera_shortcut", pending).apply();
    }

    public boolean isEmailChangeNoticeEnabled() {
        return prefs.getBoolean("email_change_notice", true);
    }

    public void disableEmailChangeNotice() {
        prefs.edit().putBoolean("email_change_notice", false).apply();
    }

    public boolean isLoginInProgress() {
        return prefs.getBoolean("login_in_progress", false);
    }

    public void setLoginInProgress(boolean inProgress) {
        prefs.edit().putBoolean("login_in_progress", inProgress).apply();
    }

    public PendingNotice takePendingNotice() {
        // A notice exists only when its message is stored; the title may be null.
        String message = prefs.getString("notice_message", null);
        if (message == null) {
            return null;
        }
        PendingNotice notice = new PendingNotice(prefs.getString("notice_title", null), message);
        // Both keys are removed, so a second call returns null.
        prefs.edit().remove("notice_title").remove("notice_message").apply();
        return notice;
    }
}
