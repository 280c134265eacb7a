/*
 * Overlay that draws a translucent rectangle the size of the dragged item under the finger.
 * startDrag records the item, its size and the grab offset, and makes the layer visible. Each
 * touch moves the rectangle. Lifting the finger clears the item and then reports it, with the
 * drop's y, to the listener. Touches are ignored while no item is held.
 */
package com.brirotix.midrive.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.DriveItem;

/** The layer over a drive's list that carries a dragged item to where it is dropped. */
public class DragController extends View {

    public interface Listener {
        void onDrop(DriveItem item, float y);
    }

    private final Paint paint = new Paint();
    private Listener listener;
    private DriveItem item;
    private int width;
    private int height;
    private float offsetX;
    private float offsetY;
    private float x;
    private float y;

    public DragController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0xa0 makes the rectangle about 63% opaque (160/255).
        paint.setColor(Color.argb(0xa0, 0x4c, 0xaf, 0x50));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isDragging() {
        return item != null;
    }

    public DriveItem getItem() {
        return item;
    }

    /**
     * touchX and touchY are where the finger sits inside the item, so that spot stays under the
     * finger. With offset (40,20) and a touch at (300,500), the rectangle is drawn from (260,480).
     */
    public void startDrag(DriveItem item, int width, int height, float touchX, float touchY) {
        this.item = item;
        this.width = width;
        this.height = height;
        offsetX = touchX;
        offsetY = touchY;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void cancel() {
        // Visibility is left as it is. Clearing the item alone stops both drawing and touch
        // handling.
        item = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (item == null) {
            return false;
        }
        x = event.getX();
        y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // item is cleared before the listener runs, so isDragging is already false inside
            // onDrop. The listener is called without a null check, so it must be set before a drag
            // ends.
            DriveItem dropped = item;
            item = null;
            listener.onDrop(dropped, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            item = null;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (item != null) {
            // The position is the last touch minus the grab offset, and the size is the one given
            // to startDrag.
            canvas.drawRect(x - offsetX, y - offsetY, x - offsetX + width, y - offsetY + height, paint);
        }
    }
}
