/*
 * Question dialogs that report the user's answer upward. A subclass fills the AlertDialog.Builder
 * in build and can use onButton as its click listener. Answers go to the parent fragment when it
 * implements Listener, otherwise to the activity, and are dropped when neither does. The dialog's
 * tag is passed along so one listener can tell several dialogs apart.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** A question dialog that reports the answer to the fragment (or activity) that showed it. */
public abstract class DialogHost extends DialogFragment {

    public interface Listener {
        void onDialogPositive(DialogHost host, String dialogTag);

        void onDialogNegative(DialogHost host, String dialogTag);

        void onDialogCancelled(DialogHost host, String dialogTag);
    }

    protected abstract void build(AlertDialog.Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        build(builder);
        return builder.create();
    }

    /**
     * Only BUTTON_POSITIVE counts as positive. The negative and neutral buttons both arrive as
     * onDialogNegative.
     */
    protected void onButton(DialogInterface dialog, int which) {
        Listener listener = getListener();
        if (listener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onDialogPositive(this, getTag());
        } else {
            listener.onDialogNegative(this, getTag());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, such as pressing back, is reported separately from the buttons.
        super.onCancel(dialog);
        Listener listener = getListener();
        if (listener != null) {
            listener.onDialogCancelled(this, getTag());
        }
    }

    private Listener getListener() {
        if (getParentFragment() instanceof Listener) {
            return (Listener) getParentFragment();
        }
        return getActivity() instanceof Listener ? (Listener) getActivity() : null;
    }
}
