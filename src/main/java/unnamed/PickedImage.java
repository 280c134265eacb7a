package unnamed;

import android.net.Uri;

/**
 * One picture picked for the avatar: the first picked item and its source; no uri when nothing
 * was picked.
 */
public final class PickedImage {
    private final Uri uri;
    private final long sourceId;

    private PickedImage(Uri uri, long sourceId) {
        this.uri = uri;
        this.sourceId = sourceId;
    }

    public static PickedImage create(PickerResult result, long sourceId) {
        return new PickedImage(result.getUris().isEmpty() ? null : result.getUris().get(0), sourceId);
    }

    public Uri getUri() {
        return uri;
    }

    public long getSourceId() {
        return sourceId;
    }
}
