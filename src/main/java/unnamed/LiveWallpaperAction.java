/*
 * Merges a list of media ids into the wallpaper preferences. Every id joins the known set and is
 * added to or removed from the selected set according to the enabled flag, and the mode is stored
 * with them. The setters chain on one instance, so callers reset it with init, set the fields,
 * then call start.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Adds media items to the live wallpaper's sources (preferences "WallpaperPrefs") and sets its mode. */
public class LiveWallpaperAction {
    public int mode;
    public List<Long> items;
    public boolean enabled;

    public LiveWallpaperAction init() {
        mode = 0;
        // setItems must supply a non-null list before start, since init leaves it null and start
        // iterates it.
        items = null;
        enabled = false;
        return this;
    }

    public LiveWallpaperAction setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public LiveWallpaperAction setItems(List<Long> items) {
        this.items = items;
        return this;
    }

    public LiveWallpaperAction setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void start(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
        // Sets returned by getStringSet must not be changed in place, so both are copied before
        // ids are added or removed.
        final Set<String> all = new HashSet<>(prefs.getStringSet("individualItems", new HashSet<>()));
        final Set<String> selected = new HashSet<>(prefs.getStringSet("selectedItems", new HashSet<>()));
        for (Long id : items) {
            all.add(String.valueOf(id));
            if (enabled) {
                selected.add(String.valueOf(id));
            } else {
                selected.remove(String.valueOf(id));
            }
        }
        prefs.edit().putInt("mode", mode).putStringSet("individualItems", all)
                .putStringSet("selectedItems", selected).apply();
    }
}
