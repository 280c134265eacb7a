package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirotix.app.App;

/**
 * The sign-in session kept on the device (preferences "session"): the signed-in account, whether
 * the account is confirmed and whether it is blocked. No account means a guest.
 */
public final class SessionManager {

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

    public State getState() {
        return new State(getAccountName() == null);
    }

    public boolean isAccountUnconfirmed() {
        return getAccountName() != null && !prefs().getBoolean("confirmed", false);
    }

    public boolean isBlocked() {
        return prefs().getBoolean("blocked", false);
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
