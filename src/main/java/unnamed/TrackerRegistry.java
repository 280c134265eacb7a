package unnamed;

import java.util.HashMap;
import java.util.Map;

/** One tracker per screen, made on first use; the home screen's is a HomeTracker. */
public final class TrackerRegistry {
    public static final TrackerRegistry INSTANCE = new TrackerRegistry();

    public final Map<String, ScreenTracker> trackers = new HashMap<>();

    public static TrackerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized ScreenTracker getTracker(Screen screen) {
        ScreenTracker tracker = trackers.get(screen.name);
        if (tracker == null) {
            tracker = Screen.HOME.name.equals(screen.name) ? new HomeTracker() : new ScreenTracker(screen);
            trackers.put(screen.name, tracker);
        }
        return tracker;
    }
}
