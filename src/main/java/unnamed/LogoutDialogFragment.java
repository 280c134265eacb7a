/*
 * Confirms a logout in an alert; the positive button calls SessionManager.logout, and cancel just
 * closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** Asks before logging out; yes ends the session. */
public class LogoutDialogFragment extends DialogFragment {
    public static final String TAG = "com.brirotix.account.LogoutDialogFragment";

    public static void showDialog(FragmentManager fm) {
        // The tag lookup keeps a second tap from adding another dialog while one is already in the
        // manager.
        if (fm.findFragmentByTag(TAG) == null) {
            new LogoutDialogFragment().show(fm, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.logout_title)
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.account_settings_logout, (d, w) -> SessionManager.getInstance().logout())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
