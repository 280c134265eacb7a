/*
 * Shows a welcome dialog the first time an activity subscribes after install. The flag is stored
 * in the dialogs shared preferences. The Completable completes at once if the flag is set, and
 * otherwise when the dialog is dismissed, so callers can chain what comes after the welcome.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.brirotix.gallery.R;

import io.reactivex.Completable;

/** The welcome dialog, shown once per install. */
public final class DialogManager {

    private DialogManager() {
    }

    public static Completable from(final Activity activity) {
        // Nothing runs until subscription, and each subscription checks the flag again.
        // Subscribing off the main thread would fail, because a dialog is built here.
        return Completable.create(emitter -> {
            SharedPreferences prefs = activity.getSharedPreferences("dialogs", Context.MODE_PRIVATE);
            if (prefs.getBoolean("welcome_shown", false)) {
                emitter.onComplete();
                return;
            }
            // The flag is saved before showing, so a dialog that is interrupted is not shown
            // again.
            prefs.edit().putBoolean("welcome_shown", true).apply();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.welcome_title)
                    .setMessage(R.string.welcome_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(d -> emitter.onComplete())
                    .show();
        });
    }
}
