/*
 * Confirms switching a device folder's automatic upload on or off: isStart picks the message, the
 * positive button's label and the value passed on, and StopUploadingDialog overrides it to return
 * false. The folder id and name travel in the arguments, so the dialog rebuilds the same way after
 * recreation.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;

/** Asks before a device folder's items start to upload on their own (state bit STATE_SYNC_ENABLED). */
public class StartUploadingDialog extends DialogFragment {

    public static StartUploadingDialog newInstance(long folderId, String folderName) {
        return withArgs(new StartUploadingDialog(), folderId, folderName);
    }

    /**
     * Generic so that each subclass's factory returns its own type while sharing the argument keys
     * that onCreateDialog reads.
     */
    static <T extends StartUploadingDialog> T withArgs(T dialog, long folderId, String folderName) {
        Bundle args = new Bundle();
        args.putLong("folderId", folderId);
        args.putString("folderName", folderName);
        dialog.setArguments(args);
        return dialog;
    }

    public boolean isStart() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long folderId = requireArguments().getLong("folderId");
        // The positive button gets its context at click time through requireContext; cancel has no
        // listener and only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setMessage(getString(isStart() ? R.string.folder_start_uploading_message : R.string.folder_stop_uploading_message,
                        requireArguments().getString("folderName")))
                .setPositiveButton(getString(isStart() ? R.string.action_start_auto_upload : R.string.action_stop_auto_upload),
                        (d, which) -> VisibilityAction.setFolderState(requireContext(), folderId,
                                DeviceFolderTable.STATE_SYNC_ENABLED, isStart()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
