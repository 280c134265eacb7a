/*
 * Decodes a picture from a content Uri in two passes. The first pass reads only the bounds. The
 * second decodes with a power-of-two sample size that brings both sides, divided by it, to at most
 * 2048. A failed decode marks the view not found and leaves it without a bitmap. Zoom is held in
 * scale, bounded by maxScale, together with a focus point that toSourceX and toSourceY use to map
 * view coordinates back into the picture. The shrunk background is built lazily from the bitmap
 * and dropped on each load and recycle.
 */
package com.brirotix.ui.components.scaleimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.InputStream;

/**
 * The picture of one viewer page, decoded from its file at a bounded size, with a zoom scale and
 * focus (the source point shown at the view's centre). Its background is the picture shrunk.
 */
public class MediaImageView extends TileImageView {

    public static final int MAX_SIZE = 2048;

    public boolean notFound;
    public float scale = 1f;
    public float maxScale = 1f;
    /**
     * NaN means no focus has been set, and the coordinate mappings then use the view's centre
     * instead.
     */
    public float focusX = Float.NaN;
    public float focusY = Float.NaN;
    public Drawable background;

    public MediaImageView(Context context) {
        super(context);
    }

    public MediaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass returns no bitmap and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // A fresh Options drops inJustDecodeBounds so the second pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: 5000 by 3000 gives 5000 / 2 = 2500, still over 2048, then 5000 / 4 = 1250 and
        // 3000 / 4 = 750, so the sample size is 4. Bounds that could not be read are not positive,
        // which leaves the sample size at 1.
        while (width / options.inSampleSize > MAX_SIZE || height / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(context, uri, options);
        notFound = decoded == null;
        // Cleared so getBackgroundBitmap rebuilds it from the new picture.
        background = null;
        setImageBitmap(decoded);
    }

    static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        // The stream is closed by try-with-resources, and a failure to open or decode becomes
        // null, which load treats as not found.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public Drawable getBackgroundBitmap() {
        if (background == null && bitmap != null) {
            // One sixteenth of each side, but at least 1 pixel: a 2048 by 1536 bitmap gives 128 by
            // 96.
            int width = Math.max(1, bitmap.getWidth() / 16);
            int height = Math.max(1, bitmap.getHeight() / 16);
            background = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
        }
        return background;
    }

    public boolean isNotFound() {
        return notFound;
    }

    public boolean isPlaceholder() {
        return bitmap == null;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setScaleAndCenter(float scale, float sourceX, float sourceY) {
        // Clamps to between 1 and maxScale, with a maxScale below 1 counting as 1. With maxScale
        // 4, a scale of 6 becomes 4 and 0.5 becomes 1.
        this.scale = Math.max(1f, Math.min(scale, Math.max(1f, maxScale)));
        focusX = sourceX;
        focusY = sourceY;
        setScaleX(this.scale);
        setScaleY(this.scale);
    }

    public float getScale() {
        return scale;
    }

    public float toSourceX(float viewX) {
        float center = Float.isNaN(focusX) ? getWidth() / 2f : focusX;
        // The view centre maps to the focus, and offsets from it shrink by the scale. With width
        // 1000, focus 300 and scale 2, view x 700 maps to 300 + 200 / 2 = 400.
        return center + (viewX - getWidth() / 2f) / scale;
    }

    public float toSourceY(float viewY) {
        float center = Float.isNaN(focusY) ? getHeight() / 2f : focusY;
        return center + (viewY - getHeight() / 2f) / scale;
    }

    /**
     * With clear false the view keeps drawing the old picture, but the fields forget it, so
     * isReady and isPlaceholder report no picture.
     */
    public void recycle(boolean clear) {
        if (clear) {
            super.setImageBitmap(null);
        }
        bitmap = null;
        background = null;
    }
}
