package unnamed;

import android.content.Context;

/** A one-time move of the app's data, run once at the app's start (AppUpgrades). */
public interface Upgrade {
    void migrate(Context context);
}
