/*
 * Lets a flag switch off touches for this layout's whole subtree. While it is off, both
 * interception and handling report each event as consumed, so no child ever receives one.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The app's linear layout; while not interactive its children get no touches. */
public class LinearLayout extends android.widget.LinearLayout {

    private boolean interactive = true;

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !interactive || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming here as well keeps a disabled layout from passing touches on to the views
        // behind it.
        return !interactive || super.onTouchEvent(event);
    }
}
