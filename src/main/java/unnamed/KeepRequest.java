/*
 * Asks before keeping one media item, then queues its upload. The id travels in the dialog's
 * arguments, which the fragment manager restores with the dialog, so the confirm button still has
 * it after recreation. Confirming calls MediaActions.sync with the upload action and that one id;
 * cancelling does nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** Keeps a device item in the account: asks, then has the sync service upload it. */
public class KeepRequest {

    public static final String TAG = "KeepDialog";

    /**
     * Stays 0 unless setMediaItemId is called before show.
     */
    public long mediaItemId;

    public KeepRequest setMediaItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        return this;
    }

    public void show(FragmentManager manager) {
        KeepDialog dialog = new KeepDialog();
        Bundle args = new Bundle();
        args.putLong("mediaItemId", mediaItemId);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    public static class KeepDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            long id = requireArguments().getLong("mediaItemId");
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.keep_confirm)
                    .setPositiveButton(R.string.action_keep, (d, which) ->
                            MediaActions.sync(requireContext(), com.brirotix.sync.ActionService.ACTION_UPLOAD_ITEMS, new long[]{id}))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
