package unnamed;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus; the analytics tracker listens on it from the start. */
public final class AppEvents {

    private static EventBus bus;

    private AppEvents() {
    }

    public static synchronized EventBus getBus() {
        if (bus == null) {
            bus = EventBus.getDefault();
            bus.register(EventTracker.getInstance());
        }
        return bus;
    }
}
