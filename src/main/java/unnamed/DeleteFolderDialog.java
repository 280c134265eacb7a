/*
 * A remove-folder dialog for deleting a folder. It is opened through DeleteFromDeviceDialog.show
 * with no transition. Its action builder always asks for local deletion and asks for remote
 * deletion only when the check box is ticked. It shows the check box container, which the base
 * class then expands into a visible check box and optional panel.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** Confirms deleting a folder from the device, and from the cloud too when its box is ticked. */
public class DeleteFolderDialog extends RemoveFolderDialog {

    public static void showDialog(String tag, FragmentManager manager, ActionBuilder actionBuilder) {
        DeleteFromDeviceDialog.show(new DeleteFolderDialog(), tag, manager, actionBuilder, null);
    }

    @Override
    public ActionBuilder getActionBuilder() {
        // checkBox is read each time the builder is requested, so this must run after
        // onViewCreated has bound the view.
        return super.getActionBuilder().setDeleteLocal(true).setDeleteRemote(checkBox.isChecked());
    }

    @Override
    public void setupTexts() {
        iconView.setImageResource(R.drawable.i_48_other_remove_red);
        titleView.setTextResource(R.string.device_folder_dialogs_remove_folder_title);
        messageView.setTextResource(R.string.device_folder_dialogs_delete_folder_message);
        checkBox.setText(getString(R.string.device_folder_dialogs_delete_from_cloud_check_box));
        positiveButton.setTextResource(R.string.device_folder_dialogs_delete_positive);
        negativeButton.setTextResource(R.string.device_folders_dialogs_permanently_delete_negative_button_text);
    }

    @Override
    public void setupVisibility() {
        hintView.setVisibility(View.GONE);
        checkBoxContainer.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
    }
}
