/*
 * Drives the drop-target rows during a drag. start shows both rows and hands any saved
 * RepeatAction to the listener. onMove activates the target under the point and deactivates the
 * rest. onDrop maps the target's tag to a PendingAction; only if the listener accepts it does the
 * finish animation play and the slideshow get reported as stopped. finish and reset hide or clear
 * the rows afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.mediaviewer.dragndrop.DragAndDropTarget;
import com.brirotix.mediaviewer.dragndrop.DropActionFinishAnimation;

/**
 * Runs the drop targets of a drag: shows the two target rows, marks the target under the finger
 * and, on a drop on a target, hands its action to the listener, which runs it once the slideshow
 * or drag has stopped.
 */
public class DragAndDropController {

    public interface Listener {
        void onDragNoop();

        /**
         * Returns whether the action was taken. A false result makes onDrop report no drop and
         * skip the animation.
         */
        boolean setPendingAction(PendingAction action);

        void onCarouselPending(RepeatAction repeatAction);

        void onSlideshowStopped();
    }

    public final ViewGroup top;
    public final ViewGroup bottom;
    public final DisplayMetrics metrics;
    public final Listener listener;
    public final DropActionFinishAnimation finishAnimation;
    public final Resources resources;

    public DragAndDropController(ViewGroup top, ViewGroup bottom, DisplayMetrics metrics, Listener listener,
            DropActionFinishAnimation finishAnimation, Resources resources) {
        this.top = top;
        this.bottom = bottom;
        this.metrics = metrics;
        this.listener = listener;
        this.finishAnimation = finishAnimation;
        this.resources = resources;
    }

    public void start() {
        top.setVisibility(View.VISIBLE);
        bottom.setVisibility(View.VISIBLE);
        // RepeatAction.last is static, so an action saved by an earlier drag is offered again
        // here.
        if (RepeatAction.last != null) {
            listener.onCarouselPending(RepeatAction.last);
        }
    }

    public void onMove(int x, int y) {
        // The same target is passed to both rows, so at most one view ends up activated.
        DragAndDropTarget over = findTarget(x, y);
        mark(top, over);
        mark(bottom, over);
    }

    public boolean onDrop(Context context, int x, int y, PointF initial) {
        DragAndDropTarget target = findTarget(x, y);
        // A drop off every target, or on a target without a tag, counts as a no-op for the
        // listener.
        if (target == null || target.getTag() == null) {
            listener.onDragNoop();
            return false;
        }
        // The tag's text must equal a PendingAction constant's name, or valueOf throws
        // IllegalArgumentException.
        if (!listener.setPendingAction(PendingAction.valueOf(target.getTag().toString()))) {
            return false;
        }
        finishAnimation.start();
        listener.onSlideshowStopped();
        return true;
    }

    public void finish(boolean enabled) {
        // true keeps the rows visible after the drag; false hides them.
        int visibility = enabled ? View.VISIBLE : View.GONE;
        top.setVisibility(visibility);
        bottom.setVisibility(visibility);
    }

    public void reset() {
        mark(top, null);
        mark(bottom, null);
    }

    public DragAndDropTarget findTarget(int x, int y) {
        DragAndDropTarget target = findTarget(top, x, y);
        // The top row is searched first, so where targets of both rows overlap the point, the top
        // one wins.
        return target != null ? target : findTarget(bottom, x, y);
    }

    /**
     * Returns the first child, in child order, that is a DragAndDropTarget containing the point.
     * Other views are skipped.
     */
    static DragAndDropTarget findTarget(ViewGroup group, int x, int y) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DragAndDropTarget && ((DragAndDropTarget) child).contains(x, y)) {
                return (DragAndDropTarget) child;
            }
        }
        return null;
    }

    static void mark(ViewGroup group, View over) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Passing null deactivates every child, which is how reset clears the marks.
            group.getChildAt(i).setActivated(group.getChildAt(i) == over);
        }
    }
}
