package unnamed;

import android.net.Uri;

/** The app's content provider contract. */
public final class MediaContract {

    public static final String AUTHORITY = "com.brirotix.gallery";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private MediaContract() {
    }

    public static final class Media {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "media");

        private Media() {
        }
    }
}
