/*
 * Posts and cancels one notification counting new items in the user's drives, always under the
 * same fixed id, so a new count replaces the previous one and clear removes it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.brirotix.gallery.R;

/** The notification of new items in the user's drives; a drive's screen clears it when shown. */
public final class MiDriveNotifications {

    static final int ID = 0x4d44;
    static final String CHANNEL = "mi_drive";

    private final Context context;

    public MiDriveNotifications(Context context) {
        this.context = context.getApplicationContext();
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notifyNewItems(Context context, int count) {
        // The channel is created on every post; creating a channel whose id already exists is
        // allowed, so no separate setup step is needed.
        manager().createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.sidebar_mi_drive), NotificationManager.IMPORTANCE_DEFAULT));
        manager().notify(ID, new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(context.getString(R.string.sidebar_mi_drive))
                .setContentText(context.getResources().getQuantityString(R.plurals.new_drive_items, count, count))
                .build());
    }

    public void clear() {
        manager().cancel(ID);
    }
}
