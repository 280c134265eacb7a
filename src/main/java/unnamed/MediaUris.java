package unnamed;

import android.net.Uri;

/** The app provider's URIs of a media item: its row, and its file. */
public final class MediaUris {

    private MediaUris() {
    }

    public static Uri getContentUri(long mediaItemId) {
        return MediaContract.Items.itemUri(mediaItemId);
    }

    public static Uri getContentUri(Long mediaItemId) {
        return getContentUri(mediaItemId.longValue());
    }

    public static Uri getItemUri(long mediaItemId) {
        return getContentUri(mediaItemId).buildUpon().appendPath("file").appendPath(String.valueOf(mediaItemId)).build();
    }
}
