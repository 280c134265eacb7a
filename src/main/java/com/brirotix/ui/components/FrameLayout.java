/*
 * Every dispatched touch reaches the PanelScroller first, then normal dispatch continues. While
 * not interactive, the frame intercepts every event and consumes it in onTouchEvent, so its
 * children receive nothing. The scroller still sees every touch in both modes.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import unnamed.PanelScroller;

/** The app's frame layout: its scroller sees its touches; not interactive, its children get none. */
public class FrameLayout extends android.widget.FrameLayout {

    private PanelScroller scroller;
    /**
     * Starts true, so the children get touches until setInteractive(false).
     */
    private boolean interactive = true;

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroller(PanelScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (scroller != null) {
            // The scroller sees each event before the children do, and its result does not change
            // dispatch.
            scroller.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While not interactive, everything is intercepted, so children never see the stream.
        return !interactive || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event while not interactive keeps touches on this frame instead of
        // passing them back to the parent.
        return !interactive || super.onTouchEvent(event);
    }
}
