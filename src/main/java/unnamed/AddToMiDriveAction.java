/*
 * Builds and shows the dialog that adds media items to a drive. Callers set items or ids and the
 * screen through chained setters, then call start. start records the event on that screen's
 * tracker and hands AddToTargetDialog the drive tables' schema, a mask of hidden flags and the
 * item ids.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

import java.util.List;

/** Adds the items to a Mi Drive the user picks (drives not hidden). */
public class AddToMiDriveAction {
    public List<MediaItem> items;
    public Screen screen;

    public AddToMiDriveAction setItems(List<MediaItem> items) {
        this.items = items;
        return this;
    }

    public long[] ids;

    public AddToMiDriveAction setIds(long[] ids) {
        this.ids = ids;
        return this;
    }

    public AddToMiDriveAction setScreen(Screen screen) {
        this.screen = screen;
        return this;
    }

    public void start(Activity activity, FragmentManager manager) {
        TrackerRegistry.getInstance().getTracker(screen).track("add_to_midrive");
        // ids wins over items, and items is turned into ids only when ids is null. The schema
        // array is read by position: target table, id column, name column, flags column, link
        // table, link drive column, link item column. Drives whose flags share a bit with 4096 are
        // left out of the list.
        AddToTargetDialog.create(R.string.action_add_to_midrive, new String[]{
                ItemColumns.SCHEMA.name, ItemColumns.ID.name, ItemColumns.NAME.name,
                ItemColumns.FLAGS.name, "mi_drive_items", "mi_drive_item_mi_drive_id",
                "mi_drive_item_media_item_id"}, 4096, ids != null ? ids : MediaActions.ids(items))
                .show(manager, AddToTargetDialog.TAG);
    }
}
