/*
 * Single-method callback that hands one Bitmap to its receiver.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmap(Bitmap bitmap);
}
