/*
 * Image view that shows a photo item's file centre-cropped. It first reads only the image size,
 * then decodes at the largest power-of-two reduction that keeps the shorter side at least 256
 * pixels.
 */
package com.brirotix.ui.thumbnails;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.PhotoItem;

/** A square-cropped thumbnail of a photo item, decoded at about the view's size. */
public class ICThumbnailView extends ImageView {
    private static final int THUMBNAIL_SIZE = 256;

    public ICThumbnailView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public ICThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setItem(PhotoItem item) {
        // A null item clears the image.
        if (item == null) {
            setImageDrawable(null);
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.file.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For a 4000x3000 file the shorter side is 3000. It passes for 1500, 750 and 375, giving a
        // sample size of 8, then 187 < 256 stops it, so the decode is 500x375. If the size cannot
        // be read, the outputs are negative and the loop never runs.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        setImageBitmap(BitmapFactory.decodeFile(item.file.getPath(), options));
    }
}
