/*
 * Wraps the application context and hands out the shared event tracker plus an experiments view
 * backed by private preferences. Each experiments() call builds a new Experiments over the same
 * preference file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** A screen's analytics: its events, and the A/B experiment this install is in. */
public final class Analytics {

    public static final class Experiments {
        public final SharedPreferences prefs;

        Experiments(Context context) {
            prefs = context.getSharedPreferences("experiments", Context.MODE_PRIVATE);
        }

        /**
         * The first call picks variant 0 or 1 at random and stores it, so later calls and later
         * launches return the same value. apply writes to disk in the background, but the
         * in-memory preferences already hold the value for the read below.
         */
        public int getVariant() {
            if (!prefs.contains("variant")) {
                prefs.edit().putInt("variant", new java.util.Random().nextInt(2)).apply();
            }
            return prefs.getInt("variant", 0);
        }
    }

    public final Context context;

    public Analytics(Context context) {
        // Keeps only the application context, so an Analytics never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public AnalyticsTracker events() {
        return AnalyticsTracker.getInstance();
    }

    public Experiments experiments() {
        return new Experiments(context);
    }
}
