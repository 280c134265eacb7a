/*
 * Confirms and runs a download of one cloud item's file. show packs the item id and the action
 * type into the arguments. The positive button reads them back and runs DownloadHelper.download on
 * the io scheduler. Back on the main thread it toasts the outcome and, for a nonzero type, posts a
 * DownloadResult carrying that type. The negative button posts an abort event instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks to download a cloud item's file to the device, for itself (type 0) or for an action that
 * needs the file: once it is on the device that action's DownloadResult (its type) is posted.
 * Cancelling posts SaveFilesDialog.AbortedEvent.
 */
public class DownloadDialog extends DialogFragment {

    public static final String TAG = "DownloadDialog";

    public static void show(FragmentManager manager, Long mediaItemId, int type) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        // A Bundle long cannot be null, so a null id is stored as Long.MIN_VALUE, and download
        // passes that value on as the id.
        args.putLong("mediaItemId", mediaItemId != null ? mediaItemId : Long.MIN_VALUE);
        args.putInt("type", type);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.download_confirm)
                .setPositiveButton(R.string.action_download, (d, which) -> download(requireArguments()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> EventBus.getDefault().post(new SaveFilesDialog.AbortedEvent()))
                .create();
    }

    void download(Bundle args) {
        // The application context is captured because the result arrives after the button has
        // dismissed the dialog. By then requireContext on the detached fragment would throw.
        android.content.Context context = requireContext().getApplicationContext();
        long id = args.getLong("mediaItemId");
        int type = args.getInt("type");
        Single.fromCallable(() -> DownloadHelper.download(context, id))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    // A false result and a thrown error both end in the failure toast, and no
                    // DownloadResult is posted in either case.
                    if (done) {
                        Toast.makeText(context, R.string.save_file_done, Toast.LENGTH_SHORT).show();
                        // Type 0 means the file was wanted for itself, so only the toast is shown.
                        if (type != 0) {
                            EventBus.getDefault().post(new MediaPagerFragment.DownloadResult(type));
                        }
                    } else {
                        Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                }, e -> Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show());
    }
}
