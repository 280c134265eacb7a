/*
 * A vertical list ViewGroup that stacks every row top to bottom in onMeasure, places each
 * ListItemHolder by setting its X and Y, and scrolls through its own scrollY. setItems replaces
 * all rows at once, creating, inflating and binding one holder per data item. Each holder also
 * serves as its view's layout params. Scrolling comes from three sources: finger drags in
 * onTouchEvent, OverScroller flings stepped in computeScroll, and scrollToOffset with an optional
 * 300 ms animation. All of them pass through scrollTo, which clamps to 0..getMaxScroll. Drags,
 * flings and scrollToOffset each finish in onScrollEnd, which reports idle and notifies the
 * TimelineController.
 */
package com.brirotix.ui.listview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import unnamed.CarouselAdapter;
import unnamed.CarouselHolder;
import unnamed.DataBinding;
import unnamed.ListItemAdapter;
import unnamed.ListItemHolder;
import unnamed.MediaListState;
import unnamed.MediaViewerItem;
import unnamed.TimePeriod;
import unnamed.TimelineController;

/** The app's own vertical list: one ListItemHolder per row, placed by translation. */
public class ListView extends ViewGroup {

    /**
     * Gives outside code the fling engine together with this list's current scroll position.
     */
    public final class Scroller {
        public final OverScroller overScroller = new OverScroller(getContext());

        public int getScrollX() {
            return ListView.this.getScrollX();
        }

        public int getScrollY() {
            return ListView.this.getScrollY();
        }
    }

    public interface ScrollListener {
        void onScrolled(ListView listView, int firstVisibleRow);

        void onScrollStateChanged(ListView listView, int state);
    }

    /**
     * Reported through ScrollListener.onScrollStateChanged, and only when the state actually
     * changes.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public ScrollListener scrollListener;
    public int scrollState = SCROLL_STATE_IDLE;
    public final Scroller scroller;
    /**
     * Rows in index order. getRowTop relies on this, because it treats holders.get(row) as row
     * number row.
     */
    public final List<ListItemHolder<?, ?>> holders = new ArrayList<>();
    public TimelineController timelineController;
    public int contentHeight;
    /**
     * Extra scroll allowed beyond the content range; getStartOffset returns it and getMaxScroll
     * adds it.
     */
    public int scrollOffset;
    public int endOffset;
    /**
     * glowStartOffset and glowEndOffset shift the top and bottom edge glows away from the view's
     * edges.
     */
    public int glowStartOffset;
    public int glowEndOffset;
    public final EdgeEffect topGlow;
    public final EdgeEffect bottomGlow;
    public final int touchSlop;
    public VelocityTracker velocityTracker;
    public float lastY;
    /**
     * True while a finger drag moves the list; passed to the timeline controller with each scroll
     * change.
     */
    public boolean dragging;
    /**
     * Set when a fling starts, so that computeScroll calls onScrollEnd once the OverScroller
     * finishes.
     */
    public boolean settling;
    public ValueAnimator scrollAnimator;
    /**
     * End position of the running animation, which getTargetScrollPosition reports while the
     * animation runs.
     */
    public int scrollTarget;

