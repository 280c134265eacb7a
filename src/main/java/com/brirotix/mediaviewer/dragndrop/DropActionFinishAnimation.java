/*
 * Fades the overlay from full alpha to transparent over 300 ms, then sets it GONE and runs the
 * finish callback if one is set. reset only restores alpha and leaves visibility as it is.
 */
package com.brirotix.mediaviewer.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Flashes over the drop targets once a drop is taken, then runs the finish callback. */
public class DropActionFinishAnimation extends View {

    public static final long DURATION = 300L;

    public Runnable finishCallback;

    public DropActionFinishAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFinishCallback(Runnable callback) {
        finishCallback = callback;
    }

    public void start() {
        setVisibility(VISIBLE);
        setAlpha(1f);
        // The end action runs only when the fade completes, so the callback waits for the whole
        // 300 ms.
        animate().alpha(0f).setDuration(DURATION).withEndAction(() -> {
            setVisibility(GONE);
            if (finishCallback != null) {
                finishCallback.run();
            }
        });
    }

    public void reset() {
        setAlpha(1f);
    }
}
