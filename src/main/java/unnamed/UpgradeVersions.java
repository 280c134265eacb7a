/*
 * Caches the app versions from the cloud "app_versions" call in the "UpgradeVersions" preferences.
 * refresh stores the result's "required" and "recommended" strings. The getters wrap these in
 * VersionInfo and return null until a refresh has stored a value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

/** The required and recommended app versions the cloud last gave, kept in the preferences. */
public final class UpgradeVersions {

    /**
     * Looked up again on each call through AppContext rather than held in a field.
     */
    public SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("UpgradeVersions", Context.MODE_PRIVATE);
    }

    public void refresh() {
        JsonObject versions = CloudClient.call("app_versions", new JsonObject());
        prefs().edit()
                .putString("required", versions.get("required").getAsString())
                .putString("recommended", versions.get("recommended").getAsString())
                .apply();
    }

    public VersionInfo getRequired() {
        return VersionInfo.of(prefs().getString("required", null));
    }

    public VersionInfo getRecommended() {
        return VersionInfo.of(prefs().getString("recommended", null));
    }
}
