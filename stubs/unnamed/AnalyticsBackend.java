package unnamed;

import android.util.Log;

/** Stands in for the analytics backend: each event is written to the log under the tag "Analytics". */
public final class AnalyticsBackend {

    private AnalyticsBackend() {
    }

    public static void send(String event) {
        Log.i("Analytics", event);
    }
}
