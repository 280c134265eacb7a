/*
 * Returns the library's default EventBus; unlike AppEvents, it registers no subscriber.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus. */
public final class AppEventBus {

    private AppEventBus() {
    }

    public static EventBus get() {
        return EventBus.getDefault();
    }
}
