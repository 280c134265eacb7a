/*
 * Robolectric tests for two time-driven pieces: KeyRepeatHandler, which turns a held touch into a
 * stream of key events, and CloudsSyncAnimation, a drawable that steps through frames. Key-repeat
 * time is driven by an RxJava TestScheduler installed as the main-thread scheduler. The
 * animation's frames are driven by the Robolectric main looper, through a Drawable.Callback that
 * posts the scheduled runnables there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BasicsAndroidTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetMainThread() {
        // Undoes the main-thread scheduler override set in a test, so later tests see the default
        // scheduler again.
        RxAndroidPlugins.reset();
    }

    @Test
    public void keyRepeatsWhileTheViewIsHeld() {
        TestScheduler clock = new TestScheduler();
        // Every main-thread scheduler request now gets this TestScheduler, so repeat timing moves
        // only when advanceTimeBy is called.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> clock);
        List<KeyEvent> events = new ArrayList<>();
        KeyRepeatHandler handler = new KeyRepeatHandler(events::add, KeyEvent.KEYCODE_DEL);
        View view = new View(context);
        new FrameLayout(context).addView(view);

        handler.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(view.isPressed());
        // One key-repeat timeout plus one repeat delay gives room for two repeats: the first after
        // the timeout and the second after the delay.
        clock.advanceTimeBy(ViewConfiguration.getKeyRepeatTimeout()
                + ViewConfiguration.getKeyRepeatDelay(), TimeUnit.MILLISECONDS);
        handler.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A further second after the release checks that no repeat is still scheduled once the
        // view is up.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);

        assertFalse(view.isPressed());
        StringBuilder seen = new StringBuilder();
        for (KeyEvent event : events) {
            assertEquals(KeyEvent.KEYCODE_DEL, event.getKeyCode());
            assertEquals(events.get(0).getDownTime(), event.getDownTime());
            seen.append(event.getAction()).append('/').append(event.getRepeatCount()).append(' ');
        }
        // Action codes 0, 2 and 1 are KeyEvent.ACTION_DOWN, ACTION_MULTIPLE and ACTION_UP, so the
        // expected events are one down, two repeats counting 1 and 2, then the up, all sharing the
        // first event's down time.
        assertEquals("0/0 2/1 2/2 1/0 ", seen.toString());
    }

    @Test
    public void spriteAnimationShowsEachFrameForItsDuration() {
        CloudsSyncAnimation animation = new CloudsSyncAnimation(context);
        assertEquals(24, animation.getIntrinsicWidth());
        Handler main = new Handler(Looper.getMainLooper());
        animation.setCallback(new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                // Posting with the drawable as token lets unscheduleDrawable remove only this
                // drawable's pending frames.
                main.postAtTime(what, who, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                main.removeCallbacks(what, who);
            }
        });

        animation.start();
        // Each frame lasts 41 ms: frame 0 is still shown at 40 ms and frame 1 at 41 ms. Eight more
        // steps reach frame 9 and the next wraps to 0, so the sprite has ten frames.
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        assertEquals(0, animation.frame);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, animation.frame);
        ShadowLooper.idleMainLooper(41 * 8, TimeUnit.MILLISECONDS);
        assertEquals(9, animation.frame);
        ShadowLooper.idleMainLooper(41, TimeUnit.MILLISECONDS);
        assertEquals(0, animation.frame);
        animation.stop();
        // After stop no frame callback is left posted, so 100 ms later the frame is unchanged.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, animation.frame);
    }
}
