package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A delete of media items (or of a whole device folder) that survives as a Bundle, so a dialog or
 * a permission prompt can run it later: toBundle / new ActionBuilder(bundle), then run.
 */
public class ActionBuilder {

    public long[] items = new long[0];
    public boolean confirm;
    public boolean checkedByDefault;
    public long folderId = -1;
    public String folderName;
    public boolean silent = true;

    public ActionBuilder() {
    }

    public ActionBuilder(Bundle bundle) {
        if (bundle != null) {
            items = bundle.getLongArray("items");
            confirm = bundle.getBoolean("confirm");
            checkedByDefault = bundle.getBoolean("checkedByDefault");
            folderId = bundle.getLong("folderId", -1);
            folderName = bundle.getString("folderName");
            silent = bundle.getBoolean("silent", true);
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
        return bundle;
    }

    public ActionBuilder setItems(long[] items) {
        this.items = items;
        return this;
    }

    public long[] getItems() {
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

    /** Deletes the items (a folder's: all its items); unless silent, a toast tells how many. */
    public void run(FragmentActivity activity) {
        long[] ids = getItems();
        if (ids.length > 0) {
            DeleteAction.delete(activity, ids, !silent, Screen.home());
        }
    }

    /** With confirm, asks first; else deletes at once. */
    public void execute(Fragment fragment) {
        long[] ids = getItems();
        if (ids.length == 0) {
            return;
        }
        if (confirm) {
            DeleteAction.ConfirmDialog.create(ids, !silent, Screen.home().name)
                    .show(fragment.getChildFragmentManager(), DeleteAction.ConfirmDialog.TAG);
        } else {
            run(fragment.requireActivity());
        }
    }

    static long[] folderItemIds(Context context, long folderId) {
        try (Cursor cursor = context.getContentResolver().query(MediaContract.Folders.itemsUri(folderId),
                new String[]{MediaItemFields.ID.name}, null, null, null)) {
            long[] ids = new long[cursor == null ? 0 : cursor.getCount()];
            for (int i = 0; cursor != null && cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        }
    }
}
