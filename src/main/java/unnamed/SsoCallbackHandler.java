/*
 * On success, hands the returned code to LoginFlow for the provider's sign-in; on failure, logs
 * the message and clears the stored login-in-progress flag.
 */
package unnamed;

import android.content.Context;

/** Trades the Micromax single sign-on's code for the app's session. */
public final class SsoCallbackHandler {
    private SsoCallbackHandler() {
    }

    public static void handleCallback(Context context, boolean success, String code, String message) {
        if (success) {
            LoginFlow.signIn(LoginFlow.PROVIDER_MICROMAX, code);
        } else {
            Logger.error("SsoCallbackHandler", "single sign-on failed: %s", message);
            SettingsRepository.get(context).setLoginInProgress(false);
        }
    }
}
