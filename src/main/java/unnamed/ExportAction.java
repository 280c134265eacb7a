/*
 * Turns each item into a content URI with a "file" segment and offers them all through a share
 * chooser that grants read access. The screen's tracker logs "export" before the chooser opens.
 * The screen stays home unless setScreen changes it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brirotix.gallery.R;

import java.util.ArrayList;
import java.util.List;

/** Sends the items' files to another app the user picks. */
public class ExportAction {
    public final List<MediaItem> items;
    public Screen screen = Screen.home();

    public ExportAction(List<MediaItem> items) {
        this.items = items;
    }

    public static ExportAction create(List<MediaItem> items) {
        return new ExportAction(items);
    }

    public ExportAction setScreen(Screen screen) {
        this.screen = screen;
        return this;
    }

    public void execute(Activity activity) {
        // An empty list sends nothing and tracks nothing.
        if (items.isEmpty()) {
            return;
        }
        final ArrayList<Uri> uris = new ArrayList<>();
        for (MediaItem item : items) {
            // Each URI is the item's URI with "file" appended as its last path segment.
            uris.add(MediaContract.Items.itemUri(item.getMediaId()).buildUpon().appendPath("file").build());
        }
        final Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        TrackerRegistry.getInstance().getTracker(screen).track("export");
        // createChooser always shows the app picker rather than a remembered default.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.action_export)));
    }
}
