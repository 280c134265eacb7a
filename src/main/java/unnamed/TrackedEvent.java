package unnamed;

/** An analytics event ready to go to the analytics backend. */
public final class TrackedEvent {

    private final EventData event;

    TrackedEvent(EventData event, EventData more) {
        this.event = event;
        event.attributes.putAll(more.attributes);
    }

    public void send() {
        AnalyticsBackend.send(event.name + " " + event.attributes);
    }
}
