package unnamed;

/** An analytics event with its attributes, sent to the analytics backend. */
public class AnalyticsEvent extends EventData {

    public static final AnalyticsEvent APP_RESUMED = new AnalyticsEvent("APP_RESUMED");

    public AnalyticsEvent(String name) {
        super(name);
    }

    public String name() {
        return name;
    }

    public void send() {
        AnalyticsBackend.send(attributes.isEmpty() ? name : name + " " + attributes);
    }
}
