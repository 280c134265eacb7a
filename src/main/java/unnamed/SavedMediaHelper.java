/*
 * findItem looks a path up in media_items. waitForItem runs that lookup on the io scheduler, scans
 * device storage and looks once more only if the first lookup misses, then delivers the Result on
 * the main thread. WAITING holds one pending lookup per fragment so that cancel can dispose it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Waits for a file an editor saved to become a media item: the device storage is scanned when the
 * app's tables do not have it yet, then the item's id (null if it never came) is handed back.
 */
public final class SavedMediaHelper {

    public static final class Result {
        public final Long mediaItemId;

        public Result(Long mediaItemId) {
            this.mediaItemId = mediaItemId;
        }
    }

    static final Map<Fragment, Disposable> WAITING = new HashMap<>();

    private SavedMediaHelper() {
    }

    public static Long findItem(Context context, String path) {
        try (Cursor cursor = DatabaseManager.getInstance(context).getUserDatabase().query("media_items",
                new String[]{MediaItemFields.ID.name}, MediaItemFields.PATH.name + " = ? AND ("
                        + MediaItemFields.STATE.name + " & ?) = 0",
                new String[]{path, String.valueOf(MediaItemFields.STATE_DELETED)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    public static void waitForItem(Fragment fragment, String path, Consumer<Result> callback) {
        // Disposing any earlier lookup first keeps at most one pending per fragment. The
        // application context lets the background work run without referring to the fragment.
        cancel(fragment);
        Context context = fragment.requireContext().getApplicationContext();
        WAITING.put(fragment, Single.fromCallable(() -> {
            Long id = findItem(context, path);
            if (id == null) {
                MediaScanner.scan(context);
                id = findItem(context, path);
            }
            return new Result(id);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, e -> Logger.error("SavedMediaHelper", "waitForItem", e)));
    }

    public static void cancel(Fragment fragment) {
        Disposable waiting = WAITING.remove(fragment);
        if (waiting != null) {
            waiting.dispose();
        }
    }
}
