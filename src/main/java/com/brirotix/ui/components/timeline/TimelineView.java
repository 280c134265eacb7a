/*
 * Draws date labels in a FrameLayout whose own scroll moves them, with start and end buttons at
 * its top and bottom that call the TimelineController. Labels come from updateLabels as a
 * SparseArray keyed by list offset. Each one is drawn 1/64 of its key below the view's vertical
 * centre. A touch becomes either a vertical drag or a horizontal drag. A vertical drag scrolls
 * this view within scrollMax / 64 and reports the position to the controller. A horizontal drag
 * feeds onDrag and ends with toggle. The controller must be set before a button is tapped, and
 * touch handling ignores events while it is null.
 */
package com.brirotix.ui.components.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brirotix.gallery.R;

import java.util.Date;

import unnamed.TimelineController;

/** The strip beside the list: date labels scrolled with it (at 1/64 of their offset) and jump buttons. */
public class TimelineView extends FrameLayout {

    public TimelineController controller;
    public SparseArray<Date> labels = new SparseArray<>();
    public int scrollMax;
    public final Button startButton;
    public final Button endButton;
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How many pixels a finger must move before a touch counts as a drag.
     */
    public final int touchSlop;
    /**
     * downX and downY hold where the gesture started, for the slop test. lastX and lastY hold the
     * previous event, for per-move deltas.
     */
    public float downX, downY, lastX, lastY;
    /**
     * 0 while undecided, 1 for a vertical drag that scrolls the labels, 2 for a horizontal drag
     * passed to the controller.
     */
    public int mode;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; clearing this flag lets the labels be drawn.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        labelPaint.setColor(Color.WHITE);
        // 11 sp in pixels, so the labels follow the user's font scale.
        labelPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
        startButton = new Button(context);
        startButton.setId(R.id.timeline_scroll_to_start);
        startButton.setText(R.string.timeline_scroll_to_start);
        // The lambdas read the field at click time, so the controller can be set after
        // construction but must be set before any click.
        startButton.setOnClickListener(v -> controller.scrollToStart());
        addView(startButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        endButton = new Button(context);
        endButton.setId(R.id.timeline_scroll_to_end);
        endButton.setText(R.string.timeline_scroll_to_end);
        endButton.setOnClickListener(v -> controller.scrollToEnd());
        addView(endButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setTimelineController(TimelineController controller) {
        this.controller = controller;
    }

    public void setScrollToStartVisible(boolean visible) {
        startButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setScrollToEndVisible(boolean visible) {
        endButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void updateLabels(SparseArray<Date> labels, int scrollMax) {
        this.labels = labels;
        this.scrollMax = scrollMax;
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The buttons stay in place while the labels scroll.
        startButton.setTranslationY(t);
        endButton.setTranslationY(t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < labels.size(); i++) {
            // y is the text baseline in content coordinates. A label keyed 6400 sits 100 px below
            // the centre, and with the view scrolled to 100 it appears exactly at the centre.
            final float y = labels.keyAt(i) / 64f + getHeight() / 2f;
            // Formatted on every draw, with the month-and-year pattern in the default locale.
            canvas.drawText(DateFormat.format("MMM yyyy", labels.valueAt(i)).toString(),
                    getPaddingLeft(), y, labelPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting only once a drag is recognised lets plain taps reach the buttons.
        return handleDrag(event, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleDrag(event, false);
        // Returns true even for events handleDrag ignores, so this view keeps receiving the rest
        // of any gesture it is handed.
        return true;
    }

    public boolean handleDrag(MotionEvent event, boolean intercepting) {
        if (controller == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                // Each new gesture starts undecided.
                mode = 0;
                // Not claiming the down lets a button take the gesture, while later moves still
                // pass through onInterceptTouchEvent.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mode == 0) {
                    // Vertical movement is tested first, so a diagonal move past the slop on both
                    // axes becomes a vertical drag.
                    if (Math.abs(event.getY() - downY) > touchSlop) {
                        mode = 1;
                        // The controller gets true only on the move that starts the drag, and
                        // false on the moves after it.
                        controller.scrollTimelineTo(getScrollY(), true);
                    } else if (Math.abs(event.getX() - downX) > touchSlop) {
                        mode = 2;
                    }
                } else if (mode == 1) {
                    // Follows the finger, clamped to 0..scrollMax / 64. With scrollMax 12800 the
                    // limit is 200, so a scroll of 190 plus a 30 px move stops at 200.
                    final int y = Math.max(0, Math.min(scrollMax / 64, getScrollY() + (int) (event.getY() - lastY)));
                    scrollTo(0, y);
                    controller.scrollTimelineTo(y, false);
                } else {
                    // The distance since the last move, positive when the finger moves left.
                    controller.onDrag(lastX - event.getX());
                }
                lastX = event.getX();
                lastY = event.getY();
                // While undecided the move is not claimed; once a mode is chosen, intercepting
                // takes the gesture away from the child.
                return mode != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == 1) {
                    controller.onUserScrollEnd();
                } else if (mode == 2) {
                    // A horizontal drag toggles the controller when it ends, whether the gesture
                    // ended with UP or CANCEL.
                    controller.toggle();
                }
                final boolean dragged = mode != 0;
                mode = 0;
                // Only the intercept path reports a finished drag as claimed; onTouchEvent returns
                // true either way.
                return dragged && intercepting;
            default:
                return false;
        }
    }
}
