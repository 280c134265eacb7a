/*
 * Shows a one-time message before the camera first opens. Building the dialog records that it was
 * shown, and its OK button asks the hosting sidebar screen to open the camera. Callers use show()
 * with a fragment manager, and the message text comes from the app's string resources.
 */
package unnamed;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentManager;

import com.brirotix.app.App;
import com.brirotix.gallery.R;
import com.brirotix.ui.sidebar.SidebarActivity;

/** Shown once before the camera opens the first time: its OK opens the camera. */
public final class CameraDialogFragment extends MessageDialogFragment {

    public static final String TAG = "camera_dialog";

    public static void show(FragmentManager fm) {
        CameraDialogFragment dialog = new CameraDialogFragment();
        dialog.setArguments(args(null, App.getInstance().getString(R.string.camera_dialog_message)));
        dialog.show(fm, TAG);
    }

    @Override
    protected AlertDialog.Builder builder() {
        // The dialog is marked as shown as soon as the builder is made, so it counts as shown even
        // when the user cancels it.
        new MediaTipsController(requireContext()).setCameraDialogShown();
        return super.builder().setPositiveButton(android.R.string.ok, (d, w) -> {
            // OK does nothing when the host is not a SidebarActivity, including when getActivity()
            // returns null after the fragment has left its activity.
            if (getActivity() instanceof SidebarActivity) {
                ((SidebarActivity) getActivity()).openCamera();
            }
        }).setNegativeButton(android.R.string.cancel, null);
    }
}
