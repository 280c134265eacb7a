/*
 * Draws one cell of a sprite-sheet bitmap at a time, scaled into the drawable's bounds, and
 * animates by posting itself as a Runnable through the drawable callback. Each run moves to the
 * next frame, invalidates and, while running, reschedules itself after that frame's duration. stop
 * cancels the pending run but keeps the frame, so start resumes where the animation stopped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** Cycles the frames of a rows x columns sprite sheet, frame i for frameDurations[i] ms. */
public class SpriteAnimationDrawable extends Drawable implements Animatable, Runnable {
    public final Bitmap sprite;
    public final long[] frameDurations;
    public final int columns;
    public final int frameWidth;
    public final int frameHeight;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Rect frameRect = new Rect();

    public int frame;
    public boolean running;

    public SpriteAnimationDrawable(Context context, int spriteRes, long[] frameDurations, int rows, int columns) {
        this.sprite = BitmapFactory.decodeResource(context.getResources(), spriteRes);
        this.frameDurations = frameDurations;
        this.columns = columns;
        // Integer division: when the sheet doesn't divide evenly, the leftover pixels are never
        // drawn.
        this.frameWidth = sprite.getWidth() / columns;
        this.frameHeight = sprite.getHeight() / rows;
    }

    @Override
    public void draw(Canvas canvas) {
        // Frames go row by row: with 4 columns, frame 6 is column 2 of row 1.
        int left = frame % columns * frameWidth;
        int top = frame / columns * frameHeight;
        frameRect.set(left, top, left + frameWidth, top + frameHeight);
        canvas.drawBitmap(sprite, frameRect, getBounds(), paint);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            // The running check keeps a second start from queueing another run; the first tick
            // comes after the current frame's duration.
            scheduleSelf(this, SystemClock.uptimeMillis() + frameDurations[frame]);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // The frame count is frameDurations.length, and the index wraps back to 0 after the last
        // frame.
        frame = (frame + 1) % frameDurations.length;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + frameDurations[frame]);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is one frame, not the whole sheet.
        return frameWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return frameHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
