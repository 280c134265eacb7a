/*
 * Builds an Intent for the viewer activity through chained setters, then starts it. Every setter
 * writes extras on the one shared intent: mediaViewerMode as bit flags, the container id, and the
 * item to open first. Order matters where a setter reads earlier extras: forItem ORs its bit into
 * the mode already set, and asSingleItem reads the item forItem stored, so it must come after it.
 * setItemKey, setItem, openAt and slideshow overwrite the mode instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Starts the media viewer (named by class, com.brirotix.mediaviewer.MediaViewerActivity). */
public class MediaViewerIntentBuilder {

    private final Context context;
    private final Fragment fragment;
    private final Intent intent;

    public MediaViewerIntentBuilder(Context context) {
        this(context, null);
    }

    public MediaViewerIntentBuilder(Fragment fragment) {
        // requireContext throws if the fragment is not attached.
        this(fragment.requireContext(), fragment);
    }

    private MediaViewerIntentBuilder(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.intent = new Intent().setClassName(context, "com.brirotix.mediaviewer.MediaViewerActivity");
    }

    public MediaViewerIntentBuilder extras(Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }
        return this;
    }

    /**
     * Opens the viewer on the item at this position of the grid it was started from, among its
     * section's items as the viewer queries them (all 0x1, photos 0x2, videos 0x4, favorites 0x8),
     * so that an item added meanwhile, such as an edited photo, shows too.
     */
    public MediaViewerIntentBuilder setPosition(int position) {
        // Only a grid fragment gives the position a meaning; from any other caller the intent is
        // left unchanged.
        if (fragment instanceof MediaGridFragment) {
            MediaGridFragment grid = (MediaGridFragment) fragment;
            long[] ids = grid.getItemIds();
            int mode = 0x1;
            switch (grid.getSection()) {
                case photos: mode = 0x2; break;
                case videos: mode = 0x4; break;
                case favorites: mode = 0x8; break;
                default: break;
            }
            intent.putExtra("mediaViewerMode", mode);
            // An out-of-range position sets the mode but no start item.
            if (position >= 0 && position < ids.length) {
                intent.putExtra("initContainerItemId", ids[position]);
            }
        }
        return this;
    }

    /**
     * Opens the viewer on an item of a MiDrive (mode 0x20) among the drive's items: the drive's
     * id, the item's id in the drive and its media item's (Long.MIN_VALUE: the drive item's own).
     */
    public MediaViewerIntentBuilder forItem(long miDriveId, long driveItemId, long mediaItemId) {
        // Long.MIN_VALUE asks for the drive item's own media item, read from the database; a
        // missing row or a null column leaves it at Long.MIN_VALUE.
        if (mediaItemId == Long.MIN_VALUE) {
            try (Cursor cursor = DatabaseManager.getInstance(context).getUserDatabase().rawQuery(
                    "SELECT mi_drive_item_media_item_id FROM mi_drive_items WHERE mi_drive_item_id = ?",
                    new String[] {String.valueOf(driveItemId)})) {
                mediaItemId = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : Long.MIN_VALUE;
            }
        }
        // Keeps any mode bits already set and adds 0x20; the media item id serves as both start
        // ids.
        intent.putExtra("mediaViewerMode", intent.getIntExtra("mediaViewerMode", 0) | 0x20)
                .putExtra("containerId", miDriveId)
                .putExtra("initMediaItemId", mediaItemId)
                .putExtra("initContainerItemId", mediaItemId);
        return this;
    }

    public MediaViewerIntentBuilder asSingleItem() {
        long itemId = intent.getLongExtra("initMediaItemId", Long.MIN_VALUE);
        // & binds tighter than |, so 0x20 is cleared and 0x200 set: 0x21 becomes 0x201. The id
        // list then holds only the one item.
        intent.putExtra("mediaViewerMode", intent.getIntExtra("mediaViewerMode", 0) & ~0x20 | 0x200)
                .putExtra("mediaItemIds", new long[] {itemId})
                .putExtra("initContainerItemId", itemId);
        return this;
    }

    public MediaViewerIntentBuilder showDetails() {
        intent.putExtra("showDetails", true);
        return this;
    }

    public MediaViewerIntentBuilder setItemKey(String key) {
        long itemId = getItemId(key);
        // Replaces the whole mode with 0x200 rather than adding to it.
        intent.putExtra("mediaViewerMode", 0x200).putExtra("mediaItemIds", new long[] {itemId})
                .putExtra("initContainerItemId", itemId);
        return this;
    }

    public MediaViewerIntentBuilder setItem(long folderId, String key) {
        intent.putExtra("mediaViewerMode", 0x100).putExtra("containerId", folderId)
                .putExtra("initContainerItemId", getItemId(key));
        return this;
    }

    public MediaViewerIntentBuilder openAt(MediaCollection container, long mediaId) {
        intent.putExtra("mediaViewerMode", 0x10).putExtra("containerId", container.getId())
                .putExtra("initContainerItemId", mediaId);
        return this;
    }

    public MediaViewerIntentBuilder slideshow(MediaCollection container) {
        intent.putExtra("mediaViewerMode", 0x10 | 0x2000).putExtra("containerId", container.getId());
        return this;
    }

    /**
     * Parses what follows the last '-': "a-b-42" gives 42. With no '-' the whole key is parsed,
     * and a tail that is not a number throws NumberFormatException.
     */
    public static long getItemId(String key) {
        return Long.parseLong(key.substring(key.lastIndexOf('-') + 1));
    }

    public void start(int requestCode) {
        // start also asks for a result with the given code.
        startForResult(requestCode);
    }

    /**
     * Prefers the fragment so the result returns to it. A context that is not an activity needs
     * FLAG_ACTIVITY_NEW_TASK and gets no result back.
     */
    public void startForResult(int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
