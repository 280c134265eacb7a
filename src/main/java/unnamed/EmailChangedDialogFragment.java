/*
 * Shows a single-button alert whose message embeds the current profile e-mail. showDialog creates
 * the fragment, applies the cancelable flag and shows it under TAG.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** Tells the user that the account's e-mail address has changed, and shows the new one. */
public class EmailChangedDialogFragment extends DialogFragment {
    /**
     * Fragment-manager tag the dialog is shown under, which findFragmentByTag can use to locate
     * it.
     */
    public static final String TAG = "email_changed";

    /**
     * With cancelable false, back press and outside taps don't dismiss the dialog, so only OK
     * closes it.
     */
    public static void showDialog(FragmentManager fm, boolean cancelable) {
        EmailChangedDialogFragment dialog = new EmailChangedDialogFragment();
        dialog.setCancelable(cancelable);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The e-mail is read from SessionManager each time the dialog is built, recreation
        // included. OK has no listener and only dismisses.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.email_changed_title)
                .setMessage(getString(R.string.email_changed_message,
                        SessionManager.getInstance().getUserProfile().getEmail()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
