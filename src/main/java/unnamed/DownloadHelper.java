/*
 * Reads and writes the path column of a media item's row and copies the item's file onto the
 * device. getPath and isDownloaded tell whether a device copy exists, and checkDownloaded runs
 * that check off the main thread for a fragment. download skips items already present; otherwise
 * it streams the item's content URI into the public Pictures directory and stores the new path on
 * the row. dismiss closes an open DownloadDialog found by its tag.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Brings a cloud item to the device: its file, as the app's provider serves it, is copied into
 * Pictures and the item's row gets the path. An item with a device file counts as downloaded.
 */
public final class DownloadHelper {

    private DownloadHelper() {
    }

    public static String getPath(Context context, long mediaItemId) {
        try (Cursor cursor = DatabaseManager.getInstance(context).getUserDatabase().query(MediaItemFields.SCHEMA.name,
                new String[]{MediaItemFields.PATH.name}, MediaItemFields.ID.name + " = ?",
                new String[]{String.valueOf(mediaItemId)}, null, null, null)) {
            // Returns null both when no row has this id and when the row's path column is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static boolean isDownloaded(Context context, long mediaItemId) {
        String path = getPath(context, mediaItemId);
        // A stored path whose file no longer exists counts as not downloaded, so download copies
        // the file again.
        return path != null && new File(path).exists();
    }

    public static void checkDownloaded(Fragment fragment, Long mediaItemId, Consumer<Boolean> callback) {
        Context context = fragment.requireContext().getApplicationContext();
        // A null id gives false without touching the database. The callback runs on the main
        // thread. On an error only a log entry is written, and the callback is not called.
        Single.fromCallable(() -> mediaItemId != null && isDownloaded(context, mediaItemId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, e -> Logger.error("DownloadHelper", "check", e));
    }

    public static boolean download(Context context, long mediaItemId) throws IOException {
        // An existing copy returns true at once, so a repeated call does only the lookup.
        if (isDownloaded(context, mediaItemId)) {
            return true;
        }
        String name = null;
        try (Cursor cursor = DatabaseManager.getInstance(context).getUserDatabase().query(MediaItemFields.SCHEMA.name,
                new String[]{MediaItemFields.FILE_NAME.name}, MediaItemFields.ID.name + " = ?",
                new String[]{String.valueOf(mediaItemId)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Without a stored file name, the id names the file: item 42 becomes 42.jpg.
        // FileOutputStream overwrites an existing file of that name.
        File target = new File(dir, name != null ? name : mediaItemId + ".jpg");
        // Both streams are closed even if copying throws. The IOException then reaches the caller,
        // and the row gets no path.
        try (InputStream in = context.getContentResolver().openInputStream(MediaUris.getItemUri(mediaItemId));
             FileOutputStream out = new FileOutputStream(target)) {
            FileUtils.copy(in, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaItemFields.PATH.name, target.getPath());
        // The path is written only after the copy has finished, so isDownloaded turns true only
        // for a complete file.
        MediaActions.update(context, new long[]{mediaItemId}, values);
        return true;
    }

    public static void dismiss(Fragment fragment) {
        dismiss(fragment.getChildFragmentManager());
        // The parent manager is read only while the fragment is added, because
        // getParentFragmentManager throws once the fragment is detached.
        if (fragment.isAdded()) {
            dismiss(fragment.getParentFragmentManager());
        }
    }

    static void dismiss(FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag(DownloadDialog.TAG);
        // Any other fragment under that tag, or none at all, is left alone.
        // dismissAllowingStateLoss also works after the state has been saved.
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
