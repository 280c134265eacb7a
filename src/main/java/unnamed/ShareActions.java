/*
 * share turns the items' file paths into file URIs, tells the fragment it started if the fragment
 * is a Listener, and opens a multi-item chooser for a result. The result then goes to onResult,
 * which treats RESULT_OK as completion and any other code as cancellation.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Shares a drive's items with another app (request 10005); the listener hears start, cancel, completion. */
public final class ShareActions {

    public static final int REQUEST_SHARE = 10005;

    public interface Listener {
        void onShareStarted(boolean miDriveAlbum);

        void onShareCancelled();

        void onShareCompleted();
    }

    private ShareActions() {
    }

    public static void share(MiDriveItemsBaseFragment fragment, List<DriveItem> items, boolean miDriveAlbum) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (DriveItem item : items) {
            // Items without a path are skipped. If none remain, nothing starts and no listener
            // call is made.
            if (item.path != null) {
                uris.add(Uri.fromFile(new File(item.path)));
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        if (fragment instanceof Listener) {
            ((Listener) fragment).onShareStarted(miDriveAlbum);
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        fragment.startActivityForResult(Intent.createChooser(send, null), REQUEST_SHARE);
    }

    /**
     * An object that is not a Listener is ignored, the same way share notifies only Listener
     * fragments.
     */
    public static void onResult(Object listener, int resultCode) {
        if (listener instanceof Listener) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                ((Listener) listener).onShareCompleted();
            } else {
                ((Listener) listener).onShareCancelled();
            }
        }
    }
}
