/*
 * Wraps android.util.Log with printf-style helpers for each level and renders a Bundle as text.
 */
package unnamed;

import android.os.Bundle;

import android.util.Log;

/** The app's log. */
public final class Logger {

    private Logger() {
    }

    public static String format(String format, Object... args) {
        // With no arguments the text is returned as is, so a message containing % is not parsed as
        // a format; with arguments, String.format throws on a bad format.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void exception(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A separator goes in only once the builder holds more than the opening brace, so keys
            // a=1 and b=x give {a=1, b=x}.
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return text.append('}').toString();
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void error(String tag, String format, Throwable error, Object... args) {
        Log.e(tag, format(format, args), error);
    }
}
