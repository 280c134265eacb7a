/*
 * Keeps two fractions, min never above max and both within 0 to 1. They are drawn as a highlighted
 * segment with a round thumb at each end, over a dimmer full-width track. A touch picks the nearer
 * thumb on the down event and moves only that thumb for the rest of the gesture, never past the
 * other one. The listener is told after every touch event without any values and reads them back
 * through the getters.
 */
package com.brirotix.ui.components.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A bar with two thumbs that choose a range of the video, as fractions from 0 to 1. */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeChanged();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0f;
    private float maxValue = 1f;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setRangeValues(float min, float max) {
        // Arguments are ordered before clamping: (0.8, 0.2) stores 0.2 and 0.8, and (-0.5, 1.5)
        // stores 0 and 1.
        minValue = Math.max(0f, Math.min(min, max));
        maxValue = Math.min(1f, Math.max(min, max));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float radius() {
        // Thumbs are circles as tall as the view, so the track is inset by this radius at both
        // ends.
        return getHeight() / 2f;
    }

    private float valueAt(float x) {
        float width = getWidth() - 2 * radius();
        // Width 220 and height 20 give radius 10 and a track 200 wide, so x 110 maps to 0.5. A
        // view no wider than its height maps every x to 0.
        return width <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - radius()) / width));
    }

    private float xOf(float value) {
        return radius() + value * (getWidth() - 2 * radius());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = valueAt(event.getX());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Ties go to the max thumb: with both thumbs at 0.5, every touch moves max.
            draggingMin = Math.abs(value - minValue) < Math.abs(value - maxValue);
        }
        if (draggingMin) {
            // The moving thumb stops at the other one, so min never crosses max.
            setRangeValues(Math.min(value, maxValue), maxValue);
        } else {
            setRangeValues(minValue, Math.max(value, minValue));
        }
        if (listener != null) {
            listener.onRangeChanged();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // Half the height divided by three, so the lines are one sixth of the view's height thick.
        paint.setStrokeWidth(y / 3);
        paint.setColor(0x80FFFFFF);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(0xFFFFC107);
        canvas.drawLine(xOf(minValue), y, xOf(maxValue), y, paint);
        canvas.drawCircle(xOf(minValue), y, radius(), paint);
        canvas.drawCircle(xOf(maxValue), y, radius(), paint);
    }
}
