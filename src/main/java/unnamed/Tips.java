/*
 * Keeps one-time tip dismissals as booleans in the private "tips" preferences file. Tips opens
 * that file, and each accessor, here commentsTip, pairs it with a fixed key in a Tip. That Tip
 * reads false until dismiss stores true under its key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one-time tips; a dismissed tip is not shown again. */
public final class Tips {

    public static final class Tip {
        public final SharedPreferences prefs;
        public final String key;

        Tip(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        public boolean isDismissed() {
            return prefs.getBoolean(key, false);
        }

        public void dismiss() {
            prefs.edit().putBoolean(key, true).apply();
        }
    }

    public final SharedPreferences prefs;

    Tips(Context context) {
        prefs = context.getSharedPreferences("tips", Context.MODE_PRIVATE);
    }

    public static Tips from(Context context) {
        return new Tips(context);
    }

    public Tip commentsTip() {
        return new Tip(prefs, "comments");
    }
}
