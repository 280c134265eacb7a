package unnamed;

import android.net.Uri;

/** The picture picked for the avatar: the first picked item; no uri when none was picked. */
public final class PickedImage {
    private final Uri uri;

    private PickedImage(Uri uri) {
        this.uri = uri;
    }

    public static PickedImage create(PickerResult result, long sourceId) {
        return new PickedImage(result.getUris().isEmpty() ? null : result.getUris().get(0));
    }

    public Uri getUri() {
        return uri;
    }
}
