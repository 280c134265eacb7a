package unnamed;

/**
 * Reports changes the user makes in the settings.
 */
public final class SettingsAnalytics {

    private SettingsAnalytics() {
    }

    public static void trackSettingChanged() {
        AnalyticsLog.send("setting_changed");
    }

    public static void trackCameraShortcutChanged(boolean enabled) {
        AnalyticsLog.send("camera_shortcut_changed", String.valueOf(enabled));
    }
}
