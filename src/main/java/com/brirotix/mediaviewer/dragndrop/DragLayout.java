/*
 * Turns a long press into a drag. The gesture detector sees every event, in both
 * onInterceptTouchEvent and onTouchEvent. Its long-press callback records the raw start point and
 * asks the drag listener whether to begin. Once dragging is true, interception takes the stream
 * from the children and moves go to onDragMoved. The release is offered to the drop listener
 * together with the start point. onDragEnded runs on cancel, or when no drop listener accepts the
 * release.
 */
package com.brirotix.mediaviewer.dragndrop;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A page that can be dragged: a long press starts the drag, moves report where it is, and the
 * release is offered to the drop listener (a refused or missing drop ends the drag).
 */
public class DragLayout extends FrameLayout {

    public interface DragListener {
        boolean onDragStart(DragLayout layout);

        void onDragMoved(DragLayout layout, int x, int y);

        void onDragEnded();
    }

    public interface DropListener {
        boolean onDragOver(DragLayout layout, int x, int y, PointF initial);
    }

    public DragListener dragListener;
    public DropListener dropListener;
    public boolean dragging;
    /**
     * Screen-space point of the long press, handed to onDragOver so the drop side can compare it
     * with the release point.
     */
    public final PointF initial = new PointF();
    public final GestureDetector detector;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                initial.set(e.getRawX(), e.getRawY());
                // Without a drag listener, or if it returns false, the press starts no drag.
                dragging = dragListener != null && dragListener.onDragStart(DragLayout.this);
            }
        });
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returns false until the long press has started a drag, so children still get taps and
        // scrolls. After that, the remaining events are intercepted and arrive in onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (!dragging) {
            // Events are consumed even when not dragging, so the detector keeps receiving the
            // stream and can still recognise a long press.
            return true;
        }
        // Raw coordinates are screen-based, the same space as initial.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragListener.onDragMoved(this, x, y);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // dragging is cleared before any callback runs, so listeners already see the drag
                // as over. When onDragOver returns true, onDragEnded is not called.
                if (dropListener == null || !dropListener.onDragOver(this, x, y, initial)) {
                    dragListener.onDragEnded();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragListener.onDragEnded();
                break;
            default:
                break;
        }
        return true;
    }
}
