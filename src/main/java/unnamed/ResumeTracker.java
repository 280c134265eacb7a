package unnamed;

import android.app.Activity;
import android.os.SystemClock;

/** A resume after 30 minutes away (or the first one) starts a new analytics session. */
public final class ResumeTracker {

    static final long SESSION_GAP_MS = 30 * 60 * 1000L;
    private static long lastResume = -1;

    private ResumeTracker() {
    }

    public static void track(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (lastResume < 0 || now - lastResume > SESSION_GAP_MS) {
            AppServices.from(activity).analytics().logEvent("SessionStarted");
        }
        lastResume = now;
    }
}
