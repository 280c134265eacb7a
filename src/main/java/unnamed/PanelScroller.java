/*
 * Feeds a panel's touch events to a gesture detector and calls the callback once for a rightward
 * fling that is more sideways than vertical. The caller must pass every event to onTouchEvent for
 * flings to be seen.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** A fling towards the side panel's edge (right, more sideways than up or down) dismisses it. */
public class PanelScroller extends GestureDetector.SimpleOnGestureListener {

    public interface Callback {
        void onSwipeDismiss();
    }

    private final GestureDetector detector;

    private final Callback callback;

    public PanelScroller(Context context, Callback callback) {
        this.detector = new GestureDetector(context, this);
        this.callback = callback;
    }

    public void onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims each gesture from its first touch.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Needs rightward speed and a horizontal part larger than the vertical: 1200 across and
        // -400 down dismisses, while 300 across and 900 down does not.
        if (velocityX > 0 && Math.abs(velocityX) > Math.abs(velocityY)) {
            callback.onSwipeDismiss();
            return true;
        }
        return false;
    }
}
