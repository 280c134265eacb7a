/*
 * Tracks one touch in raw screen coordinates. Once the finger moves farther than the touch slop
 * from where it went down, the callback decides whether a drag starts. From then on, each move
 * reports the change since the last event. Release or cancel reports the total movement and
 * whether it was mostly vertical.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Turns moves past the touch slop into drags (reported as deltas). */
public final class DragTouchListener implements View.OnTouchListener {

    public interface Callback {
        void onDrag(float dx, float dy);

        void onDragEnd(boolean vertical, float dx, float dy);

        boolean onDragStart(float dx, float dy);
    }

    private final Callback callback;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public DragTouchListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are used because view-relative ones would shift whenever the dragged
        // view itself moves.
        float x = event.getRawX(), y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    // The distance is measured in a straight line: a move of 6 right and 8 down is
                    // 10.
                    if (Math.hypot(x - downX, y - downY) > slop) {
                        // The callback can refuse, and then the next move asks again, because
                        // dragging stays false.
                        dragging = callback.onDragStart(x - downX, y - downY);
                    }
                }
                if (dragging) {
                    // The first drag step is measured from the down point, so it includes the
                    // whole slop distance.
                    callback.onDrag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    // The event is consumed only while dragging, so taps and short moves reach the
                    // view's other handlers.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The drag counts as vertical only when vertical travel is strictly larger
                    // than horizontal; a tie counts as horizontal.
                    callback.onDragEnd(Math.abs(y - downY) > Math.abs(x - downX), x - downX, y - downY);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
