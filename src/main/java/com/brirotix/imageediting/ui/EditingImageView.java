/*
 * Wraps GPUImage's view. A photo file is decoded down to at most 2048 px on its longer side and
 * shown. It is then reported first to the per-call callback and then to the listener set on the
 * view. decode is a static two-pass helper that can be used on its own. setImage(File, ...) does
 * nothing when the file cannot be decoded.
 */
package com.brirotix.imageediting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.ImageViewOptions;

/**
 * GPUImage's view as the editor uses it: loads a photo file with a callback once it is shown, tells
 * a listener about every photo loaded, and takes the app's scale types.
 */
public class EditingImageView extends GPUImageView {
    public static final int MAX_SIZE = 2048;

    private ImageViewOptions.OnImageLoadedListener onImageLoadedListener;

    public EditingImageView(Context context) {
        super(context);
    }

    public EditingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ImageViewOptions.ScaleType scaleType) {
        setScaleType(scaleType.toGPUImage());
    }

    public void setOnImageLoadedListener(ImageViewOptions.OnImageLoadedListener listener) {
        onImageLoadedListener = listener;
    }

    /**
     * Neither callback fires when decoding fails. The callback argument is called without a null
     * check, while the listener is optional.
     */
    public void setImage(File file, ImageViewOptions.OnImageLoadedListener callback) {
        Bitmap bitmap = decode(file, MAX_SIZE);
        if (bitmap == null) {
            return;
        }
        setImage(bitmap);
        callback.onImageLoaded(getGPUImage());
        if (onImageLoadedListener != null) {
            onImageLoadedListener.onImageLoaded(getGPUImage());
        }
    }

    public static Bitmap decode(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. outWidth and outHeight stay at or below zero
        // when the file is not a decodable image, and that is treated as failure.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles a power-of-two sample until the longer side fits. For a 5000×3000 photo: 5000/1,
        // then 2500, then 1250, so the sample is 4 and the result is about 1250×750. Because of
        // integer division, 4097 px stops at sample 2, since 4097/2 = 2048.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // This second decode can still return null, which setImage(File, ...) checks.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
