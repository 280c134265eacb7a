package unnamed;

import android.app.Activity;

import com.brirotix.ui.components.ContentFrame;
import com.brirotix.ui.components.actionbar.ActionBar;

/** Tablets: the swipe opens the sidebar layout in the action bar. */
public final class TabletScroller extends SidebarScroller {

    public TabletScroller(Activity activity, ContentFrame frame, ActionBar actionBar) {
        super(activity, frame);
    }
}
