/*
 * Shows a message dialog with the account confirmation title and message, tagged so that a call
 * made while one is already in the fragment manager does nothing.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

import com.brirotix.app.App;
import com.brirotix.gallery.R;

/** Asks the user to confirm the account before uploading. */
public final class SidebarDialogFragment extends MessageDialogFragment {

    public static final String TAG = "account_confirmation";

    public static void show(FragmentManager fm) {
        if (fm.findFragmentByTag(TAG) == null) {
            SidebarDialogFragment dialog = new SidebarDialogFragment();
            dialog.setArguments(args(App.getInstance().getString(R.string.account_confirmation_title),
                    App.getInstance().getString(R.string.account_confirmation_message)));
            dialog.show(fm, TAG);
        }
    }
}
