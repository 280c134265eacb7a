/*
 * Adds an album button to the drive fragment's toolbar. The button is shown in selection mode and
 * enabled only when the selection is not empty. It asks for a name and creates an album from the
 * selection. The presenter also answers taps on the disabled comments button with a toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.brirotix.gallery.R;

/** The drive's chat button on the phone, and the selection's new-album action. */
public final class CommentsPresenter {

    private final MiDriveItemsBaseFragment fragment;
    private final ActionButtons albumButton;

    public CommentsPresenter(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
        albumButton = new ActionButtons(R.layout.action_mi_drive_album, v -> askAlbumName());
        fragment.addToolbarAction(albumButton);
    }

    public void update() {
        albumButton.setVisible(fragment.isSelectionMode());
        albumButton.setEnabled(!fragment.getSelection().isEmpty());
    }

    private void askAlbumName() {
        android.widget.EditText name = new android.widget.EditText(fragment.requireContext());
        // The fragment is cast to AlbumActions.Listener when OK is tapped, so it must implement
        // that interface; the name is used as typed, even when blank.
        new android.app.AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.mi_drive_new_album)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (d, w) -> AlbumActions.createAlbum(fragment.requireContext(),
                        name.getText().toString(), fragment.getSelection(), (AlbumActions.Listener) fragment))
                .show();
    }

    public boolean onProtectedViewClick(View view) {
        // Returns true, meaning the tap was handled, only for the comments button while it is
        // disabled.
        if (view.getId() == R.id.mi_drive_top_bar_comments && !view.isEnabled()) {
            Toast.makeText(view.getContext(), R.string.mi_drive_comments_locked, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public ActionButtons getActionButtons() {
        return albumButton;
    }
}
