/*
 * forPager attaches a listener that logs each scroll-state change with the current index and the
 * adapter's count, and release detaches it and drops the pager. forList only logs the list once
 * and returns a tracker with no pager, for which release does nothing.
 */
package unnamed;

import com.brirotix.ui.listview.ListView;

import androidx.viewpager.widget.ViewPager;

/** Logs the scrolling of a pager or list (state changes and the page settled on) until released. */
public final class ScrollTracker {

    static final String TAG = "ScrollTracker";

    public ViewPager pager;
    public ViewPager.OnPageChangeListener listener;

    public static ScrollTracker forPager(ViewPager pager, MediaPagerAdapter adapter) {
        ScrollTracker tracker = new ScrollTracker();
        tracker.pager = pager;
        tracker.listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.debug(TAG, "pager state %d at %d of %d", state, pager.getCurrentItem(), adapter.getCount());
            }
        };
        pager.addOnPageChangeListener(tracker.listener);
        return tracker;
    }

    public static ScrollTracker forList(ListView list) {
        Logger.debug(TAG, "tracking list %s", list);
        return new ScrollTracker();
    }

    /**
     * A second call finds pager null and does nothing.
     */
    public void release() {
        if (pager != null) {
            pager.removeOnPageChangeListener(listener);
            pager = null;
        }
    }
}
