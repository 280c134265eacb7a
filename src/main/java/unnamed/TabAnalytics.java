/*
 * Each method logs one fixed event through the shared AnalyticsTracker, naming the tab the camera
 * was opened from: all, photos, videos or favorites.
 */
package unnamed;

/** The tab shown when the camera is opened from it. */
public final class TabAnalytics {

    private TabAnalytics() {
    }

    public static void logAll() {
        AnalyticsTracker.getInstance().logEvent("CameraFromTabAll");
    }

    public static void logPhotos() {
        AnalyticsTracker.getInstance().logEvent("CameraFromTabPhotos");
    }

    public static void logVideos() {
        AnalyticsTracker.getInstance().logEvent("CameraFromTabVideos");
    }

    public static void logFavorites() {
        AnalyticsTracker.getInstance().logEvent("CameraFromTabFavorites");
    }
}
