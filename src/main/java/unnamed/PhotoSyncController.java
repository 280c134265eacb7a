/*
 * Runs the avatar edit for one attached view. A pick or a camera shot leads to crop. Crop writes
 * to a cache file, and onCropped or onCropFailed leads to upload. The upload decodes the image,
 * crops it square, scales it down, and sends it as PNG on an io thread. finished then runs on the
 * main thread and deletes the temp files. The two temp uris are kept in the saved state, so a
 * result that arrives after screen re-creation still finds its files. attach must come before any
 * call that drives the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.brirotix.gallery.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Edits the account's avatar: picked or taken, cropped square and sent to the server, or removed. */
public class PhotoSyncController {
    /**
     * Bundle keys for the two temp file uris.
     */
    private static final String STATE_CAMERA = "avatar_camera_uri";
    private static final String STATE_CROP = "avatar_crop_uri";

    /**
     * Null between onStop and the next attach. Only the async callbacks check for this; the other
     * entry points use the view directly.
     */
    private AvatarView view;
    /**
     * The cache file the camera writes into, or null when no shot is pending.
     */
    private Uri cameraUri;
    /**
     * The cache file the cropper writes into.
     */
    private Uri cropUri;

    public void attach(AvatarView view) {
        this.view = view;
    }

    public void onStop() {
        view = null;
    }

    public void saveState(Bundle outState) {
        outState.putParcelable(STATE_CAMERA, cameraUri);
        outState.putParcelable(STATE_CROP, cropUri);
    }

    public void restoreState(Bundle state) {
        // state must not be null; missing keys give null uris.
        cameraUri = state.getParcelable(STATE_CAMERA);
        cropUri = state.getParcelable(STATE_CROP);
    }

    public void showAvatarOptions() {
        view.updatePicker(false);
    }

    public void choosePhoto() {
        view.openFilePicker();
    }

    public void takePhoto() {
        // Same file name every time, so a new shot replaces an earlier one.
        cameraUri = Uri.fromFile(tempFile("avatar_camera.jpg"));
        view.openCamera(cameraUri);
    }

    public void requestRemove() {
        view.showRemoveConfirmation();
    }

    public void onImagePicked(PickedImage image) {
        // An empty pick gives a PickedImage with no uri.
        if (image.getUri() == null) {
            view.showPickFailed();
            view.updatePicker(true);
        } else {
            crop(image.getUri());
        }
    }

    public void onPickCancelled() {
        view.updatePicker(false);
    }

    public void onPhotoTaken() {
        // cameraUri must still be set here, from takePhoto or restoreState.
        crop(cameraUri);
    }

    public void onPhotoCancelled() {
        // A cancelled shot drops its cache file; cropUri is untouched.
        deleteTemp(cameraUri);
        cameraUri = null;
    }

    public void onCropped() {
        upload(cropUri);
    }

    public void onCropCancelled() {
        // Both files go, since a crop may have started from a camera shot.
        deleteTemp(cropUri);
        deleteTemp(cameraUri);
        cropUri = null;
        cameraUri = null;
    }

    public void onCropFailed(Uri source) {
        // The uncropped source is uploaded as is; toAvatarPng still crops it square.
        upload(source);
    }

    private void crop(Uri source) {
        cropUri = Uri.fromFile(tempFile("avatar_crop.jpg"));
        view.openCropper(source, cropUri);
    }

    private void upload(Uri image) {
        view.showProgress(0f);
        // Context and account are read on the calling thread, before the background work starts.
        Context context = AppContext.get();
        String account = SessionManager.getInstance().getAccountName();
        Single.fromCallable(() -> {
            byte[] png = toAvatarPng(context, image);
            String source = ProfileServer.getInstance().setAvatar(account, png);
            // The session gets the same PNG bytes that were sent, with the server's answer.
            SessionManager.getInstance().setAvatar(png, source);
            return source;
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(source -> finished(null), this::finished);
    }

    /**
     * Runs for both success, with null, and failure, so temp files are always cleared. When the
     * screen is stopped, only the cleanup runs.
     */
    private void finished(Throwable error) {
        deleteTemp(cropUri);
        deleteTemp(cameraUri);
        cropUri = null;
        cameraUri = null;
        if (view != null) {
            view.hideProgress();
            if (error != null) {
                view.showUploadFailed();
            }
        }
    }

    public void removeAvatar() {
        String account = SessionManager.getInstance().getAccountName();
        // The server call comes first; the session avatar is cleared only if it didn't throw.
        Completable.fromAction(() -> {
            ProfileServer.getInstance().removeAvatar(account);
            SessionManager.getInstance().setAvatar(null, null);
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(() -> { }, error -> {
              if (view != null) {
                  view.showRemoveFailed();
              }
          });
    }

    private static byte[] toAvatarPng(Context context, Uri image) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            // Undecodable data fails the upload here, which ends in showUploadFailed.
            throw new IOException("not an image: " + image);
        }
        int size = context.getResources().getDimensionPixelSize(R.dimen.account_settings_avatar_upload_size);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Centre crop: 4000x3000 gives side 3000 at x 500, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only ever scaled down: with a 512 px size a 3000 side becomes 512, and a 300 side stays
        // 300. PNG is lossless, so the quality value has no effect.
        Bitmap.createScaledBitmap(square, Math.min(size, side), Math.min(size, side), true)
              .compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File tempFile(String name) {
        return new File(AppContext.get().getCacheDir(), name);
    }

    private static void deleteTemp(Uri uri) {
        // Only file uris are deleted, so a picked content uri never is; null is ignored.
        if (uri != null && "file".equals(uri.getScheme())) {
            new File(uri.getPath()).delete();
        }
    }
}
