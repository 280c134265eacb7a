/*
 * Sprite animation built from one drawable resource, using a shared table of ten frame durations
 * that each hold 41.
 */
package unnamed;

import android.content.Context;

import com.brirotix.gallery.R;

public class CloudsSyncAnimation extends SpriteAnimationDrawable {

    /**
     * Shared by every instance and filled once by the static block below.
     */
    public static long[] frameDurations = new long[10];
    static {
        for (int i=0; i < 10; i++) {
            frameDurations[i] = 41L;
        }
    }

    public CloudsSyncAnimation(Context context) {
        super(context, R.drawable.i_24_clouds_sync_active_sprite, frameDurations, 1, 10);
    }
}
