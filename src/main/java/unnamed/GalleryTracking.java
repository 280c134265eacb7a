package unnamed;

/** Analytics events of the gallery's screens and prompts. */
public final class GalleryTracking {

    private GalleryTracking() {
    }

    public static void permissionPromptShown() {
        AnalyticsTracker.getInstance().logEvent("storage_permission_prompt_shown");
    }

    public static void permissionGranted() {
        AnalyticsTracker.getInstance().logEvent("storage_permission_granted");
    }
}
