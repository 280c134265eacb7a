package unnamed;

/**
 * The upload settings screen of the account settings. The uploads part of the app fills it; until
 * then it opens as unavailable, under its title.
 */
public class UploadSettingsFragment extends UnavailableScreenFragment {
}
