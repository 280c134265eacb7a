/*
 * Times one visit to discover with a static start mark. onEnter records the elapsed real time and
 * logs the entry. onLeave logs the whole seconds since then and clears the mark.
 */
package unnamed;

import android.os.SystemClock;

/** Logs entering discover and, on leaving, the seconds spent there. */
public final class DiscoverTracker {

    private static long enteredAt = -1;

    private DiscoverTracker() {
    }

    public static void onEnter() {
        enteredAt = SystemClock.elapsedRealtime();
        AnalyticsTracker.getInstance().logEvent("DiscoverEntered");
    }

    public static void onLeave() {
        // A leave without an earlier enter (mark -1) reports 0. For example, 12,500 ms elapsed
        // gives 12.
        long seconds = enteredAt < 0 ? 0 : (SystemClock.elapsedRealtime() - enteredAt) / 1000;
        enteredAt = -1;
        AnalyticsTracker.getInstance().logEvent("DiscoverLeft:" + seconds);
    }
}
