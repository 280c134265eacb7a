package unnamed;

import android.app.Activity;

import com.brirotix.ui.components.ContentFrame;
import com.brirotix.ui.sidebar.SidebarListView;

/** Phones: the swipe opens the sidebar list. */
public final class PhoneScroller extends SidebarScroller {

    public PhoneScroller(Activity activity, ContentFrame frame, SidebarListView list) {
        super(activity, frame);
    }
}
