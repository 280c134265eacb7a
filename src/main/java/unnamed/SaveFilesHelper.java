package unnamed;

import androidx.fragment.app.FragmentManager;

/** Saves a cloud item's file on the device, through the download dialog. */
public final class SaveFilesHelper {

    private SaveFilesHelper() {
    }

    public static void show(FragmentManager manager, MediaItem item) {
        DownloadDialog.show(manager, item.getId(), 0);
    }

    public static void showDownload(FragmentManager manager, boolean setAs, Long mediaItemId) {
        DownloadDialog.show(manager, mediaItemId, setAs ? 2 : 0);
    }
}
