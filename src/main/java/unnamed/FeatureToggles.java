package unnamed;

import com.brirotix.gallery.R;

/** Features switched on or off for this build, from the build's resources. */
public final class FeatureToggles {

    private FeatureToggles() {
    }

    public static boolean isPrivacySectionEnabled() {
        return AppContext.get().getResources().getBoolean(R.bool.feature_privacy_section);
    }
}
