/*
 * A root frame that watches all touches on their way to its children. A GestureDetector passes
 * mostly horizontal flings to the Scroller, and if the Scroller accepts one, the frame intercepts
 * the stream. On every measure, each child whose ContentFrame.LayoutParams flags include
 * FLAG_BELOW_ACTION_BAR gets a top margin equal to the theme's action bar height. Every other such
 * child gets 0. The LayoutParams overrides make children added with other param types fall back to
 * this class.
 */
package com.brirotix.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.TouchGesture;

/** The main screen's root: it hands horizontal swipes to its scroller. */
public class ContentFrame extends FrameLayout {
    /**
     * Bit tested in LayoutParams.flags during measure.
     */
    public static final int FLAG_BELOW_ACTION_BAR = 2;

    public interface Scroller {
        /**
         * Returns true when it takes the gesture, which lets the frame intercept the touch stream.
         */
        boolean onGesture(TouchGesture gesture);
    }

    private Scroller scroller;
    private final GestureDetector detector;

    public ContentFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // With no scroller or no starting event, the fling is not consumed.
                if (scroller == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Horizontal means |dx| greater than |dy|. A start at x 500 ending at x 200 with
                // 40 px of vertical travel gives TouchGesture(500, -300). A steeper fling never
                // reaches the scroller.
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
        // Once this returns true, the children get ACTION_CANCEL and the rest of the gesture goes
        // to this view.
        return detector.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    private int actionBarHeight() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // Converts the theme dimension to pixels: 56dp at density 2 gives 112. A theme without
            // the attribute yields 0.
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int barHeight = actionBarHeight();
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            if (params instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) params;
                // Overwritten on each measure, so any other top margin on these children is lost.
                // A flags value of 2 gives the bar height, and 0 gives 0.
                lp.topMargin = (lp.flags & FLAG_BELOW_ACTION_BAR) != 0 ? barHeight : 0;
            }
        }
        // The margins must be set before super measures, which reads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other param types fail this check. ViewGroup then converts them through
        // generateLayoutParams(p) below, which keeps only width and height, so flags start at 0.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        /**
         * Defaults to 0; it is set from code, not read from layout attributes.
         */
        public int flags;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
