/*
 * Turns a touch on a view into key events for one key code. On ACTION_DOWN, the subclass's
 * onTouchDown starts whatever emission it wants and returns a Subscription, which ACTION_UP or
 * ACTION_CANCEL cancels. Subclasses build events through emitKeyEvent, which fills in keyCode, and
 * take times from uptime.
 */
package unnamed;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/** Sends key events with the key code `keyCode` while touched; lifting or cancelling cancels. */
public abstract class KeyEventEmitter implements View.OnTouchListener {
    public final EventSink<KeyEvent> events;
    public final int keyCode;

    public Subscription pressed;

    public KeyEventEmitter(EventSink<KeyEvent> events, int keyCode) {
        this.events = events;
        this.keyCode = keyCode;
    }

    public abstract Subscription onTouchDown(View view);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = onTouchDown(view);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed != null) {
                    pressed.cancel();
                    pressed = null;
                }
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view deliver the
        // gesture's later UP or CANCEL here.
        return true;
    }

    public long uptime() {
        return SystemClock.uptimeMillis();
    }

    public void emitKeyEvent(long downTime, long eventTime, int action, int repeat) {
        events.onEvent(new KeyEvent(downTime, eventTime, action, keyCode, repeat));
    }
}
