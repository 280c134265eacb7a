/*
 * Describes a delete of media items, or of the items of a device folder, as plain fields that
 * round-trip through toBundle and the Bundle constructor so that a dialog or fragment can rebuild
 * it. getItems resolves the ids: it returns the explicit list, or, when only a folder id is set,
 * the ids that a content-resolver query returns for that folder. execute either shows a
 * confirmation dialog or runs at once. run deletes through DeleteAction when remote deletion is
 * on, otherwise it deletes only the local files, and then it removes the folder's row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** A delete of media items (or a device folder) kept as a Bundle, for a dialog to run later. */
public class ActionBuilder {

    /**
     * Empty by default, so getItems and the length checks work before setItems is called.
     */
    public long[] items = new long[0];
    public boolean confirm;
    public boolean checkedByDefault;
    /**
     * -1 means no folder. Any other value makes getItems fall back to the folder's items and makes
     * run delete the folder row.
     */
    public long folderId = -1;
    public String folderName;
    /**
     * run and execute pass on the inverse of this flag, !silent, to DeleteAction and to the
     * dialog.
     */
    public boolean silent = true;
    public boolean deleteLocal = true;
    public boolean deleteRemote = true;
    public Screen screen = Screen.home();

    public ActionBuilder() {
    }

    public ActionBuilder(Bundle bundle) {
        if (bundle != null) {
            items = bundle.getLongArray("items");
            confirm = bundle.getBoolean("confirm");
            checkedByDefault = bundle.getBoolean("checkedByDefault");
            // The defaults given here for folderId, silent, the two delete flags and the screen
            // match the field initialisers.
            folderId = bundle.getLong("folderId", -1);
            folderName = bundle.getString("folderName");
            silent = bundle.getBoolean("silent", true);
            deleteLocal = bundle.getBoolean("deleteLocal", true);
            deleteRemote = bundle.getBoolean("deleteRemote", true);
            // The screen travels as its name and is rebuilt from that name, with HOME's name as
            // the fallback.
            screen = new Screen(bundle.getString("screen", Screen.HOME.name));
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLongArray("items", items);
        bundle.putBoolean("confirm", confirm);
        bundle.putBoolean("checkedByDefault", checkedByDefault);
        bundle.putLong("folderId", folderId);
        bundle.putString("folderName", folderName);
        bundle.putBoolean("silent", silent);
        bundle.putBoolean("deleteLocal", deleteLocal);
        bundle.putBoolean("deleteRemote", deleteRemote);
        bundle.putString("screen", screen.name);
        return bundle;
    }

    public ActionBuilder setItems(long[] items) {
        this.items = items;
        return this;
    }

    public long[] getItems() {
        // Example: folderId 42 with no items returns the ids queried for folder 42. A non-empty
        // explicit list always wins, even when a folder is set.
        return folderId != -1 && items.length == 0 ? folderItemIds(AppContext.get(), folderId) : items;
    }

    public ActionBuilder setConfirm(boolean confirm) {
        this.confirm = confirm;
        return this;
    }

    public ActionBuilder setCheckedByDefault(boolean checkedByDefault) {
        this.checkedByDefault = checkedByDefault;
        return this;
    }

    public ActionBuilder setFolderId(long folderId) {
        this.folderId = folderId;
        return this;
    }

    public ActionBuilder setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public ActionBuilder setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public ActionBuilder setDeleteLocal(boolean deleteLocal) {
        this.deleteLocal = deleteLocal;
        return this;
    }

    public ActionBuilder setDeleteRemote(boolean deleteRemote) {
        this.deleteRemote = deleteRemote;
        return this;
    }

    public ActionBuilder setScreen(Screen screen) {
        this.screen = screen;
        return this;
    }

    public void run(FragmentActivity activity) {
        long[] ids = getItems();
        // Remote deletion takes priority: with both flags true only DeleteAction runs. deleteFiles
        // runs only when deleteRemote is false and deleteLocal is true.
        if (ids.length > 0 && deleteRemote) {
            DeleteAction.delete(activity, ids, !silent, screen);
        } else if (ids.length > 0 && deleteLocal) {
            deleteFiles(activity, ids);
        }
        // A removed folder leaves the folders list with its items.
        if (folderId != -1) {
            // This runs whether or not any items were deleted above.
            DatabaseManager.getInstance(activity).getUserDatabase().delete(DeviceFolderTable.SCHEMA.name,
                    DeviceFolderTable.ID.name + " = ?", new String[]{String.valueOf(folderId)});
        }
    }

    /**
     * For each id, deletes the file at the stored path if there is one, then sets the path column
     * to null, so the row stays but no longer points at a file. A single change notification for
     * the items URI is sent after the loop, not one per item.
     */
    static void deleteFiles(Context context, long[] ids) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        for (long id : ids) {
            String[] args = {String.valueOf(id)};
            try (Cursor cursor = db.query(MediaItemFields.SCHEMA.name, new String[]{MediaItemFields.PATH.name},
                    MediaItemFields.ID.name + " = ?", args, null, null, null)) {
                // A missing row or a null path skips the file delete, but the update below still
                // runs.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    new File(cursor.getString(0)).delete();
                }
            }
            ContentValues values = new ContentValues();
            values.putNull(MediaItemFields.PATH.name);
            db.update(MediaItemFields.SCHEMA.name, values, MediaItemFields.ID.name + " = ?", args);
        }
        context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
    }

    public void execute(Fragment fragment) {
        long[] ids = getItems();
        // With nothing to delete, neither the dialog nor run is reached, so a folder with no items
        // is not removed on this path.
        if (ids.length == 0) {
            return;
        }
        if (confirm) {
            // The dialog receives only the ids, !silent and the screen name.
            DeleteAction.ConfirmDialog.create(ids, !silent, screen.name)
                    .show(fragment.getChildFragmentManager(), DeleteAction.ConfirmDialog.TAG);
        } else {
            run(fragment.requireActivity());
            // onActionFinished(0) is called only for a MediaItemsFragment host, and only on this
            // immediate path.
            if (fragment instanceof MediaItemsFragment) {
                ((MediaItemsFragment) fragment).onActionFinished(0);
            }
        }
    }

    static long[] folderItemIds(Context context, long folderId) {
        try (Cursor cursor = context.getContentResolver().query(MediaContract.Folders.itemsUri(folderId),
                new String[]{MediaItemFields.ID.name}, null, null, null)) {
            // A null cursor gives an empty array, and try-with-resources skips close on a null
            // resource. Otherwise the array is sized from getCount and filled row by row from
            // column 0.
            long[] ids = new long[cursor == null ? 0 : cursor.getCount()];
            for (int i = 0; cursor != null && cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        }
    }
}
