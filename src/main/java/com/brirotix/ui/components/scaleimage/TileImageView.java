/*
 * Remembers each bitmap passed to setImageBitmap in a public field that isReady checks and
 * subclasses read. A null bitmap counts as not ready.
 */
package com.brirotix.ui.components.scaleimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view that knows whether its picture has been set. */
public class TileImageView extends ImageView {

    public Bitmap bitmap;

    public TileImageView(Context context) {
        super(context);
    }

    public TileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public boolean isReady() {
        return bitmap != null;
    }
}
