/*
 * Draws one media grid cell by hand on the canvas: a centre-cropped image or a grey placeholder, a
 * black dim layer, each added overlay, then a green selection circle, all scaled about the cell's
 * centre. bind stores the item, type and image in the shared cell and sets the selection state.
 * The cell is the one object handed to every overlay for update, touch, draw and unbind.
 * onSizeChanged keeps the cell's bounds equal to the view's size, and onDraw reads those bounds,
 * so drawing relies on layout having run first.
 */
package com.brirotix.ui.mediaitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaItemAnimator;
import unnamed.MediaRecord;
import unnamed.OverlayRenderer;

/** A grid cell: the item's image, a dim layer, the selection mark and overlays. */
public class MediaItemView extends View {

    /**
     * Read only in onDraw. dimAmount multiplies a black layer's alpha of 0x80, selectionProgress
     * multiplies the mark's radius, alpha scales the image, placeholder and mark alpha, and scale
     * zooms the canvas about the centre.
     */
    public static final class State {
        public float dimAmount;
        public float selectionProgress;
        public float alpha = 1f;
        public float scale = 1f;
    }

    public final State viewState = new State();
    public final OverlayRenderer.Cell cell = new OverlayRenderer.Cell();
    public final List<OverlayRenderer> overlays = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Rect source = new Rect();
    public MediaItemAnimator animator;
    public float touchX;
    public float touchY;

    public MediaItemView(Context context) {
        super(context);
    }

    public MediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    public State getViewState() {
        return viewState;
    }

    public OverlayRenderer.Cell getCell() {
        return cell;
    }

    /**
     * Created lazily on first call and kept, so every later call returns the same animator bound
     * to this view.
     */
    public MediaItemAnimator getAnimator() {
        if (animator == null) {
            animator = new MediaItemAnimator(this);
        }
        return animator;
    }

    public void addOverlay(OverlayRenderer overlay) {
        overlays.add(overlay);
    }

    public void bind(MediaRecord item, int type, android.graphics.Bitmap image, boolean selected) {
        // Overlays get onUnbind only when a different, non-null item was bound before, so binding
        // the same item again skips it.
        if (cell.item != null && cell.item != item) {
            for (OverlayRenderer overlay : overlays) {
                overlay.onUnbind(cell);
            }
        }
        cell.item = item;
        cell.type = type;
        cell.image = image;
        // Selection jumps straight to its end values with no animation: selected gives progress 1
        // and full dim, unselected gives 0 for both.
        viewState.selectionProgress = selected ? 1f : 0f;
        viewState.dimAmount = selected ? 1f : 0f;
        for (OverlayRenderer overlay : overlays) {
            overlay.update(cell);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cell.bounds.set(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Only the down event records the position, so moves and ups leave the first touch point
        // in place.
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        for (OverlayRenderer overlay : overlays) {
            // The first overlay that returns true consumes the event. Overlays after it and the
            // View's own handling never see it.
            if (overlay.onTouch(cell, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Rect bounds = cell.bounds;
        // The save count is restored at the end, so the scale does not leak into the parent's
        // drawing.
        final int save = canvas.save();
        canvas.scale(viewState.scale, viewState.scale, bounds.exactCenterX(), bounds.exactCenterY());
        final int alpha = (int) (255 * viewState.alpha);

        paint.setAlpha(255);
        if (cell.image != null) {
            // Center crop: the largest centred part of the image with the cell's aspect.
            final int iw = cell.image.getWidth();
            final int ih = cell.image.getHeight();
            // The long products avoid int overflow. For a 400x300 image in a 100x100 cell, 40000 >
            // 30000, so w = 300*100/100 = 300 and the source is (50,0,350,300). A zero-size side
            // takes the whole image.
            if ((long) iw * bounds.height() > (long) ih * bounds.width()) {
                final int w = bounds.width() == 0 ? iw : ih * bounds.width() / Math.max(1, bounds.height());
                source.set((iw - w) / 2, 0, (iw + w) / 2, ih);
            } else {
                final int h = bounds.height() == 0 ? ih : iw * bounds.height() / Math.max(1, bounds.width());
                source.set(0, (ih - h) / 2, iw, (ih + h) / 2);
            }
            paint.setAlpha(alpha);
            canvas.drawBitmap(cell.image, source, bounds, paint);
        } else {
            paint.setColor(Color.argb(alpha, 0x60, 0x60, 0x60));
            canvas.drawRect(bounds, paint);
        }

        // The dim alpha ignores viewState.alpha. Dim 1 gives 128, and it is drawn before the
        // overlays, so they stay undimmed.
        if (viewState.dimAmount > 0) {
            paint.setColor(Color.argb((int) (0x80 * viewState.dimAmount), 0, 0, 0));
            canvas.drawRect(bounds, paint);
        }

        for (OverlayRenderer overlay : overlays) {
            overlay.draw(canvas, cell);
        }

        if (viewState.selectionProgress > 0) {
            // The mark grows from the top-right corner as the selection is revealed.
            final float radius = Math.min(bounds.width(), bounds.height()) / 8f;
            paint.setColor(Color.argb(alpha, 0x4c, 0xaf, 0x50));
            canvas.drawCircle(bounds.right - radius * 1.5f, bounds.top + radius * 1.5f,
                    radius * viewState.selectionProgress, paint);
        }
        canvas.restoreToCount(save);
    }
}
