package unnamed;

import android.app.Activity;

import com.brirotix.ui.components.ContentFrame;
import com.brirotix.ui.sidebar.SidebarActivity;

/** A swipe to the right, from the left edge, opens the sidebar when the activity allows it. */
abstract class SidebarScroller implements ContentFrame.Scroller {

    private final Activity activity;
    private final ContentFrame frame;

    SidebarScroller(Activity activity, ContentFrame frame) {
        this.activity = activity;
        this.frame = frame;
    }

    @Override
    public boolean onGesture(TouchGesture gesture) {
        if (!(activity instanceof SidebarActivity) || gesture.dx <= 0
                || gesture.startX > frame.getWidth() / 5f) {
            return false;
        }
        SidebarActivity sidebar = (SidebarActivity) activity;
        return sidebar.canHandleGesture(gesture) && sidebar.enterNavigationMode();
    }
}
