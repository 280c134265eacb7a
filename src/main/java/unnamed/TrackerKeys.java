/*
 * Holds one registry key whose supplier builds a ScreenTracker for the "account_settings" screen;
 * screenTracker always returns that same key object.
 */
package unnamed;

/** Registry keys of the analytics trackers. */
public final class TrackerKeys {
    private static final ServiceRegistry.Key<ScreenTracker> SCREEN_TRACKER = new ServiceRegistry.Key<>(() -> new ScreenTracker(new Screen("account_settings")));

    private TrackerKeys() {
    }

    public static ServiceRegistry.Key<ScreenTracker> screenTracker() {
        return SCREEN_TRACKER;
    }
}
