/*
 * Shows a plain message with an OK button. The text travels in the arguments bundle, so the dialog
 * can be recreated with the same text. The OK button has no listener, which makes it just close
 * the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** Shows a folder's details text. */
public class DetailsDialog extends DialogFragment {
    public static final String TAG = "DetailsDialog";

    public static void show(String details, FragmentManager manager) {
        DetailsDialog dialog = new DetailsDialog();
        Bundle args = new Bundle();
        args.putString("details", details);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString("details"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