    public ListView(Context context) {
        this(context, null);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller();
        topGlow = new EdgeEffect(context);
        bottomGlow = new EdgeEffect(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A ViewGroup that will not draw may have draw() skipped, and the edge glows are painted
        // in draw().
        setWillNotDraw(false);
    }

    public Scroller getScroller() {
        return scroller;
    }

    public <H, D> List<ListItemHolder<H, D>> setItems(ListItemAdapter<H, D> adapter, List<D> rows) {
        // Old holders are unbound before their views are removed, so none stays bound to data
        // after the rows are replaced.
        for (ListItemHolder<?, ?> holder : holders) {
            holder.unbind();
        }
        holders.clear();
        removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final List<ListItemHolder<H, D>> made = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            final ListItemHolder<H, D> holder = new ListItemHolder<>(this, adapter);
            holder.index = i;
            // The holder is passed as the child's layout params, which checkLayoutParams requires.
            addView(holder.inflateView(inflater), holder);
            holder.loadValue();
            holder.bind(rows.get(i));
            holder.rebind();
            holder.attachTo(this);
            holders.add(holder);
            made.add(holder);
        }
        // Row positions are only computed in onMeasure, so the new rows have no place until this
        // layout pass runs.
        requestLayout();
        // Returns only the holders made by this call, typed for the caller's adapter; the holders
        // field keeps them untyped.
        return made;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    public int getFirstVisibleRow() {
        for (ListItemHolder<?, ?> holder : holders) {
            // Holders are in top-to-bottom order, so the first one whose bottom lies below the
            // scroll position is the first row on screen. Returns -1 when none does.
            if (holder.getBottom() > getScrollY()) {
                return holder.index;
            }
        }
        return -1;
    }

    public int getLastVisibleRow() {
        // Keeps overwriting while rows start above the bottom edge, so it ends on the last such
        // row. Returns -1 when the list is empty.
        int last = -1;
        for (ListItemHolder<?, ?> holder : holders) {
            if (holder.getTop() < getScrollY() + getHeight()) {
                last = holder.index;
            }
        }
        return last;
    }

    public int getRowAt(int y) {
        for (ListItemHolder<?, ?> holder : holders) {
            if (y >= holder.getTop() && y < holder.getBottom()) {
                return holder.index;
            }
        }
        // A y below every row, or inside the top padding, answers with the last row; -1 comes only
        // from an empty list.
        return holders.isEmpty() ? -1 : holders.get(holders.size() - 1).index;
    }

    public int getRowTop(int row) {
        // The offset from the content's start, without the top padding, with 0 for a row past the
        // end. Top padding 16 and a row top of 416 give 400.
        return row < holders.size() ? holders.get(row).getTop() - getPaddingTop() : 0;
    }

    public void scrollBy(int dy, boolean animate) {
        scrollToOffset(getScrollY() + dy, animate);
    }

    /**
     * The returned binding hands each new MediaListState to the carousel holder, together with
     * this list.
     */
    public DataBinding<MediaListState> bind(CarouselHolder holder) {
        return new DataBinding<>(state -> holder.bind(this, state));
    }

    public void showPage(CarouselAdapter adapter, MediaViewerItem page, boolean animate) {
        // The adapter's current page is set even when no row holds that page, and then nothing
        // scrolls.
        adapter.current = page;
        for (ListItemHolder<?, ?> holder : holders) {
            if (holder.data == page) {
                // Rows are matched by reference rather than equals. The row's top already includes
                // the top padding.
                scrollToOffset(holder.getTop(), animate);
                return;
            }
        }
    }

    public void setTimelineController(TimelineController timelineController) {
        this.timelineController = timelineController;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int rowWidth = width - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (ListItemHolder<?, ?> holder : holders) {
            // Rows get the exact inner width and any height they ask for, so each row's height is
            // its own measured height.
            holder.view.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            holder.setLeft(0);
            holder.setRight(rowWidth);
            holder.setTop(top);
            holder.setBottom(top + holder.view.getMeasuredHeight());
            top = holder.getBottom();
        }
        // contentHeight excludes padding; getScrollRange adds it back.
        contentHeight = top - getPaddingTop();
        // An UNSPECIFIED height, as a vertical scrolling parent gives, makes the list ask for all
        // rows plus padding. Otherwise it takes the size it is offered, even under AT_MOST.
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? top + getPaddingBottom() : MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (ListItemHolder<?, ?> holder : holders) {
            holder.measure();
            // Rows are placed by translation instead of child layout; getTop already includes the
            // top padding from onMeasure.
            holder.setX(getPaddingLeft() + holder.getLeft());
            holder.setY(holder.getTop());
            // A row counts as visible if any part of it lies between scrollY and scrollY plus the
            // view's height.
            holder.visible = holder.getBottom() > getScrollY() && holder.getTop() < getScrollY() + getHeight();
        }
        // Re-applies the current scroll so that the clamp in scrollTo sees the new content height.
        // A list that has shrunk is pulled back into range.
        scrollTo(getScrollX(), getScrollY());
    }

    public int getScrollRange() {
        // Top and bottom padding 10, content 2000, endOffset 100 and height 800 give 2120 - 800 =
        // 1320. Content shorter than the view gives 0.
        return Math.max(0, getPaddingTop() + contentHeight + getPaddingBottom() + endOffset - getHeight());
    }

    public int getStartOffset() {
        return scrollOffset;
    }

    public int getMaxScroll() {
        // Also the limit that scrollTo clamps to and that flings are bounded by.
        return getScrollRange() + getStartOffset();
    }

    public int getTargetScrollPosition() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            return scrollTarget;
        }
        // During a fling this is where the OverScroller will stop; otherwise it is the current
        // position.
        return scroller.overScroller.isFinished() ? getScrollY() : scroller.overScroller.getFinalY();
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void setGlowStartOffset(int glowStartOffset) {
        this.glowStartOffset = glowStartOffset;
    }

    public void setGlowEndOffset(int glowEndOffset) {
        this.glowEndOffset = glowEndOffset;
    }

    public void setEndOffset(int endOffset, boolean animate) {
        this.endOffset = endOffset;
        // Scrolls only when the current position lies past the new limit, so raising endOffset
        // never moves the list.
        if (getScrollY() > getMaxScroll()) {
            scrollToOffset(getMaxScroll(), animate);
        }
    }

    public int getPeriodOffset(TimePeriod period) {
        return holders.isEmpty() ? 0 : holders.get(holders.size() - 1).getTop() - getPaddingTop();
    }

