package unnamed;

import android.net.Uri;

/** The upload state of files: queued while UploadQueue holds them. */
public class UploadStatusStore {
    public boolean isQueued(Uri file) {
        return UploadQueue.get().getPending().contains(file);
    }
}
