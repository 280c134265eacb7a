package unnamed;

/** Sends the events of one screen to the app's analytics, named "screen_event". */
public class ScreenTracker {
    public final Screen screen;

    public ScreenTracker(Screen screen) {
        this.screen = screen;
    }

    public void track(String event) {
        AnalyticsTracker.getInstance().logEvent(screen.name + "_" + event);
    }

    public void onAccountSettingsShown() {
        track("shown");
    }
}
