package unnamed;

import android.net.Uri;

/** A file or folder of the device storage as a document under a tree the user granted. */
public class StorageDocument {

    private final Uri uri;

    public StorageDocument(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
