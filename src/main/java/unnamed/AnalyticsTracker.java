package unnamed;

/** The app's analytics: events go to the analytics backend. */
public final class AnalyticsTracker {

    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void track(AnalyticsEvent event) {
        logEvent(event.name());
    }

    public void logEvent(String event) {
        AnalyticsBackend.send(event);
    }
}
