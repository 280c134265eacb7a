package unnamed;

import android.view.View;

import com.brirotix.ui.mediaitem.MediaItemView;

/** Starts a drag of the item whose picture is touched, while the screen drags items. */
public final class TouchHandler {

    private final MiDriveItemsBaseFragment fragment;

    public TouchHandler(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onStartDrag(View view) {
        if (!fragment.isDragEnabled() || fragment.isDragging() || !(view.getTag() instanceof DriveItem)) {
            return false;
        }
        MediaItemView picture = (MediaItemView) view;
        fragment.startDrag((DriveItem) view.getTag(), view.getWidth(), view.getHeight(), picture.getTouchX(), picture.getTouchY());
        return true;
    }
}
