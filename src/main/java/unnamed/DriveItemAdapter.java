/*
 * Binds DriveItem rows of a list to views and passes their gestures to the owning drive screen.
 * inflate creates the row, getValue picks its picture view and prepare sizes it. bind fills in the
 * name, wires the clicks and the drag start, decodes the stored file into the picture, and then
 * lets the screen adjust the row. afterBind, unbind and attach apply the screen's selection and
 * deleted state and drop the row's click handlers. Both offset methods return the offset
 * unchanged.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brirotix.gallery.R;
import com.brirotix.ui.listview.ListView;
import com.brirotix.ui.mediaitem.MediaItemView;

/** A drive's row: the item's picture and file name, an open and an info button. */
public final class DriveItemAdapter implements ListItemAdapter<MediaItemView, DriveItem> {

    private final MiDriveItemsBaseFragment fragment;

    public DriveItemAdapter(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View inflate(LayoutInflater inflater, ListView listView) {
        return inflater.inflate(R.layout.mi_drive_item_row, listView, false);
    }

    @Override
    public MediaItemView getValue(View view) {
        return view.findViewById(R.id.mi_drive_item_picture);
    }

    @Override
    public void prepare(View view, MediaItemView value, DriveItem data) {
        // Only a minimum height is set, so larger content can still make the picture taller.
        value.setMinimumHeight(view.getResources().getDimensionPixelSize(R.dimen.mi_drive_item_height));
    }

    @Override
    public void bind(View view, MediaItemView picture, DriveItem item) {
        ((TextView) view.findViewById(R.id.mi_drive_item_name)).setText(item.fileName != null ? item.fileName
                : view.getResources().getString(R.string.mi_drive_item_loading));
        // Every bind replaces these listeners so they capture the current item, and a reused row
        // never acts on an earlier one.
        view.setOnClickListener(v -> fragment.onItemClick(picture, item));
        view.setOnLongClickListener(v -> {
            fragment.onMediaItemLongClick(picture, item);
            return true;
        });
        picture.setOnClickListener(v -> fragment.onItemPreviewClick(picture, item));
        // The item is stored as the picture's tag, so code that receives only the view can find
        // its item.
        picture.setTag(item);
        // A screen that drags items starts the drag when the touch on the picture moves.
        picture.setOnTouchListener((v, e) -> e.getActionMasked() == android.view.MotionEvent.ACTION_MOVE
                && fragment instanceof ItemDragListener && ((ItemDragListener) fragment).onStartDrag(v));
        view.findViewById(R.id.mi_drive_item_open).setOnClickListener(v -> fragment.onItemOpenClick(item));
        view.findViewById(R.id.mi_drive_item_info).setOnClickListener(v -> fragment.onShowItemInfo(item.id));
        // Only items with a device path get a bitmap, decoded from the file on the main thread.
        // decodeFile returns null if the file cannot be decoded, and that null is passed to bind.
        if (item.path != null) {
            picture.bind(null, 0, android.graphics.BitmapFactory.decodeFile(item.path), false);
        }
        // This runs last, so the screen sees the fully bound row and can override anything set
        // above.
        fragment.onItemViewBound(picture, item);
    }

    @Override
    public void afterBind(View view, MediaItemView value, DriveItem data) {
        // Every row is marked activated while the screen is in selection mode, not only the
        // selected ones.
        view.setActivated(fragment.isSelectionMode());
    }

    @Override
    public void unbind(View view, MediaItemView value, DriveItem data) {
        // Only the row's own click handlers are removed. The picture's click and touch listeners
        // stay until the next bind replaces them.
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
    }

    @Override
    public void attach(View view, MediaItemView value, DriveItem data, ListView listView) {
        // Rows are disabled when attached while the drive screen reports it is deleted.
        view.setEnabled(!fragment.isDeleted());
    }

    @Override
    public float computeOffsetX(View view, MediaItemView value, DriveItem data, ListView listView, float offset) {
        return offset;
    }

    @Override
    public float computeOffsetY(View view, MediaItemView value, DriveItem data, ListView listView, float offset) {
        return offset;
    }
}
