/*
 * Shows a message dialog with no title about changed storage, at most one at a time by tag.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

import com.brirotix.app.App;
import com.brirotix.gallery.R;

/** Tells that the device's media changed; shown once at a time. */
public final class StorageChangeFragment extends MessageDialogFragment {

    public static final String TAG = "storage_change";

    public static void show(FragmentManager fm) {
        // Showing after the state is saved would commit a transaction that throws, so the notice
        // is skipped in that case.
        if (fm.findFragmentByTag(TAG) == null && !fm.isStateSaved()) {
            StorageChangeFragment dialog = new StorageChangeFragment();
            dialog.setArguments(args(null, App.getInstance().getString(R.string.storage_changed)));
            dialog.show(fm, TAG);
        }
    }
}
