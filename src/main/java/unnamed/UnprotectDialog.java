/*
 * Confirms, then clears the protected flag on media items. show passes the chosen ids through the
 * arguments and showForAll passes none; a null ids array later means every item whose flags have
 * the protected bit. On confirm, start runs unprotect on an io thread. It reports on the main
 * thread to the parent fragment when that implements ProtectedListener. unprotect updates each
 * row, notifies item observers and asks the sync service to sync the same ids.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;
import com.brirotix.sync.ActionService;
import com.brirotix.sync.actions.mediaitems.UnprotectMediaItemsParams;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Asks, then takes the items (or all) out of the protected collection (clears flag 4) in the background. */
public class UnprotectDialog extends DialogFragment {
    public static final String TAG = "UnprotectDialog";

    public static void show(FragmentManager manager, UnprotectMediaItemsParams params) {
        UnprotectDialog dialog = new UnprotectDialog();
        Bundle args = new Bundle();
        args.putLongArray("ids", params.getIds());
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    public static void showForAll(FragmentManager manager) {
        new UnprotectDialog().show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments (showForAll) ids stays null, and the message asks about all protected
        // items instead of giving a count; 3 ids pick the plural form for 3.
        final long[] ids = getArguments() != null ? getArguments().getLongArray("ids") : null;
        String message = ids != null
                ? getResources().getQuantityString(R.plurals.unprotect_confirm, ids.length, ids.length)
                : getString(R.string.unprotect_all_confirm);
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.action_unprotect, (d, which) -> start(ids))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void start(long[] ids) {
        // The application context outlives the dialog, which is already dismissed while the
        // background work runs.
        final Context context = requireContext().getApplicationContext();
        // The host is resolved once here; the callbacks below keep using this reference even after
        // the dialog is gone.
        final ProtectedListener host = getParentFragment() instanceof ProtectedListener
                ? (ProtectedListener) getParentFragment() : null;
        if (host != null) {
            host.onOperationStarted(true);
        }
        // In the "all" case the ids are looked up inside the background action, so the query also
        // runs off the main thread. Any exception reaches the error callback, which reports
        // onOperationCancelled.
        Completable.fromAction(() -> unprotect(context, ids != null ? ids : protectedIds(context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (host != null) {
                        host.onOperationCompleted();
                    }
                }, error -> {
                    if (host != null) {
                        host.onOperationCancelled();
                    }
                });
    }

    static long[] protectedIds(Context context) {
        try (Cursor cursor = DatabaseManager.getInstance(context).getUserDatabase().query(MediaItemFields.SCHEMA.name,
                new String[]{MediaItemFields.ID.name}, "(" + MediaItemFields.FLAGS.name + " & ?) != 0",
                new String[]{String.valueOf(ProtectedStats.FLAG_PROTECTED)}, null, null, null)) {
            // The array is sized from the row count and filled in cursor order; try-with-resources
            // closes the cursor.
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        }
    }

    public static void unprotect(Context context, long[] ids) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        for (long id : ids) {
            // Each statement clears only the protected bit, since flags & ~bit keeps every other
            // flag. An empty ids array runs no update but still notifies and syncs.
            db.execSQL("UPDATE " + MediaItemFields.SCHEMA.name + " SET " + MediaItemFields.FLAGS.name + " = "
                    + MediaItemFields.FLAGS.name + " & ~? WHERE " + MediaItemFields.ID.name + " = ?",
                    new Object[]{ProtectedStats.FLAG_PROTECTED, id});
        }
        // Observers of the items URI, among them ValueLoader subclasses, reload after this.
        context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
        MediaActions.sync(context, ActionService.ACTION_SYNC_ITEMS, ids);
    }
}
