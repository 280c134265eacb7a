package unnamed;

/** Reports changes the user makes in the settings. */
public final class SettingsAnalytics {

    private SettingsAnalytics() {
    }

    public static void trackSettingChanged() {
        AnalyticsTracker.getInstance().logEvent("setting_changed");
    }

    public static void trackCameraShortcutChanged(boolean enabled) {
        AnalyticsTracker.getInstance().logEvent("camera_shortcut_changed " + enabled);
    }
}
