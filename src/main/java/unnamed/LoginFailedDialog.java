/*
 * A dialog fragment whose alert tells the user sign-in failed; its OK button has no listener and
 * only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;

/** Tells the user that the sign-in did not succeed. */
public class LoginFailedDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.login_failed)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
