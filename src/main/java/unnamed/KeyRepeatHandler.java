/*
 * Turns a held touch on a view into repeating key events. A press marks the view pressed, emits
 * ACTION_DOWN and starts an Rx timer on the main thread, and each tick emits ACTION_MULTIPLE.
 * Disposing the returned subscription emits ACTION_UP and clears the pressed state. The touch-down
 * uptime is used as the id of every event of one press.
 */
package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class KeyRepeatHandler extends KeyEventEmitter {
    public KeyRepeatHandler(final EventSink<KeyEvent> events, final int keyCode) {
        super(events, keyCode);
    }

    private void onRepeatFinished(final View view, final long id) throws Exception {
        view.setPressed(false);
        emitKeyEvent(id, uptime(), KeyEvent.ACTION_UP, 0);
    }

    private void onRepeatTick(final long id, final Long count) throws Exception {
        // interval counts from 0, so the last argument is 1 on the first tick, 2 on the second,
        // and so on.
        emitKeyEvent(id, uptime(), KeyEvent.ACTION_MULTIPLE, count.intValue() + 1);
    }

    @Override
    public Subscription onTouchDown(final View view) {
        final long id = uptime();

        view.setPressed(true);
        // Stops the parent, such as a scrolling list, from taking the touch over while the key is
        // held.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        emitKeyEvent(id, id, KeyEvent.ACTION_DOWN, 0);

        // Repeat while pressed; releasing the subscription ends the press
        return Observable.interval(
                ViewConfiguration.getKeyRepeatTimeout(),
                ViewConfiguration.getKeyRepeatDelay(),
                TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread())
                .doOnDispose(() -> onRepeatFinished(view, id))
                .subscribe(count -> onRepeatTick(id, count))::dispose;
    }
}
