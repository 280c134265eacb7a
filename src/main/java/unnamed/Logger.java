package unnamed;

import android.util.Log;

/** The app's log. */
public final class Logger {

    private Logger() {
    }

    public static void exception(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
