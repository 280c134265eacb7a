/*
 * Declares the provider authority and the content URIs built on it: device media, media items with
 * a URI per item, device folders with an items URI per folder, and folder items.
 */
package unnamed;

import android.net.Uri;

/** The app's content provider contract (MMContentProvider). */
public final class MediaContract {

    public static final String AUTHORITY = "com.brirotix.gallery";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private MediaContract() {
    }

    public static final class Media {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "device_media");

        private Media() {
        }
    }

    public static final class Items {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "media_items");

        public static Uri itemUri(long id) {
            // Appends the id as one path segment, so id 42 gives .../media_items/42.
            return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
        }
    }

    public static final class Folders {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "device_folders");

        public static Uri itemsUri(long folderId) {
            // Appends the folder id and then items, so folder 7 gives .../device_folders/7/items.
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(folderId)).appendPath("items").build();
        }
    }

    public static final class FolderItems {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "device_folder_items");
    }
}
