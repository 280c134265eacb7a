/*
 * Closes every dialog fragment of a fragment manager and of the child managers of its added
 * fragments, searched depth first.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The dialogs shown over a screen and its fragments. */
public final class OverlayDialogs {

    private OverlayDialogs() {
    }

    public static void dismissAll(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            // State loss is allowed, so this works even after the host's state has been saved.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            } else if (fragment.isAdded()) {
                // Non-dialog fragments are searched only while added. The children of a dialog
                // fragment are not searched, since the dialog itself is dismissed.
                dismissAll(fragment.getChildFragmentManager());
            }
        }
    }
}
