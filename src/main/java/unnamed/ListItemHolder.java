/*
 * Per-row state holder for a custom ListView. It owns the row's view, its item and data, its
 * layout box and its translation, and hands inflating, preparing, binding, unbinding and offset
 * math to its ListItemAdapter. The box setters and setData mark the holder unmeasured, and measure
 * then measures and lays out the view once at exactly the box size. On each axis, the view's
 * translation is a base position plus an offset, so either part can change or be animated on its
 * own.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.ui.listview.ListView;

public class ListItemHolder<H, D> extends ViewGroup.LayoutParams {

    public final ListItemAdapter<H,D> adapter;

    public View view;

    public final ListView listView;
    /**
     * Cleared by every box setter and by setData; measure calls the view's measure and layout only
     * while this is false.
     */
    public boolean measured = false;
    public boolean animating = false;
    public boolean sticky;
    public boolean pressed = false;
    /**
     * Whether adapter.bind has run since the last bind(D); rebind uses it to decide whether to
     * unbind first.
     */
    public boolean bound = false;

    /**
     * Row box: right minus left and bottom minus top give the size that measure uses.
     */
    public int top, bottom, left, right;
    /**
     * Translation on each axis is position plus offset.
     */
    public float x, y;
    public float offsetX, offsetY;

    public H item;
    public D data;

    /**
     * Created lazily once and shared by every animator that createOffsetXAnimator returns.
     */
    public ValueAnimator.AnimatorUpdateListener xUpdateListener;

    public ValueAnimator.AnimatorUpdateListener yUpdateListener;

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        // Requires inflateView to have run, since view is null before that.
        view.setTranslationX(x + offsetX);
    }

    @Deprecated
    public int legacyIndex;
    public boolean visible;
    public int index;

    public ListItemHolder(ListView listView, ListItemAdapter<H, D> adapter) {
        super(MATCH_PARENT, MATCH_PARENT);
        this.listView = listView;
        this.adapter = adapter;
    }

    public void setLeft(int left) {
        this.left = left;
        measured = false;
    }

    public void setRight(int right) {
        this.right = right;
        measured = false;
    }

    public void setX(float x) {
        this.x = x;
        view.setTranslationX(x + offsetX);
    }

    public void setY(float y) {
        this.y = y;
        view.setTranslationY(y+offsetY);
    }

    public void setTop(int top) {
        this.top = top;
        measured = false;
    }

    public float computeOffsetX(ListView listView, float offset) {
        return adapter.computeOffsetX(view, item, getData(), listView, offset);
    }

    public float computeOffsetY(ListView listView, float offset) {
        return adapter.computeOffsetY(view, item, getData(), listView, offset);
    }

    /**
     * Unbinds first only if a binding exists, then binds and runs afterBind, all against the
     * current item and data.
     */
    public void rebind() {
        if (bound) {
            adapter.unbind(view, item, getData());
        }
        adapter.bind(view, item, getData());
        adapter.afterBind(view, item, getData());
        bound = true;
    }

    public void loadValue() {
        // The item is read back from the view by the adapter, not taken from data.
        item = adapter.getValue(view);
    }

    /**
     * Stores the data, which marks the holder unmeasured, and lets the adapter prepare the view.
     * It then clears bound, so the next rebind skips its unbind step.
     */
    public void bind(D data) {
        setData(data);
        adapter.prepare(view, item, data);
        bound = false;
    }

    public ListItemAdapter<H, D> getAdapter() {
        return adapter;
    }

    public int getBottom() {
        return bottom;
    }

    public D getData() {
        return data;
    }

    public H getValue() {
        return item;
    }

    public int getLeft() {
        return left;
    }

    /**
     * On-screen left edge: left 300 with scrollX 100 gives 200.
     */
    public float getScrollAdjustedX() {
        return left - listView.getScroller().getScrollX();
    }

    public float getScrollAdjustedY () {
        return top - listView.getScroller().getScrollY();
    }

    public int getRight() {
        return right;
    }

    public float getY() {
        return y;
    }

    public int getTop() {
        return top;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public View inflateView(LayoutInflater inflater) {
        // Also stores the view, which every other view access needs first.
        view = adapter.inflate(inflater, listView);
        return view;
    }

    public boolean isMeasured() {
        return measured;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * With left 0, right 200, top 50 and bottom 150, the view is measured and laid out as 200 x
     * 100 at (0, 0). Its placement comes from translation, not from layout.
     */
    public void measure() {
        final int w = right - left;
        final int h = bottom - top;

        int measureWidth = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        if (!measured) {
            view.measure(measureWidth, measureHeight);
            view.layout(0, 0, w, h);
            measured = true;
        }
    }

    public void unbind() {
        adapter.unbind(this.view, this.item, getData());
    }

    public void attachTo(ListView listView) {
        adapter.attach(this.view, this.item, getData(), listView);
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
        measured = false;
    }

    public void setData(D data) {
        this.data = data;
        measured = false;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        view.setTranslationY(y + offsetY);
    }

    public ValueAnimator createOffsetXAnimator(float targetX) {
        if (xUpdateListener == null) {
            xUpdateListener = new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffsetX((Float) animation.getAnimatedValue());
                }
            };
        }
        // Runs from the current offset to the target, and each update goes through setOffsetX,
        // which moves the view; the caller must start the animator.
        ValueAnimator animator = ValueAnimator.ofFloat(offsetX, targetX);
        animator.addUpdateListener(xUpdateListener);
        return animator;
    }

    public ValueAnimator createOffsetYAnimator(float targetY) {
        if (yUpdateListener == null) {
            yUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffsetY((Float)animation.getAnimatedValue());
                }
            };
        }
        // Same as the X animator, but drives setOffsetY from the current offsetY.
        ValueAnimator animator = ValueAnimator.ofFloat(offsetY, targetY);
        animator.addUpdateListener(yUpdateListener);
        return animator;
    }
}
