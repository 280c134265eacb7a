/*
 * Shows a plain alert built from the "title" and "message" arguments, with an OK button that only
 * closes it.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** A dialog with a title and a message (arguments "title", "message") and an OK button. */
public class MessageDialogFragment extends DialogFragment {

    /**
     * Builds the arguments bundle that builder() reads back under the same two keys.
     */
    public static Bundle args(CharSequence title, CharSequence message) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        return args;
    }

    /**
     * requireArguments throws if no arguments were set, so set args(...) before the dialog is
     * shown. Subclasses can override this to add to the builder while onCreateDialog stays the
     * same.
     */
    protected AlertDialog.Builder builder() {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getCharSequence("title"))
                .setMessage(requireArguments().getCharSequence("message"))
                .setPositiveButton(android.R.string.ok, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return builder().create();
    }
}
