/*
 * Runs an action only for a signed-in session. run reads the session state at call time and calls
 * either onAllowed, which each subclass supplies, or onDenied. The default onDenied shows
 * SignInNeededDialog through the fragment manager given at construction, and a subclass may
 * override it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** An action that needs a signed-in account: onAllowed, or for a guest onDenied. */
public abstract class GuardedAction {

    public final FragmentManager fragmentManager;

    public GuardedAction(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract void onAllowed();

    public void onDenied() {
        new SignInNeededDialog().show(fragmentManager, SignInNeededDialog.TAG);
    }

    public void run() {
        if (SessionManager.getInstance().getState().isGuest()) {
            onDenied();
        } else {
            onAllowed();
        }
    }

    public static class SignInNeededDialog extends DialogFragment {
        public static final String TAG = "SignInNeededDialog";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The OK button has no listener, so pressing it only dismisses the dialog.
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.guarded_action_sign_in)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
