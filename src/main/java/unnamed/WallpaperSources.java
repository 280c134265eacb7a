package unnamed;

import android.content.Context;

import java.util.List;

/** What the live wallpaper can draw from: the shown collections and drives, and the storage state. */
public final class WallpaperSources {

    public final Context context;
    public List<Long> collectionIds;
    public List<Long> itemIds;
    public List<MediaCollection> collections;
    public String state;

    public WallpaperSources(Context context) {
        this.context = context;
    }
}
