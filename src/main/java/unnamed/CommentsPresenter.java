package unnamed;

import android.view.View;
import android.widget.Toast;

import com.brirotix.gallery.R;

/**
 * The drive's chat on the phone: the comments button, locked while the drive loads or syncs, and
 * in selection mode the bar's action that shares the selected items into the chat's album.
 */
public final class CommentsPresenter {

    private final MiDriveItemsBaseFragment fragment;
    private final ActionButtons actionButtons;

    public CommentsPresenter(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
        actionButtons = new ActionButtons(R.layout.action_mi_drive_share,
                v -> ShareActions.share(fragment, fragment.getSelection(), true));
    }

    public void update() {
        actionButtons.setEnabled(fragment.isSelectionMode() && !fragment.getSelection().isEmpty());
    }

    /** A tap on the locked comments button says why it is locked. */
    public boolean onProtectedViewClick(View view) {
        if (view.getId() == R.id.mi_drive_top_bar_comments && !view.isEnabled()) {
            Toast.makeText(view.getContext(), R.string.mi_drive_comments_locked, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    public ActionButtons getActionButtons() {
        return actionButtons;
    }
}
