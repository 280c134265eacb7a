package unnamed;

import android.net.Uri;

/** The upload state of files, as UploadQueue keeps it. */
public class UploadStatusStore {
    /** The string resource of the file's upload state, or 0 when it was never queued. */
    public int getState(Uri file) {
        return UploadQueue.get().getState(file);
    }
}
