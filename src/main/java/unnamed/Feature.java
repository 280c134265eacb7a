/*
 * Each flag carries the default that Features uses when no preference overrides it.
 */
package unnamed;

/** The app's feature flags. */
public enum Feature {
    DISPLAY_CAMERA_DIALOG(true),
    MIDRIVE(true);

    public final boolean enabledByDefault;

    Feature(boolean enabledByDefault) {
        this.enabledByDefault = enabledByDefault;
    }
}
