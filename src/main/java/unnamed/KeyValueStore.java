package unnamed;

import android.content.Context;

/** Plain string values kept across runs, such as "license_key". */
public final class KeyValueStore {
    static final String PREFERENCES = "key_value_store";

    private KeyValueStore() {
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }
}
