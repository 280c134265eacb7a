/*
 * A lazily created, process-wide holder of the application's Resources. Every getter reads its
 * boolean, string or text resource at call time instead of caching the value. The is*Enabled flags
 * tell whether a section is on, and the other getters return the configured links, contact address
 * and help title. getInstance is synchronized, so concurrent first calls create one instance.
 */
package unnamed;

import android.content.res.Resources;

import com.brirotix.gallery.R;

/** The licence terms this build ships with, from its resources; no key changes them. */
public final class LicenseManager {
    private static LicenseManager instance;
    private final Resources resources;

    private LicenseManager(Resources resources) {
        this.resources = resources;
    }

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager(AppContext.get().getResources());
        }
        return instance;
    }

    public boolean isPoweredByEnabled() {
        return resources.getBoolean(R.bool.license_powered_by_enabled);
    }

    public boolean isContactUsEnabled() {
        return resources.getBoolean(R.bool.license_contact_us_enabled);
    }

    public boolean isHelpEnabled() {
        return resources.getBoolean(R.bool.license_help_enabled);
    }

    public boolean isLicenseInfoEnabled() {
        return resources.getBoolean(R.bool.license_info_enabled);
    }

    public boolean isPolicySectionEnabled() {
        return resources.getBoolean(R.bool.license_policy_enabled);
    }

    public String getPoweredByUrl() {
        return resources.getString(R.string.license_powered_by_url);
    }

    public String getTermsUrl() {
        return resources.getString(R.string.license_terms_url);
    }

    public String getPrivacyPolicyUrl() {
        return resources.getString(R.string.license_privacy_policy_url);
    }

    public String getLicenseInfoUrl() {
        return resources.getString(R.string.license_info_url);
    }

    public String getHelpUrl() {
        return resources.getString(R.string.license_help_url);
    }

    public String getContactUsAddress() {
        return resources.getString(R.string.license_contact_us_address);
    }

    /**
     * getText, unlike the getString calls above, keeps any styling spans in the resource, which is
     * why it returns a CharSequence.
     */
    public CharSequence getHelpTitle() {
        return resources.getText(R.string.license_help_title);
    }
}
