/*
 * Static helpers that turn drive items into media ids, hand them to CollectionActions and then
 * report to a Listener. createAlbum makes a collection using the name for both name arguments and
 * fills it. moveItems adds the items to an existing album, then removes them from their drive.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/** Puts a drive's selected items into a new or an existing album (moving them out of the drive). */
public final class AlbumActions {

    public interface Listener {
        void onAlbumCreated(String albumFrom);

        void onItemsMoved(String albumFrom);

        void onItemsCopied(String albumFrom);
    }

    private AlbumActions() {
    }

    private static long[] mediaItemIds(List<DriveItem> items) {
        // Drive items with a null media id are dropped. For example, three items, one of them
        // without a media id, give two ids.
        return items.stream().filter(i -> i.getMediaItemId() != null).mapToLong(DriveItem::getMediaItemId).toArray();
    }

    public static void createAlbum(Context context, String name, List<DriveItem> items, Listener listener) {
        MediaCollection album = CollectionActions.createCollection(context, name, name);
        CollectionActions.addItems(context, album.getId(), mediaItemIds(items));
        listener.onAlbumCreated(name);
    }

    public static void moveItems(Context context, MediaCollection album, List<DriveItem> items, Listener listener) {
        CollectionActions.addItems(context, album.getId(), mediaItemIds(items));
        // The drive id comes from the first item, so items must be non-empty and all from one
        // drive. The add to the album runs before the removal.
        MiDriveActions.removeItems(context, items.get(0).driveId, items);
        listener.onItemsMoved(album.getName());
    }
}
