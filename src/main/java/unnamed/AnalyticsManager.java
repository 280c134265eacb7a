package unnamed;

/** Creates the events the viewer fills with the item's type and sends. */
public final class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public AnalyticsEvent newEvent(String name) {
        return new MediaEvent(name);
    }
}
