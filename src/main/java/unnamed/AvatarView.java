package unnamed;

import android.net.Uri;

/** The screen side of the avatar editing that PhotoSyncController drives. */
public interface AvatarView {
    void openFilePicker();

    void openCropper(Uri source, Uri output);

    void showRemoveConfirmation();

    void openCamera(Uri output);

    void showUploadFailed();

    void showProgress(float progress);

    void updatePicker(boolean error);

    void showPickFailed();

    void showRemoveFailed();

    void hideProgress();
}
