/*
 * Shows an indeterminate progress dialog and listens on LocalBroadcaster from onCreate to
 * onDestroy. It closes itself when a progress-done broadcast carries the same progress id it was
 * created with. The payload is only stored, for callers to read back through getPayload.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

/** A progress indicator until its command is done (MiDriveActions.ACTION_PROGRESS_DONE). */
public class ActivityIndicatorDialog extends DialogFragment implements LocalBroadcaster.Listener {

    public static final String TAG = "com.brirotix.midrive.items.ACTIVITY_INDICATOR_DIALOG_TAG";

    public static ActivityIndicatorDialog newInstance(String id, Serializable payload) {
        ActivityIndicatorDialog dialog = new ActivityIndicatorDialog();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putSerializable("payload", payload);
        dialog.setArguments(args);
        return dialog;
    }

    public Serializable getPayload() {
        return requireArguments().getSerializable("payload");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so a done broadcast that arrives while the
        // dialog is stopped still dismisses it.
        LocalBroadcaster.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        LocalBroadcaster.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(com.brirotix.gallery.R.string.mi_drive_working));
        return dialog;
    }

    @Override
    public void onBroadcast(String action, Bundle extras) {
        if (MiDriveActions.ACTION_PROGRESS_DONE.equals(action)
                && requireArguments().getString("id").equals(extras.getString("progressId"))) {
            // Uses the state-loss-tolerant dismiss, because the broadcast can arrive after the
            // host has saved its state.
            dismissAllowingStateLoss();
        }
    }
}
