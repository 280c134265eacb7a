/*
 * A remove-folder dialog for items that exist only on the device. Its static show puts the action
 * builder and an optional navigation transition into the arguments. DeleteFolderDialog reuses that
 * show. This dialog hides both the hint and the check box container, so only the texts and the
 * buttons set here are offered.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.brirotix.app.NavigationTransition;
import com.brirotix.gallery.R;

/** Confirms deleting a folder's items that are only on the device, then leaves the screen. */
public class DeleteFromDeviceDialog extends RemoveFolderDialog {

    public static void showDialog(String tag, FragmentManager manager, ActionBuilder actionBuilder,
                                  NavigationTransition transition) {
        show(new DeleteFromDeviceDialog(), tag, manager, actionBuilder, transition);
    }

    /**
     * Shared by the subclasses of RemoveFolderDialog. The key actionBuilder is the one
     * DialogFragmentBase.getActionBuilder reads. transition may be null, as DeleteFolderDialog
     * passes it.
     */
    static void show(RemoveFolderDialog dialog, String tag, FragmentManager manager, ActionBuilder actionBuilder,
                     NavigationTransition transition) {
        Bundle args = new Bundle();
        args.putBundle("actionBuilder", actionBuilder.toBundle());
        args.putParcelable("transition", transition);
        dialog.setArguments(args);
        dialog.show(manager, tag);
    }

    @Override
    public void setupTexts() {
        iconView.setImageResource(R.drawable.i_48_other_remove_red);
        titleView.setTextResource(R.string.device_folder_dialogs_delete_from_device_title);
        messageView.setTextResource(R.string.device_folder_dialogs_delete_from_device_message);
        positiveButton.setTextResource(R.string.device_folder_dialogs_delete_positive);
        negativeButton.setTextResource(R.string.device_folders_dialogs_permanently_delete_negative_button_text);
    }

    @Override
    public void setupVisibility() {
        hintView.setVisibility(View.GONE);
        checkBoxContainer.setVisibility(View.GONE);
        negativeButton.setVisibility(View.VISIBLE);
    }
}
