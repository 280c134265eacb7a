/*
 * Deletes a list of media items either at once or after the user confirms. start collects the ids
 * and then does one of two things: it shows ConfirmDialog, which carries the ids, the result flag
 * and the screen name in its arguments, or it calls delete directly. The dialog's positive button
 * ends in the same static delete method. delete removes each item's file, sets the deleted bit in
 * its state and notifies observers once. It then passes the ids to MediaActions.sync with the
 * delete-items action, tracks the event and, if asked, shows a toast.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;
import com.brirotix.sync.ActionService;

import java.io.File;
import java.util.List;

/** Deletes the items: device files go, rows are marked deleted (state 8192), the sync removes cloud copies. */
public class DeleteAction {
    public List<MediaItem> items;
    public boolean confirm;
    public boolean showResult;
    /**
     * Used for tracking, and passed to the dialog by name only. It stays home unless setScreen is
     * called.
     */
    public Screen screen = Screen.home();

    /**
     * Each setter returns this so calls chain, as in new
     * DeleteAction().setItems(list).setConfirm(true).start(fragment).
     */
    public DeleteAction setItems(List<MediaItem> items) {
        this.items = items;
        return this;
    }

    public DeleteAction setConfirm(boolean confirm) {
        this.confirm = confirm;
        return this;
    }

    public DeleteAction setShowResult(boolean showResult) {
        this.showResult = showResult;
        return this;
    }

    public DeleteAction setScreen(Screen screen) {
        this.screen = screen;
        return this;
    }

    public void start(Fragment fragment) {
        final long[] ids = MediaActions.ids(items);
        // With an empty selection nothing is shown, deleted or tracked.
        if (ids.length == 0) {
            return;
        }
        if (confirm) {
            // The dialog is shown in the child fragment manager, so its getParentFragment is this
            // fragment, and a MediaItemsFragment gets onActionFinished after the delete.
            ConfirmDialog.create(ids, showResult, screen.name).show(fragment.getChildFragmentManager(), ConfirmDialog.TAG);
        } else {
            delete(fragment.requireContext(), ids, showResult, screen);
        }
    }

    /**
     * Runs synchronously on the caller's thread, with one query and one update per id.
     */
    public static void delete(Context context, long[] ids, boolean showResult, Screen screen) {
        final SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        for (long id : ids) {
            try (Cursor cursor = db.query(MediaItemFields.SCHEMA.name, new String[]{MediaItemFields.PATH.name},
                    MediaItemFields.ID.name + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
                // A row whose path is null has no file to remove. The result of File.delete is
                // ignored, so the row is marked even if the file could not be deleted.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    new File(cursor.getString(0)).delete();
                }
            }
            // The deleted bit is ORed in, so the other state bits are kept and a second delete
            // leaves the state unchanged.
            db.execSQL("UPDATE " + MediaItemFields.SCHEMA.name + " SET " + MediaItemFields.STATE.name + " = "
                    + MediaItemFields.STATE.name + " | ? WHERE " + MediaItemFields.ID.name + " = ?",
                    new Object[]{MediaItemFields.STATE_DELETED, id});
        }
        // Notified once after the loop, so observers reload once per batch instead of once per
        // item.
        context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
        MediaActions.sync(context, ActionService.ACTION_DELETE_ITEMS, ids);
        TrackerRegistry.getInstance().getTracker(screen).track("delete");
        if (showResult) {
            // The count both picks the plural form and fills it: three ids pick the form for three
            // and insert 3.
            Toast.makeText(context, context.getResources().getQuantityString(R.plurals.delete_result,
                    ids.length, ids.length), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps its inputs in the arguments bundle so they survive recreation. The Screen is rebuilt
     * from its name when the user confirms.
     */
    public static class ConfirmDialog extends DialogFragment {
        public static final String TAG = "DeleteConfirmDialog";

        public static ConfirmDialog create(long[] ids, boolean showResult, String screen) {
            final ConfirmDialog dialog = new ConfirmDialog();
            final Bundle args = new Bundle();
            args.putLongArray("ids", ids);
            args.putBoolean("showResult", showResult);
            args.putString("screen", screen);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final long[] ids = requireArguments().getLongArray("ids");
            return new AlertDialog.Builder(requireContext())
                    .setMessage(getResources().getQuantityString(R.plurals.delete_confirm, ids.length, ids.length))
                    .setPositiveButton(R.string.action_delete, (d, which) -> {
                        // The arguments are read again when the button is clicked, not captured
                        // when the dialog is built.
                        delete(requireContext(), ids, requireArguments().getBoolean("showResult"),
                                new Screen(requireArguments().getString("screen")));
                        if (getParentFragment() instanceof MediaItemsFragment) {
                            ((MediaItemsFragment) getParentFragment()).onActionFinished(0);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
