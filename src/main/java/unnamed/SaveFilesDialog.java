/*
 * show collects each item's local path into the arguments. The dialog's message counts them, and
 * the positive button copies them into the public Downloads folder through the static save, then
 * toasts how many were copied. The copy runs inside the click listener, before the toast.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Asks before saving copies of the items' device files in the Downloads folder, then copies them. */
public class SaveFilesDialog extends DialogFragment {
    public static final String TAG = "SaveFilesDialog";

    public static final class AbortedEvent {
    }

    public static void show(FragmentManager manager, List<MediaItem> items) {
        // A null path is kept here and skipped by save.
        final String[] paths = new String[items.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = items.get(i).getLocalPath();
        }
        SaveFilesDialog dialog = new SaveFilesDialog();
        Bundle args = new Bundle();
        args.putStringArray("paths", paths);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] paths = requireArguments().getStringArray("paths");
        return new AlertDialog.Builder(requireContext())
                .setMessage(getResources().getQuantityString(R.plurals.save_files_confirm, paths.length, paths.length))
                .setPositiveButton(R.string.action_save_files, (d, which) -> {
                    Context context = requireContext();
                    int saved = save(paths, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                    Toast.makeText(context, context.getResources().getQuantityString(R.plurals.save_files_result,
                            saved, saved), Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Returns only the count of files that copied without an IOException, so it can be lower than
     * paths.length.
     */
    public static int save(String[] paths, File folder) {
        int saved = 0;
        folder.mkdirs();
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            File source = new File(path);
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(new File(folder, source.getName()))) {
                FileUtils.copy(in, out);
                saved++;
            } catch (IOException e) {
                Logger.warn("SaveFilesDialog", "not saved: %s", path);
            }
        }
        return saved;
    }
}
