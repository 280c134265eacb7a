package unnamed;

/** The upload settings a loader hands to its host. */
public class UploadSettings {
    public UploadPrefs prefs;
}
