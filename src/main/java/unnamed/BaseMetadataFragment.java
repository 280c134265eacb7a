/*
 * Looks up the shown media item in the user database, either by local path or by cloud id, and
 * turns it into a Metadata of path, caption, size and delete permission for the subclass's
 * showMetadata. setLocalItem and setItemId each clear the other key and then reload. reload does
 * nothing until the view exists, and onResume tries again while metadata is still null. When the
 * item has coordinates, a place lookup runs on the io scheduler, and its result, or null on error,
 * goes to showLocation on the main thread; hiding or destroying the fragment disposes it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brirotix.app.ActionBarActivity;
import com.brirotix.ui.components.actionbar.ActionBar;

import java.io.File;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Base of the metadata panel: the shown item from the database (by local path or cloud id). */
public abstract class BaseMetadataFragment extends AppFragment {

    public static class Metadata {
        public boolean canDelete;
        public String caption;
        public String path;
        public long size;
    }

    public Metadata metadata;

    public MediaItem item;

    public String localPath;

    /**
     * Long.MIN_VALUE means no id has been set.
     */
    public long itemId = Long.MIN_VALUE;

    public boolean sharedLinkMode;

    private ActionBar toolbar;

    private Disposable locationLookup;

    public abstract void showLocation(LocationInfo location);

    public abstract void showMetadata();

    public void setLocalItem(String path) {
        localPath = path;
        itemId = Long.MIN_VALUE;
        reload();
    }

    public void setItemId(long id) {
        itemId = id;
        localPath = null;
        reload();
    }

    public void setSharedLinkMode(boolean sharedLinkMode) {
        this.sharedLinkMode = sharedLinkMode;
    }

    public void configureActionBar(ActionBar bar) {
        toolbar = bar;
        updateToolbar();
    }

    public ActionBar getToolbar() {
        // Without a configured bar, the hosting activity's action bar is used, and this fallback
        // is not stored.
        if (toolbar == null && getActivity() instanceof ActionBarActivity) {
            return ((ActionBarActivity) getActivity()).getActionBarView();
        }
        return toolbar;
    }

    public void updateToolbar() {
        if (getToolbar() != null) {
            getToolbar().updateActions();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a switch to invisible while a view exists cancels the lookup.
        if (!isVisibleToUser && getView() != null) {
            onHidden();
        }
    }

    public void onHidden() {
        if (locationLookup != null) {
            locationLookup.dispose();
            locationLookup = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (metadata == null) {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        onHidden();
        super.onDestroy();
    }

    public final void reload() {
        if (getView() == null) {
            return;
        }
        item = findItem();
        metadata = new Metadata();
        // On-device items use their own local path; otherwise the given path is used, which is
        // null when loading by id.
        metadata.path = item != null && item.isOnDevice() ? item.getLocalPath() : localPath;
        metadata.caption = item != null ? item.getCaption() : null;
        metadata.canDelete = item != null && !sharedLinkMode;
        File file = metadata.path != null ? new File(metadata.path) : null;
        // Size prefers the file on disk, then the item's stored size, then 0; for example, a
        // missing file with a stored size of 2048 gives 2048.
        metadata.size = file != null && file.exists() ? file.length()
                : item != null && item.getSize() != null ? item.getSize() : 0;
        showMetadata();
        updateToolbar();
        Double latitude = item != null ? item.getLatitude() : null;
        Double longitude = item != null ? item.getLongitude() : null;
        if (latitude == null || longitude == null) {
            showLocation(null);
            return;
        }
        // A running lookup is disposed first, so a slower earlier result cannot overwrite the new
        // one.
        onHidden();
        Context context = requireContext().getApplicationContext();
        locationLookup = Single.fromCallable(() -> LocationInfo.resolve(context, latitude, longitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLocation, e -> showLocation(null));
    }

    private MediaItem findItem() {
        String column = localPath != null ? MediaItemFields.PATH.name : MediaItemFields.CLOUD_ID.name;
        String value = localPath != null ? localPath : String.valueOf(itemId);
        // This check comes after column and value are built, and those are unused when neither key
        // is set.
        if (localPath == null && itemId == Long.MIN_VALUE) {
            return null;
        }
        SQLiteDatabase db = DatabaseManager.getInstance(requireContext()).getUserDatabase();
        // The limit "1" means only the first matching row is read.
        try (Cursor cursor = db.query(MediaItemFields.SCHEMA.name, MediaItem.PROJECTION, column + "=?",
                new String[] {value}, null, null, null, "1")) {
            return cursor.moveToNext() ? new MediaItem().readFrom(cursor) : null;
        }
    }
}
