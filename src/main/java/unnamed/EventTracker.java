/*
 * Wraps events in TrackedEvent pairs of a name-only EventData and an attribute-bearing one.
 * onEvent sends such a pair as soon as an EventData is posted. The other methods return the pair
 * unsent.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;

/** Builds analytics events and sends those posted on the app's event bus (the playback events). */
public final class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static void trackSuggestionsDisabled() {
        AnalyticsTracker.getInstance().logEvent("suggestions_disabled");
    }

    public EventBuilder event(long value) {
        return new EventBuilder(value);
    }

    public TrackedEvent track(EventData event) {
        return new TrackedEvent(event, new EventData(event.name));
    }

    public TrackedEvent folderRemoved(int itemCount) {
        // The event name goes in the first EventData and the item count in the second.
        return new TrackedEvent(new EventData("folder_removed"), new EventData("").put("items", itemCount));
    }

    /**
     * EventBus calls this for every posted EventData once this object is registered on the bus.
     */
    @Subscribe
    public void onEvent(EventData event) {
        new TrackedEvent(new EventData(event.name), event).send();
    }
}
