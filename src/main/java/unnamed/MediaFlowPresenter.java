/*
 * Shows the drive intro dialog in the fragment's child manager and remembers an album choice so a
 * toast can name it once the items appear. It holds the fragment until detach, after which
 * showing, dismissing and the toast do nothing.
 */
package unnamed;

import android.widget.Toast;

import com.brirotix.gallery.R;

/** The drive's onboarding flow on the phone: the intro, then the album the items went to. */
public final class MediaFlowPresenter {

    private MiDriveItemsBaseFragment fragment;
    private String chosenAlbum;

    public MediaFlowPresenter(MiDriveItemsBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void start() {
        show(false);
    }

    public void show(boolean again) {
        // Without again, the intro shows only while preferences still ask for it; again forces it,
        // but a dialog already found under its tag is never shown twice.
        if (fragment == null || !fragment.isAdded() || isShowing()
                || (!again && !fragment.preferences.shouldShowIntro())) {
            return;
        }
        MiDriveIntroDialog.newInstance().show(fragment.getChildFragmentManager(), MiDriveIntroDialog.TAG);
    }

    public boolean isShowing() {
        return fragment != null && fragment.isAdded()
                && fragment.getChildFragmentManager().findFragmentByTag(MiDriveIntroDialog.TAG) != null;
    }

    public void dismiss() {
        if (isShowing()) {
            ((MiDriveIntroDialog) fragment.getChildFragmentManager().findFragmentByTag(MiDriveIntroDialog.TAG))
                    .dismissAllowingStateLoss();
        }
    }

    public void onAlbumChosen(String album) {
        chosenAlbum = album;
    }

    public void onItemsDisplayed() {
        if (chosenAlbum != null && fragment != null) {
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.mi_drive_items_in_album, chosenAlbum),
                    Toast.LENGTH_SHORT).show();
            // Cleared after the toast so each choice is announced once.
            chosenAlbum = null;
        }
    }

    public void detach() {
        fragment = null;
    }
}
