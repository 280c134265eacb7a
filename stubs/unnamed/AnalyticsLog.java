package unnamed;

import android.util.Log;

/**
 * Stands in for the analytics backend: each event the trackers send is written to the log.
 */
public final class AnalyticsLog {
    private static final String TAG = "Analytics";

    private AnalyticsLog() {
    }

    public static void send(String event, String... params) {
        Log.i(TAG, event + (params.length == 0 ? "" : " " + String.join(",", params)));
    }
}
