/*
 * Asks the user to confirm removing a folder and then carries the removal out. showDialog stores
 * an action builder and an optional navigation transition in the dialog's arguments. A positive
 * click runs the action, notifies a FoldersFragment parent and follows the transition if one was
 * given. A negative click dismisses the dialog and notifies the parent as well.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brirotix.app.NavigationTransition;
import com.brirotix.gallery.R;

/**
 * Confirmation dialog to verify folder removal
 */
public class RemoveFolderDialog extends DialogFragmentBase {


    public static void showDialog(String tag, FragmentManager manager, ActionBuilder actionBuilder,
                                  NavigationTransition transition) {
        Bundle args = new Bundle();
        // The builder is stored as a Bundle under actionBuilder and the transition under
        // transition, which onPositiveClick reads back.
        args.putBundle("actionBuilder", actionBuilder.toBundle());
        args.putParcelable("transition", transition);
        RemoveFolderDialog fragment = new RemoveFolderDialog();
        fragment.setArguments(args);
        fragment.show(manager, tag);
    }

    @Override
    public void onPositiveClick() {
        // Clicks are ignored unless the dialog is resumed, so the action does not run after it has
        // left the foreground.
        if (!isResumed()) {
            return;
        }
        // The action runs before the parent is notified, and navigation happens last.
        performAction();
        notifyParentFragment();
        NavigationTransition navigationTransition = (NavigationTransition) getParcelableArgument("transition");
        if (navigationTransition != null)
            navigate(navigationTransition);
    }

    public final void notifyParentFragment() {
        Fragment parent = getParentFragment();
        // Only a FoldersFragment parent is told; any other parent, or none, gets no call.
        if (parent instanceof FoldersFragment) {
            ((FoldersFragment) parent).onFolderRemoved();
        }
    }

    @Override
    public void setupTexts() {
        iconView.setImageResource(R.drawable.i_48_other_remove_red);
        titleView.setTextResource(R.string.device_folder_dialogs_remove_folder_title);
        messageView.setTextResource(R.string.device_folders_dialogs_permanently_delete_folder_cloud);
        checkBox.setText(getString(R.string.device_folders_dialogs_permanently_delete_check_box_text));
        hintView.setTextResource(R.string.device_folders_dialogs_permanently_delete_hint);
        // The hint and the positive button are shown in red.
        hintView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        positiveButton.setTextResource(R.string.device_folders_dialogs_permanently_delete_folder_positive_button_text);
        positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        negativeButton.setTextResource(R.string.device_folders_dialogs_permanently_delete_negative_button_text);
    }

    @Override
    public void onNegativeClick() {
        dismiss();
        // The parent is notified on cancel too, so it hears about both outcomes.
        notifyParentFragment();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public final void trackAction() {
        // Reports how many items the stored action builder holds.
        EventTracker.getInstance().folderRemoved(getActionBuilder().getItems().length).send();

    }


    @Override
    public void setupVisibility() {
        // The hint, the checkbox row and the negative button are all made visible.
        hintView.setVisibility(View.VISIBLE);
        checkBoxContainer.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
    }
}
