package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.TouchGesture;

/** The main screen's root: it hands horizontal swipes to its scroller. */
public class ContentFrame extends FrameLayout {

    /** Acts on a swipe; true when it took it. */
    public interface Scroller {
        boolean onGesture(TouchGesture gesture);
    }

    private Scroller scroller;
    private final GestureDetector detector;

    public ContentFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (scroller == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                return Math.abs(dx) > Math.abs(e2.getY() - e1.getY())
                        && scroller.onGesture(new TouchGesture(e1.getX(), dx));
            }
        });
    }

    public void setScroller(Scroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }
}
