package unnamed;

/** Named analytics events. */
public enum AnalyticsEvent {
    APP_RESUMED
}
