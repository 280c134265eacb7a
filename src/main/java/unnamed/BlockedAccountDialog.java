/*
 * Shows a message that the account is blocked, with a single OK button that only dismisses it.
 * show adds a new instance under the fixed TAG, so the fragment manager can find it by that tag.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** Tells that the account is blocked, instead of running an action. */
public class BlockedAccountDialog extends DialogFragment {
    public static final String TAG = "BlockedAccountDialog";

    public static void show(FragmentManager manager) {
        new BlockedAccountDialog().show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.account_blocked_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
