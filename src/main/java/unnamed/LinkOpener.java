/*
 * Starts an ACTION_VIEW activity for the URI; if no installed app can view it, startActivity
 * throws ActivityNotFoundException.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens web pages in the browser. */
public final class LinkOpener {

    private LinkOpener() {
    }

    public static void open(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
