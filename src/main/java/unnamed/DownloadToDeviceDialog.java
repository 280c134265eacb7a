/*
 * Confirms marking a set of media items to be kept on the device. show stores the ids in the
 * arguments, and the message is pluralised by their count. The positive button hands the ids to
 * saveOnDevice, which ORs bit 1 into each row's desired state and then asks the sync service to
 * sync those items.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;
import com.brirotix.sync.ActionService;

/** Asks before saving the items on the device (desired state bit 1; the sync fetches them). */
public class DownloadToDeviceDialog extends DialogFragment {

    public static final int DESIRED_ON_DEVICE = 1;

    public static void show(String tag, FragmentManager manager, DownloadParams params) {
        DownloadToDeviceDialog dialog = new DownloadToDeviceDialog();
        Bundle args = new Bundle();
        args.putLongArray("ids", params.ids);
        dialog.setArguments(args);
        dialog.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // show always sets this argument, and the message below needs it to be non-null for its
        // count.
        final long[] ids = requireArguments().getLongArray("ids");
        return new AlertDialog.Builder(requireContext())
                .setMessage(getResources().getQuantityString(R.plurals.save_on_device_confirm, ids.length, ids.length))
                .setPositiveButton(R.string.action_save_on_device, (d, which) -> saveOnDevice(requireContext(), ids))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static void saveOnDevice(Context context, long[] ids) {
        for (long id : ids) {
            // COALESCE treats a null state as 0 before the OR, so other bits are kept and bit 1 is
            // added. For example, state 4 becomes 5 and null becomes 1. Running it twice changes
            // nothing more.
            DatabaseManager.getInstance(context).getUserDatabase().execSQL("UPDATE " + MediaItemFields.SCHEMA.name
                    + " SET " + MediaItemFields.DESIRED_STATE.name + " = COALESCE(" + MediaItemFields.DESIRED_STATE.name
                    + ", 0) | ? WHERE " + MediaItemFields.ID.name + " = ?", new Object[]{DESIRED_ON_DEVICE, id});
        }
        // Sync is requested once for all the ids, after every row has been updated.
        MediaActions.sync(context, ActionService.ACTION_SYNC_ITEMS, ids);
    }
}