    public void scrollToOffset(int offset, boolean animate) {
        // Clamped up front so that the animation and scrollTarget hold a reachable position.
        final int target = Math.max(0, Math.min(offset, getMaxScroll()));
        // Any running fling or animation is stopped first, so that two sources never move the list
        // at once.
        scroller.overScroller.forceFinished(true);
        if (scrollAnimator != null) {
            // Cancelling fires the old animator's onAnimationEnd, so its onScrollEnd runs before
            // the new scroll starts.
            scrollAnimator.cancel();
        }
        if (animate) {
            scrollTarget = target;
            scrollAnimator = ValueAnimator.ofInt(getScrollY(), target).setDuration(300);
            // Each frame goes through scrollTo, which clamps again against the getMaxScroll of
            // that moment.
            scrollAnimator.addUpdateListener(a -> scrollTo(0, (Integer) a.getAnimatedValue()));
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onScrollEnd();
                }
            });
            scrollAnimator.start();
        } else {
            scrollTo(0, target);
            onScrollEnd();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamping here covers every scroll this class makes, including the two-argument
        // View.scrollBy, so the list never shows past either end.
        super.scrollTo(x, Math.max(0, Math.min(y, getMaxScroll())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ListItemHolder<?, ?> holder : holders) {
            // Visibility is recomputed for the new position t, with the same test that onLayout
            // uses.
            holder.visible = holder.getBottom() > t && holder.getTop() < t + getHeight();
        }
        if (timelineController != null) {
            // The dragging flag lets the controller tell finger drags apart from flings and
            // animations.
            timelineController.onListScrolled(t, dragging);
        }
        if (scrollListener != null) {
            scrollListener.onScrolled(this, getFirstVisibleRow());
        }
    }

    public void onScrollEnd() {
        // Reports idle first, then tells the timeline controller. setScrollState skips the
        // listener when the state is already idle.
        setScrollState(SCROLL_STATE_IDLE);
        if (timelineController != null) {
            timelineController.onProgrammaticScrollEnd();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the fling; while it runs, each frame scrolls and requests
        // the next frame.
        if (scroller.overScroller.computeScrollOffset()) {
            scrollTo(0, scroller.overScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (settling) {
            settling = false;
            onScrollEnd();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down is recorded but never intercepted, so children get a chance at taps.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastY) > touchSlop) {
            // Past the slop the list takes the gesture. lastY resets here so the first move in
            // onTouchEvent does not jump by the slop distance.
            dragging = true;
            lastY = event.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // Created lazily on the first event of a gesture and recycled when the gesture ends.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling or animation so the list stays under the finger.
                scroller.overScroller.forceFinished(true);
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }
                lastY = event.getY();
                dragging = true;
                setScrollState(SCROLL_STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy, which scrolls further down the list.
                final int dy = (int) (lastY - event.getY());
                lastY = event.getY();
                final int y = getScrollY() + dy;
                if (y < 0) {
                    // Pulls past either end feed the edge glows as a fraction of the height: 40 px
                    // past the top in an 800 px view pulls by 0.05. The scroll itself is still
                    // clamped by scrollTo.
                    topGlow.onPull((float) -y / Math.max(1, getHeight()));
                } else if (y > getMaxScroll()) {
                    bottomGlow.onPull((float) (y - getMaxScroll()) / Math.max(1, getHeight()));
                }
                scrollTo(0, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                topGlow.onRelease();
                bottomGlow.onRelease();
                velocityTracker.computeCurrentVelocity(1000);
                // computeCurrentVelocity(1000) gives pixels per second. The sign is flipped
                // because an upward finger has negative velocity but must fling towards a larger
                // scrollY.
                final int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    settling = true;
                    setScrollState(SCROLL_STATE_SETTLING);
                    // The fling is bounded to 0..getMaxScroll as it stands when the fling starts.
                    scroller.overScroller.fling(0, getScrollY(), 0, velocity, 0, 0, 0, getMaxScroll());
                    postInvalidateOnAnimation();
                } else {
                    // A release below the minimum fling speed ends the scroll at once.
                    onScrollEnd();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!topGlow.isFinished()) {
            final int save = canvas.save();
            // The canvas is in content coordinates, so adding scrollY keeps the glow at the
            // visible top, lowered by glowStartOffset.
            canvas.translate(0, getScrollY() + glowStartOffset);
            topGlow.setSize(getWidth(), getHeight());
            // draw returns true while the glow is still animating, so another frame is requested.
            if (topGlow.draw(canvas)) {
                postInvalidateOnAnimation();
            }
            canvas.restoreToCount(save);
        }
        if (!bottomGlow.isFinished()) {
            final int save = canvas.save();
            // Moving to the bottom-right corner and turning by 180 degrees makes the glow, which
            // grows down from the canvas top, grow up from the visible bottom instead.
            canvas.translate(getWidth(), getScrollY() + getHeight() + glowEndOffset);
            canvas.rotate(180);
            bottomGlow.setSize(getWidth(), getHeight());
            if (bottomGlow.draw(canvas)) {
                postInvalidateOnAnimation();
            }
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Only a ListItemHolder is accepted as layout params, which matches how setItems adds each
        // row's view.
        return params instanceof ListItemHolder;
    }
}
