/*
 * Static helpers for avatar editing. They launch the camera or a square crop intent writing to an
 * output Uri, calling a failure callback when no app can handle the intent. They also show a
 * removal confirmation, long toasts for failures, and one progress dialog found by tag, so
 * repeated calls update it instead of stacking.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

/** The camera, the cropper and the dialogs and messages of avatar editing. */
public final class AvatarDialogs {
    static final String PROGRESS_TAG = "avatar_progress";
    static final String REMOVE_TAG = "avatar_remove";

    private AvatarDialogs() {
    }

    public static void startCrop(Activity activity, int requestCode, Uri source, Uri output, ValueCallback<Uri> onFailed) {
        // Asks for a 1:1 crop written to output; the read and write grants let the cropping app
        // open the source and write the output Uri.
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app handles the crop, onFailed receives the source Uri; the camera's failure
        // path passes null instead.
        start(activity, intent, requestCode, () -> onFailed.onValue(source));
    }

    public static void startCamera(Activity activity, Uri output, int requestCode, ValueCallback<Void> onFailed) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, requestCode, () -> onFailed.onValue(null));
    }

    private static void start(Activity activity, Intent intent, int requestCode, Runnable onMissing) {
        // Checked before launching, so startActivityForResult never meets an intent with no
        // handler.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            onMissing.run();
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void showRemoveDialog(FragmentManager fm, ValueCallback<android.view.View> onConfirmed) {
        RemoveDialog dialog = new RemoveDialog();
        // The callback is kept in a field, not in the arguments. After the system recreates the
        // dialog the field is null, and confirming does nothing.
        dialog.onConfirmed = onConfirmed;
        dialog.show(fm, REMOVE_TAG);
    }

    public static void showUploadFailed() {
        toast(R.string.avatar_upload_failed);
    }

    public static void showPickFailed() {
        toast(R.string.avatar_pick_failed);
    }

    public static void showRemoveFailed() {
        toast(R.string.avatar_remove_failed);
    }

    private static void toast(int message) {
        // Uses the application context, so the toasts need no activity.
        Toast.makeText(AppContext.get(), message, Toast.LENGTH_LONG).show();
    }

    public static void showProgress(FragmentManager fm, float progress) {
        Fragment shown = fm.findFragmentByTag(PROGRESS_TAG);
        // Reuses the dialog already under the tag when it is a ProgressDialog. If the tag holds
        // another kind of fragment, a new dialog is updated but never shown, because shown is not
        // null.
        ProgressDialog dialog = shown instanceof ProgressDialog ? (ProgressDialog) shown : new ProgressDialog();
        dialog.setProgress(progress);
        if (shown == null) {
            dialog.show(fm, PROGRESS_TAG);
        }
    }

    public static void hideProgress(FragmentManager fm) {
        Fragment shown = fm.findFragmentByTag(PROGRESS_TAG);
        // Allows state loss, so hiding still works after the host has saved its state.
        if (shown instanceof DialogFragment) {
            ((DialogFragment) shown).dismissAllowingStateLoss();
        }
    }

    public static class RemoveDialog extends DialogFragment {
        ValueCallback<android.view.View> onConfirmed;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.avatar_remove_title)
                    .setPositiveButton(R.string.avatar_remove_photo, (d, w) -> {
                        if (onConfirmed != null) {
                            // Passes the clicked button's view to the callback.
                            onConfirmed.onValue(((AlertDialog) d).getButton(w));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }

    public static class ProgressDialog extends DialogFragment {
        private int percent;
        private ProgressBar bar;

        void setProgress(float progress) {
            // Turns a 0 to 1 fraction into a whole percent; for example, 0.426 becomes 42.6 and
            // rounds to 43.
            percent = Math.round(progress * 100);
            // The bar is null until onCreateDialog runs; percent is kept so the bar starts at the
            // latest value when it is created.
            if (bar != null) {
                bar.setProgress(percent);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            bar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
            // A maximum of 100 matches the percent scale set by setProgress.
            bar.setMax(100);
            bar.setProgress(percent);
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.avatar_uploading)
                    .setView(bar)
                    .create();
        }
    }
}
