package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Feature flags: each Feature's default, unless the "features" preferences override it. */
public final class Features {

    private final SharedPreferences prefs;

    Features(Context context) {
        prefs = context.getSharedPreferences("features", Context.MODE_PRIVATE);
    }

    public boolean isEnabled(Feature feature) {
        return prefs.getBoolean(feature.name(), feature.enabledByDefault);
    }
}
