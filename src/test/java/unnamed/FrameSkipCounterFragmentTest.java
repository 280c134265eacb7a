/*
 * Tests the debug frame-skip counter overlay and its FrameHistory helper. The first test marks the
 * app debuggable, pauses Robolectric's Choreographer and builds the sidebar activity, then makes
 * frames by advancing the shadow clock 50 ms and idling the main looper. Much of the counter's
 * state is static (frameSkipCount, totalMode, counterX) and is read next to the fragment's own
 * view, so the test zeroes frameSkipCount before it counts. The second test uses a FrameHistory on
 * its own.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brirotix.ui.sidebar.SidebarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameSkipCounterFragmentTest {

    /** One 50 ms frame (three 60 Hz frames, two of them skipped). */
    static void frame() {
        // 50 ms spans three 60 Hz frames of about 16.7 ms each, so each call is expected to count
        // two skipped frames.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugAppShowsTheCounterThatCountsSkipsAndReactsToTouch() {
        // The flag is set before the activity is built, since the test expects the counter
        // fragment to exist right after setup.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // With the Choreographer paused, frame callbacks run only when the looper is idled after
        // the clock moves, so frame() controls the timing of every frame.
        ShadowChoreographer.setPaused(true);
        ActivityController<SidebarActivity> c = Robolectric.buildActivity(SidebarActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FrameSkipCounterFragment f = FragmentLookup.find(c.get().getSupportFragmentManager(), FrameSkipCounterFragment.class);
        assertNotNull(f);
        // The counter view is attached straight to the activity's content frame, not inside the
        // fragment's own layout.
        assertSame(c.get().findViewById(android.R.id.content), f.counterView.getParent());

        // Frames 50 ms apart: 2 skipped each.
        FrameSkipCounterFragment.frameSkipCount = 0;
        // frameSkipCount is static and outlives the fragment, so it is zeroed just before these
        // three frames are counted.
        for (int i = 0; i < 3; i++) {
            frame();
        }
        // At least 4 and an even total match two skips per 50 ms frame; the view shows the last
        // frame's 2 rather than the running total.
        assertTrue(FrameSkipCounterFragment.frameSkipCount >= 4);
        assertEquals(0, FrameSkipCounterFragment.frameSkipCount % 2);
        assertEquals("2", f.counterView.getText().toString());
        // A frame under half a 60 Hz frame after the last skips none.
        int skipped = FrameSkipCounterFragment.frameSkipCount;
        // Moving lastFrameTime 45 ms ahead, in nanoseconds, leaves a 5 ms gap to the next 50 ms
        // frame, under half of a 16.7 ms frame, so no skip is added.
        f.lastFrameTime += 45_000_000L;
        frame();
        assertEquals(skipped, FrameSkipCounterFragment.frameSkipCount);

        // A long click turns total mode on with a toast, a click then clears the count, and a
        // second long click follows before the drag.
        f.counterView.performLongClick();
        assertTrue(FrameSkipCounterFragment.totalMode);
        assertEquals("total mode", ShadowToast.getTextOfLatestToast());
        f.counterView.performClick();
        assertEquals(0, FrameSkipCounterFragment.frameSkipCount);
        f.counterView.performLongClick();

        float x = FrameSkipCounterFragment.counterX;
        long t = SystemClock.uptimeMillis();
        // Down at x 10 and up at x 110 drag the view 100 px to the right; both the static counterX
        // and the view's translationX must move by that amount.
        f.counterView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        f.counterView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 110, 10, 0));
        f.counterView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 10, 0));
        assertEquals(x + 100, FrameSkipCounterFragment.counterX, 0.5f);
        assertEquals(x + 100, f.counterView.getTranslationX(), 0.5f);

        // Hiding takes effect by the next frame: the fragment is gone from the manager and the
        // counter view is detached.
        FrameSkipCounterFragment.setShown(c.get().getSupportFragmentManager(), false);
        frame();
        assertNull(FragmentLookup.find(c.get().getSupportFragmentManager(), FrameSkipCounterFragment.class));
        assertNull(f.counterView.getParent());
    }

    @Test
    public void historyKeepsTheWorstRecentSkipAndItsAge() {
        FrameSkipCounterFragment.FrameHistory h = new FrameSkipCounterFragment.FrameHistory();
        // A record of 3 followed by one of 0 keeps 3 as the maximum, and the stale fraction is
        // expected to be 1/63 with one newer record after it.
        h.record(3);
        h.record(0);
        assertEquals(3, h.maxValue());
        assertEquals(1f / 63, h.getStaleFraction(), 1e-6);
    }
}
