/*
 * Confirms and then marks media items as protected by ORing flag 4 into their flags column,
 * notifies observers of the items URI and starts an item sync. The items arrive in the arguments
 * as ProtectMediaItemsParams. With confirm false the fragment skips its dialog and acts right away
 * in onCreate. After the update, an offline device also gets ProtectOfflineDialog with the item
 * count.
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
import com.brirotix.sync.tasks.protect.ProtectMediaItemsParams;

/** Asks before moving the items into the protected collection (flag 4), then moves them. */
public class ProtectDialog extends DialogFragment {
    public static final String TAG = "ProtectDialog";

    public static void show(FragmentManager manager, ProtectMediaItemsParams params) {
        show(manager, params, true);
    }

    public static void show(FragmentManager manager, ProtectMediaItemsParams params, boolean confirm) {
        ProtectDialog dialog = new ProtectDialog();
        Bundle args = new Bundle();
        args.putParcelable("params", params);
        args.putBoolean("confirm", confirm);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without confirmation no dialog is shown: the items are protected at once and the
        // fragment removes itself, having nothing to display.
        if (!requireArguments().getBoolean("confirm", true)) {
            setShowsDialog(false);
            onConfirmed(((ProtectMediaItemsParams) requireArguments().getParcelable("params")).getIds());
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The plural message gets the item count twice, once to pick the form and once to fill it
        // in.
        final long[] ids = ((ProtectMediaItemsParams) requireArguments().getParcelable("params")).getIds();
        return new AlertDialog.Builder(requireContext())
                .setMessage(getResources().getQuantityString(R.plurals.protect_confirm, ids.length, ids.length))
                .setPositiveButton(R.string.action_protect, (d, which) -> onConfirmed(ids))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void onConfirmed(long[] ids) {
        protect(requireContext(), ids);
        if (NetworkState.getInstance().isOffline()) {
            ProtectOfflineDialog.showDialog(getParentFragmentManager(), ids.length);
        }
    }

    public static void protect(Context context, long[] ids) {
        for (long id : ids) {
            // COALESCE makes a NULL flags value act as 0, since NULL | 4 would stay NULL. ORing
            // keeps the other bits, so repeating the update changes nothing. Example: flags 1
            // becomes 5.
            DatabaseManager.getInstance(context).getUserDatabase().execSQL("UPDATE " + MediaItemFields.SCHEMA.name
                    + " SET " + MediaItemFields.FLAGS.name + " = COALESCE(" + MediaItemFields.FLAGS.name + ", 0) | ? WHERE "
                    + MediaItemFields.ID.name + " = ?", new Object[]{ProtectedStats.FLAG_PROTECTED, id});
        }
        // Notified once after every row is updated, then all the ids are synced.
        context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
        MediaActions.sync(context, ActionService.ACTION_SYNC_ITEMS, ids);
    }
}
