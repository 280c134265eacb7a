/*
 * Holds the sign-in action names shared over LocalBroadcaster and two entry points: opening
 * LoginActivity, and exchanging a provider's code for a session through SessionManager.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.brirotix.login.LoginActivity;

import java.io.IOException;

/** How screens start the sign-in; its events go on LocalBroadcaster. */
public final class LoginFlow {
    public static final String ACTION_LOGIN_STARTED = "com.brirotix.login.LoginFlow.ACTION_LOGIN_STARTED";
    public static final String ACTION_LOGIN_FAILED =
            "com.brirotix.login.migallery.micromax.MicromaxSsoReceiver.ACTION_LOGIN_FAILED";
    public static final String PROVIDER_MICROMAX = "micromax";
    public static final String PROVIDER_GOOGLE = "google";

    private LoginFlow() {
    }

    public static void start(Activity activity, FragmentManager fragmentManager) {
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("skip_autoupload_tip", true));
    }

    public static void signIn(String provider, String code) {
        // The in-progress flag is cleared before the exchange, so it ends up off whether signIn
        // succeeds or throws.
        SettingsRepository.get(AppContext.get()).setLoginInProgress(false);
        try {
            SessionManager.getInstance().signIn(provider, code);
        } catch (IOException e) {
            Logger.exception("LoginFlow", "sign-in refused", e);
            // Only a refused exchange is broadcast here; LoginEventListener takes success from
            // SessionManager's state-change action instead.
            LocalBroadcaster.getInstance().broadcast(ACTION_LOGIN_FAILED);
        }
    }
}
