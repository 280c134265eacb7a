package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirotix.app.App;

import java.io.IOException;

/**
 * The sign-in session kept on the device (preferences "session"): the signed-in account, whether
 * the account is confirmed and whether it is blocked. No account means a guest.
 */
public final class SessionManager {

    public static final String ACTION_LOGIN_STATE_CHANGED = "ACTION_LOGIN_STATE_CHANGED";

    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public String getAccountName() {
        return prefs().getString("account", null);
    }

    /**
     * Trades a sign-in provider's one-time code for a session at the account server; the account
     * (confirmed by its provider) becomes the session's and the account settings' name, and
     * ACTION_LOGIN_STATE_CHANGED and ACTION_ACCOUNT_UPDATED tell the app (the sidebar rebuilds its
     * rows). A refused code leaves the session as it was.
     */
    public void signIn(String provider, String code) throws IOException {
        AccountServer.Session session = AccountServer.getInstance().signIn(provider, code);
        prefs().edit().putString("account", session.accountName).putString("token", session.token)
                .putBoolean("confirmed", true).apply();
        DatabaseManager.getInstance(App.getInstance()).signIn(session.accountName);
        SettingsRepository.get(App.getInstance()).refresh();
        LocalBroadcaster.getInstance().broadcast(ACTION_LOGIN_STATE_CHANGED);
        LocalBroadcaster.getInstance().broadcast("ACTION_ACCOUNT_UPDATED");
    }

    public State getState() {
        return new State(getAccountName() == null);
    }

    public boolean isAccountUnconfirmed() {
        return getAccountName() != null && !prefs().getBoolean("confirmed", false);
    }

    public boolean isBlocked() {
        return prefs().getBoolean("blocked", false);
    }

    public Account getAccount() {
        return new Account(prefs().getBoolean("upload_disabled", false));
    }

    /** What the signed-in account (or the guest) may use. */
    public static final class Account {
        private final boolean uploadDisabled;

        Account(boolean uploadDisabled) {
            this.uploadDisabled = uploadDisabled;
        }

        public boolean isUploadDisabled() {
            return uploadDisabled;
        }

        /** The sections of the home top menu; music only when the build has it. */
        public java.util.List<SidebarSection> getMenuEntries() {
            java.util.List<SidebarSection> entries = new java.util.ArrayList<>();
            entries.add(SidebarSection.photos);
            entries.add(SidebarSection.videos);
            if (App.isMusicEnabled()) {
                entries.add(SidebarSection.music);
            }
            entries.add(SidebarSection.discover);
            entries.add(SidebarSection.favorites);
            entries.add(SidebarSection.deviceFolders);
            return entries;
        }
    }

    /** A snapshot of the session. */
    public static final class State {
        private final boolean guest;

        State(boolean guest) {
            this.guest = guest;
        }

        public boolean isGuest() {
            return guest;
        }
    }
}
