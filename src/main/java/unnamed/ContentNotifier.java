package unnamed;

import android.net.Uri;

/** Tells observers of a URI that its data changed. */
public interface ContentNotifier {
    void notifyChange(Uri uri);
}
