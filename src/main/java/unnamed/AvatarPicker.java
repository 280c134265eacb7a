/*
 * Builds a list dialog from the avatar_choices array and sends the tapped position to the
 * Listener: position 0 to onChoosePhoto, 1 to onTakePhoto, and any other position to remove.
 * setListener has to be called before a choice can be tapped, because the click handler calls the
 * listener directly.
 */
package unnamed;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;

/** The avatar choices: choose a photo, take one, or remove the current one. */
public class AvatarPicker {

    public interface Listener {
        void onChoosePhoto();

        void onTakePhoto();

        void remove();
    }

    private final Fragment fragment;
    private Listener listener;

    public AvatarPicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns without showing anything once the fragment has no context; error only adds an error
     * title above the same choices.
     */
    public void update(boolean error) {
        if (fragment.getContext() == null) {
            return;
        }
        CharSequence[] items = fragment.getResources().getTextArray(R.array.avatar_choices);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        if (error) {
            builder.setTitle(R.string.avatar_pick_error);
        }
        builder.setItems(items, (dialog, which) -> {
            if (which == 0) {
                listener.onChoosePhoto();
            } else if (which == 1) {
                listener.onTakePhoto();
            } else {
                listener.remove();
            }
        }).show();
    }
}
