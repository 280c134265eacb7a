/*
 * Registers a queue listener that calls invalidateViews on a NotificationActivity. Once the
 * activity is destroyed, the listener removes itself on the next queue change.
 */
package unnamed;

import android.app.Activity;

import com.brirotix.notification.NotificationActivity;

/** Refreshes an activity's views whenever the upload queue changes. */
public final class UploadHelper {

    public UploadHelper(final Activity activity) {
        // An anonymous class rather than a lambda, so run can pass itself to removeListener.
        UploadQueue.get().addListener(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    UploadQueue.get().removeListener(this);
                } else if (activity instanceof NotificationActivity) {
                    ((NotificationActivity) activity).invalidateViews();
                }
            }
        });
    }
}
