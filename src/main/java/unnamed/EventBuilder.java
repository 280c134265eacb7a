package unnamed;

/** An analytics event being built around one value, such as the playback position. */
public final class EventBuilder {

    private final long value;

    EventBuilder(long value) {
        this.value = value;
    }

    public TrackedEvent with(EventData data) {
        return new TrackedEvent(new EventData(data.name).put("value", value), data);
    }
}
