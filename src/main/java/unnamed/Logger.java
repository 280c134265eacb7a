package unnamed;

import android.util.Log;

/** The app's log. */
public final class Logger {

    private Logger() {
    }

    public static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void exception(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
