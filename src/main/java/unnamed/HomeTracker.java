/*
 * Records home screen events under Screen.home(), such as the live_wallpaper event.
 */
package unnamed;

/** The home screen's events. */
public class HomeTracker extends ScreenTracker {
    public HomeTracker() {
        super(Screen.home());
    }

    public void trackLiveWallpaper() {
        track("live_wallpaper");
    }
}
