package unnamed;

/** Analytics of the live wallpaper: a picture added from a source. */
public final class LiveWallpaperEvents {

    static final LiveWallpaperEvents INSTANCE = new LiveWallpaperEvents();

    public static LiveWallpaperEvents getInstance() {
        return INSTANCE;
    }

    public TrackedEvent event(Screen source) {
        return new TrackedEvent(new EventData("live_wallpaper_add"), new EventData("").put("source", source.name));
    }
}
