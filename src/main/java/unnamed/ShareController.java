/*
 * Tracks whether a share is running and shows it on one anchor view: while running, the view is at
 * 0.4 alpha and disabled. start, cancel and complete set the flag and redraw. attachTo applies the
 * current state to a new view, and detachFrom resets it.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.brirotix.gallery.R;

/** Shows a running share on its view: dimmed and busy until the share ends. */
public final class ShareController {

    private final Activity activity;
    private View anchor;
    private boolean running;
    private boolean miDriveAlbum;

    public ShareController(Activity activity) {
        this.activity = activity;
    }

    public boolean isRunning() {
        return running;
    }

    public void start(boolean miDriveAlbum) {
        this.miDriveAlbum = miDriveAlbum;
        running = true;
        show();
    }

    public void cancel() {
        running = false;
        show();
    }

    public void complete() {
        running = false;
        show();
        // Only completion shows a toast, worded for an album or for items according to the flag
        // saved by start.
        Toast.makeText(activity, miDriveAlbum ? R.string.mi_drive_share_album_done : R.string.mi_drive_share_done,
                Toast.LENGTH_SHORT).show();
    }

    public void attachTo(View view) {
        anchor = view;
        show();
    }

    public void detachFrom(View view) {
        // Only the current anchor is reset; any other view passed in is left as it is.
        if (anchor == view) {
            view.setAlpha(1f);
            view.setEnabled(true);
            anchor = null;
        }
    }

    private void show() {
        if (anchor != null) {
            anchor.setAlpha(running ? 0.4f : 1f);
            anchor.setEnabled(!running);
        }
    }
}
