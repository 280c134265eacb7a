/*
 * Confirms and then takes one media item out of every collection, or every MiDrive, with a given
 * name. show puts the item id, the name, the tracking screen's name and the mode from inMiDrive
 * into a ConfirmDialog's arguments. On confirmation, ConfirmDialog calls remove, which changes the
 * user database, notifies observers of the items URI and syncs the item. It then records the event
 * under that screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;
import com.brirotix.sync.ActionService;

import java.util.List;
import java.util.stream.Collectors;

/** Takes one media item out of the Collection (a MiDrive in RemoveFromMiDriveRequest) of the given name, once the user confirms. */
public class RemoveFromCollectionRequest {

    public static final String TAG = "RemoveFromCollection";

    public long itemId;
    public boolean animated;
    public Screen source = Screen.viewer();

    public RemoveFromCollectionRequest setItemId(long itemId) {
        this.itemId = itemId;
        return this;
    }

    public RemoveFromCollectionRequest setSource(Screen source) {
        this.source = source;
        return this;
    }

    public RemoveFromCollectionRequest setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    /**
     * The one switch between collection and MiDrive removal; the MiDrive subclass returns true,
     * and its dialog gets that subclass's tag.
     */
    boolean inMiDrive() {
        return false;
    }

    public void show(FragmentManager manager, String name) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putLong("itemId", itemId);
        args.putString("name", name);
        // Only the screen's name is stored; the dialog rebuilds a Screen from it for tracking.
        args.putString("screen", source.name);
        args.putBoolean("miDrive", inMiDrive());
        dialog.setArguments(args);
        dialog.show(manager, inMiDrive() ? RemoveFromMiDriveRequest.TAG : TAG);
    }

    public static void remove(Context context, long itemId, String name, boolean miDrive) {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getUserDatabase();
        if (miDrive) {
            // Every drive row with this name is handled, so each drive sharing the name loses the
            // item.
            for (long driveId : new Query(ItemColumns.SCHEMA.name).on(db).where(ItemColumns.NAME.name + " = ?", name).selectLongs(ItemColumns.ID)) {
                List<DriveItem> items = Repositories.getInstance().driveItems().getItems(db, driveId).stream()
                        .filter(item -> Long.valueOf(itemId).equals(item.getMediaItemId())).collect(Collectors.toList());
                if (!items.isEmpty()) {
                    MiDriveActions.removeItems(context, driveId, items);
                }
            }
        } else {
            // Deletes only the link rows, in every collection with that name; the media item
            // itself stays.
            db.delete("collection_items", "media_item_id = ? AND collection_id IN (SELECT _id FROM collections WHERE name = ?)",
                    new String[]{String.valueOf(itemId), name});
        }
        // Runs in both modes, even when nothing matched.
        context.getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
        MediaActions.sync(context, ActionService.ACTION_SYNC_ITEMS, new long[]{itemId});
    }

    public static class ConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            boolean miDrive = args.getBoolean("miDrive");
            return new AlertDialog.Builder(requireContext())
                    .setMessage(getString(miDrive ? R.string.remove_from_midrive_confirm : R.string.remove_from_collection_confirm,
                            args.getString("name")))
                    .setPositiveButton(R.string.action_remove, (d, which) -> {
                        // Removal and tracking happen only on the positive button; cancel does
                        // nothing.
                        remove(requireContext(), args.getLong("itemId"), args.getString("name"), miDrive);
                        TrackerRegistry.getInstance().getTracker(new Screen(args.getString("screen")))
                                .track(miDrive ? "remove_from_midrive" : "remove_from_collection");
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
