/*
 * Builds a request for one media item; start stores it as a selected wallpaper source through
 * LiveWallpaperAction, with type as the wallpaper mode, then shows a confirmation toast if asked.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.brirotix.gallery.R;

import java.util.Collections;

/** Adds one media item to the live wallpaper's pictures, in the given wallpaper mode. */
public class LiveWallpaperRequest {

    public int type;
    public long mediaItemId;
    public boolean showToast;
    public boolean animated;

    /**
     * Returns the same request unchanged; it only opens a builder chain.
     */
    public LiveWallpaperRequest add() {
        return this;
    }

    public LiveWallpaperRequest setType(int type) {
        this.type = type;
        return this;
    }

    public LiveWallpaperRequest setMediaItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        return this;
    }

    public LiveWallpaperRequest setShowToast(boolean showToast) {
        this.showToast = showToast;
        return this;
    }

    public LiveWallpaperRequest setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public void start(Context context) {
        // The id is wrapped in a one-element list and enabled is forced, so the item ends up both
        // known and selected; any stored mode is overwritten by type.
        new LiveWallpaperAction().init().setMode(type).setItems(Collections.singletonList(mediaItemId))
                .setEnabled(true).start(context);
        if (showToast) {
            Toast.makeText(context, R.string.live_wallpaper_added, Toast.LENGTH_SHORT).show();
        }
    }
}
