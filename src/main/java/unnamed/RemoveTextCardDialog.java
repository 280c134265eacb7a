/*
 * A confirmation dialog for removing text cards. show() packs the ids and a stored flag into the
 * fragment arguments, and the positive button reads them back, so they survive the fragment being
 * recreated. Deletion goes through DeleteAction, with the viewer as the screen, and only when the
 * stored flag is set.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** Asks, then deletes a text card (a stored one through the app's delete). */
public class RemoveTextCardDialog extends DialogFragment {

    public static final String TAG = "RemoveTextCardDialog";

    /**
     * ids may hold several entries; RemoveTextCardParams.build gives a one-element array.
     */
    public static void show(FragmentManager manager, long[] ids, boolean stored) {
        RemoveTextCardDialog dialog = new RemoveTextCardDialog();
        Bundle args = new Bundle();
        args.putLongArray("ids", ids);
        args.putBoolean("stored", stored);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.remove_text_card_confirm)
                .setPositiveButton(R.string.action_remove, (d, which) -> {
                    if (requireArguments().getBoolean("stored")) {
                        DeleteAction.delete(requireContext(), requireArguments().getLongArray("ids"), false, Screen.viewer());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
