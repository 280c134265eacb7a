package unnamed;

import android.net.Uri;

/** The app's change notifications: URIs that loaders observe and writers notify. */
public final class Notifications {

    private Notifications() {
    }

    public static final class Upload {

        private Upload() {
        }

        public static final Uri SETTINGS_CHANGED = Uri.parse("content://com.brirotix.gallery/notifications/upload/settings");
    }
}
