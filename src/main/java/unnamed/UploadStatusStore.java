package unnamed;

import android.net.Uri;

/** The upload state of files, as UploadQueue keeps it. */
public class UploadStatusStore {
    public int getState(Uri file) {
        return UploadQueue.get().getState(file);
    }
}
