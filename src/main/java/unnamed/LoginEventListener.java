/*
 * Turns LocalBroadcaster events into sign-in callbacks. The start action, SessionManager's state
 * change once the session is no longer a guest, and the failure action each map to one callback;
 * failure also shows LoginFailedDialog. Subclasses supply the host's activity check and the
 * dialog's fragment manager.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/** Hears the sign-in's events (started, succeeded, failed) for a screen while its host is active. */
public abstract class LoginEventListener implements LocalBroadcaster.Listener {

    public abstract FragmentManager getDialogFragmentManager();

    public abstract boolean isHostActive();

    public abstract void onLoginStarted();

    public abstract void onLoginSucceeded();

    public abstract void onLoginFailed();

    @Override
    public void onBroadcast(String action, Bundle extras) {
        // Events that arrive while the host is inactive are dropped, not queued.
        if (!isHostActive()) {
            return;
        }
        if (LoginFlow.ACTION_LOGIN_STARTED.equals(action)) {
            onLoginStarted();
        } else if (SessionManager.ACTION_LOGIN_STATE_CHANGED.equals(action)
                && !SessionManager.getInstance().getState().isGuest()) {
            onLoginSucceeded();
        } else if (LoginFlow.ACTION_LOGIN_FAILED.equals(action)) {
            onLoginFailed();
            FragmentManager fm = getDialogFragmentManager();
            // Showing a dialog after state is saved would throw, so the dialog is skipped then;
            // onLoginFailed has already run.
            if (!fm.isStateSaved()) {
                new LoginFailedDialog().show(fm, "LoginFailedDialog");
            }
        }
    }
}
