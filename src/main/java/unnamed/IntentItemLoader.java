/*
 * Loads the media viewer's items for an incoming intent, choosing the folder and mode from the
 * intent's component, action and data. loadInBackground first resolves a folder id from the
 * intent's uri via findDeviceFolderId. It falls back to the camera folder for camera components
 * and for REVIEW. For VIEW it either builds a one-item list from the uri alone or loads the folder
 * through loadItems. viewMode, onlyLocalItem and selectId are set along the way and later read by
 * createCursor, appendDefaultItem and loadItems, so they must be set before the base load runs.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.brirotix.provider.MMContentProvider;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class IntentItemLoader extends BaseItemLoader {
    /**
     * A single shared instance returned when no folder or data can be found; its hasContent always
     * returns false.
     */
    public static final MediaViewerData EMPTY_ITEM = new MediaViewerData(8) {
        @Override
        public boolean hasContent() {
            return false;
        }
    };

    public final Intent intent;

    /**
     * Unique per instance, drawn from LOADER_ID_SOURCE, and passed to MediaItem.fromUri when
     * building the single-uri item.
     */
    public final long loaderId;

    /**
     * True for ACTION_VIEW. In that mode no default item is appended and the current item comes
     * from selectId.
     */
    public boolean viewMode = false;

    /**
     * Set true for every non-camera intent, which makes createCursor drop the loaded-state
     * requirement.
     */
    public boolean onlyLocalItem;

    /**
     * Media item id found by findDeviceFolderId. It stays at its previous value, initially
     * Long.MIN_VALUE, when the lookup fails.
     */
    public long selectId = Long.MIN_VALUE;

    /**
     * Component class names handled as camera launches. They load the camera folder in non-view
     * mode and leave onlyLocalItem as it was.
     */
    public static final String[] CAMERA_ACTIVITY_NAMES = new String[] {
            "com.brirotix.gallery.CameraPreviewActivity",
            "com.brirotix.gallery.GalleryActivity_"
    };

    /**
     * Atomic, so loaders created on different threads get distinct ids; the first id is 1.
     */
    public static final AtomicInteger LOADER_ID_SOURCE = new AtomicInteger();

    public IntentItemLoader(Context context, Intent intent) {
        super(context, Long.MIN_VALUE);
        this.intent = intent;
        this.loaderId = LOADER_ID_SOURCE.incrementAndGet();
    }

    private String queryDisplayName(Uri uri) throws Exception {
        // Reads the _display_name column of the first row. Any exception propagates to
        // resolveTitle.
        return new Query(getContext(), uri)
                                                                    .firstString(SqlExpression.column("_display_name"));
    }

    private String queryDataFileName(Uri uri) throws Exception {
        // Keeps only the last path component of the _data column, so /a/b/c.jpg gives c.jpg; a
        // null column gives null.
        String dataPath = new Query(getContext(), uri)
                                                                                    .firstString(SqlExpression.column("_data"));
        return dataPath != null ? new File(dataPath).getName() : null;
    }

    @Override
    public Cursor createCursor() {
        // Local-only loads require only the shown state flag, other loads the loaded flag too.
        // Rows being deleted are always excluded.
        int state = onlyLocalItem ?
                MediaItemFields.STATE_SHOWN :
                MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN;

        // Reads currentFolderId, so the folder must be resolved before the base loader builds this
        // cursor.
        return new Query()
                .orderBy("media_item_encoded_on")
                       .whereIntCompare("state", state)
                       .whereIntExclude("state", MediaItemFields.STATE_DELETED)
                       .query(getContext(), MediaContract.Folders.itemsUri(currentFolderId), MediaItem.PROJECTION);
    }

    @Override
    public MediaViewerData loadInBackground(MediaViewerData oldData, int direction) {
        // Starts as EMPTY_ITEM so the early returns, such as a VIEW with no data or an
        // unrecognised action, hand back the empty result.
        MediaViewerData newData = EMPTY_ITEM;

        Logger.debug("IntentItemLoader", "loadInBackground:  intent = %s", intent.toString());

        // Resolve the folder id from the intent's data
        if (currentFolderId == Long.MIN_VALUE) {
            // May also set selectId. Each later branch looks up a fallback folder only if this
            // call leaves Long.MIN_VALUE.
            currentFolderId = findDeviceFolderId(intent);
        }

        // Camera components are matched by class name before the action is checked, so they never
        // set onlyLocalItem or viewMode to true.
        if (intent.getComponent() != null && (CAMERA_ACTIVITY_NAMES[0].equals(intent.getComponent().getClassName())
                                              || CAMERA_ACTIVITY_NAMES[1].equals(intent.getComponent().getClassName()))) {
            viewMode = false;

            if (currentFolderId == Long.MIN_VALUE) {
                currentFolderId = findCameraFolderId();
            }

            newData = loadItems(oldData, direction);

            Logger.info("IntentItemLoader",
                    "RETURN DATA: viewMode = %s; onlyLocalItem = %s; updateCurrentItem = %s; type = %s",
                    viewMode, onlyLocalItem, newData.initialItemId, newData.getType()
            );

            return newData;
        }

        String action = intent.getAction();
        // Every other intent counts as local only, even when its action matches neither branch
        // below.
        onlyLocalItem = true;

        // REVIEW falls back to the camera folder when the uri did not resolve to a folder.
        if ("com.android.camera.action.REVIEW".equals(action)) {
            if (currentFolderId == Long.MIN_VALUE) {
                currentFolderId = findCameraFolderId();
            }

            newData = loadItems(oldData, direction);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            viewMode = true;

            // A VIEW without data has nothing to show, so it returns EMPTY_ITEM.
            if (intent.getData() == null) {
                return newData;
            }

            // When the uri is in no known folder, a one-group, one-item list is built from the uri
            // itself and marked finished, instead of loading a folder.
            if (currentFolderId == Long.MIN_VALUE && intent.getData() != null) {
                newData = new MediaViewerData(13);
                ItemGroup group = new ItemGroup(null, null, false);

                // The type is 2 when the mime type contains "video" (for example video/mp4).
                // Otherwise, including a null type, it is 1.
                int type = intent.getType() != null && intent.getType().contains("video") ?
                           2 :
                           1;

                MediaItem mediaItem = MediaItem.fromUri(
                        loaderId, intent.getData(),
                        intent.getType(), type,
                        resolveTitle(intent.getData(), intent.getType()));

                group.items.add(newData.createEntry(group, mediaItem));
                group.itemCount = 1;

                newData.groups.add(group);
                newData.finished = true;
            } else {
                newData = loadItems(oldData, direction);
            }
        }

        Logger.info("IntentItemLoader",
                "RETURN DATA: viewMode = %s; onlyLocalItem = %s; updateCurrentItem = %s; type = %s",
                viewMode, onlyLocalItem, newData.initialItemId, newData.getType()
        );

        return newData;
    }

    @Override
    public void appendDefaultItem(MediaViewerData data, ItemGroup group) {
        // View mode never adds the default entry; other modes append MediaItem.createDefault to
        // the group.
        if (!viewMode) {
            group.items.add(data.createEntry(group, MediaItem.createDefault()));
        }
    }

    /**
     * Return Camera folder id or Long.MIN_VALUE, if can't find it.
     */
    public long findCameraFolderId() {
        // Queries folders whose local path is /DCIM/Camera. If several rows match, only the first
        // is used.
        long folderId = Long.MIN_VALUE;

        Query select = new Query();
        select.where("device_folder_local_path=?",
                "/DCIM/Camera");

        Cursor cursor = select.query(getContext(), MediaContract.Folders.CONTENT_URI, DeviceFolder.PROJECTION);

        try {
            if (cursor.moveToNext()) {
                folderId = DeviceFolder.fromCursor(cursor).getId();
            }
        } finally {
            cursor.close();
        }

        Logger.debug("IntentItemLoader", "findCameraFolderId:  folderId = %s", folderId);

        return folderId;
    }

    /**
     * Find Device folder with given imageUri
     *
     * @param intent - intent, which may contains uri of image
     * @return - id of Device folder, which contains given image
     */
    public final long findDeviceFolderId(Intent intent) {
        String scheme = intent.getScheme();
        Uri imageUri = intent.getData();

        // Without a scheme or data there is nothing to map, so this returns Long.MIN_VALUE and
        // leaves selectId unchanged.
        if (scheme == null || imageUri == null) {
            return Long.MIN_VALUE;
        }

        String filePath = null;

        if (scheme.equals("content")) {
            // The app's own item uri (media_items/#) has its file's path under its file uri.
            if (MMContentProvider.uriMatcher.match(imageUri) == 101) {
                imageUri = MediaUris.getItemUri(ContentUris.parseId(imageUri));
            }
            // null when the data column can't be read
            filePath = queryDataPath(imageUri);
        } else if (scheme.equals("file")) {
            filePath = imageUri.getPath();
        }

        Logger.info("IntentItemLoader", "uri=%s filePath=%s", imageUri, filePath);

        long folderId = Long.MIN_VALUE;
        if (filePath != null) {
            // Maps the path to a local media row, then that row to its folder item. Both the media
            // item id and the folder id must be present; otherwise folderId stays Long.MIN_VALUE
            // and selectId keeps its old value.
            Long localId = LocalMediaTable.query(getContext())
                    .where(LocalMediaTable.PATH.matches(filePath))
                    .firstLong(LocalMediaTable.ID);
            if (localId != null) {
                Pair<Long, Long> response = new Query(getContext(), MediaContract.FolderItems.CONTENT_URI)
                        .where(FolderItemTable.LOCAL_ID.equalTo(localId))
                        .select(FolderItemTable.MEDIA_ITEM_ID, FolderItemTable.FOLDER_ID)
                        .mapFirst(c -> Pair.create(c.getLong(0), c.getLong(1)))
                        .orElse(null);
                if (response != null && response.first != null && response.second != null) {
                    selectId = response.first;
                    folderId = response.second;
                }
            }
        }

        Logger.debug("IntentItemLoader", "findDeviceFolderId: folderId=%s selectId=%s", folderId, selectId);
        return folderId;
    }

    public final String buildDisplayName(Uri uri, String type) {
        // Uses the uri's last path segment. Only when that segment is null is a name built from
        // the mime subtype: image/jpeg gives Untitled.jpeg, and a null or empty type gives
        // Untitled.
        String displayName = uri.getLastPathSegment();

        if (displayName == null) {
            displayName = "Untitled";

            String extension = null;

            if (!TextUtil.isEmpty(type)) {
                int index = type.indexOf('/') + 1;

                // index is 0 when the type has no slash, so such types are rejected. index equal
                // to the length rejects a trailing slash, so image/ gives plain Untitled.
                if (index > 0 && index < type.length()) {
                    extension = type.substring(index);
                }
            }

            if (extension != null) {
                displayName = displayName + "." + extension;
            }
        }

        return displayName;
    }

    public final String resolveTitle(Uri uri, String type) {
        // Tries the display name column first, then the file name from _data, then
        // buildDisplayName; a query that throws moves on to the next source. buildDisplayName is
        // evaluated eagerly as an argument, even when an earlier lookup succeeds.
        return Attempt.of(() -> queryDisplayName(uri))
                .toOption()
                .orElse(Attempt.of(() -> queryDataFileName(uri)).toOption())
                .orDefault(buildDisplayName(uri, type))
                .get();
    }

    /**
     * Returns the _data column of the first row. It returns null when there is no cursor, no rows,
     * a SecurityException or any other runtime failure. The cursor is closed in every case.
     */
    public final String queryDataPath(Uri uri) {
        Cursor c = null;

        try {
            c = getContext().getContentResolver().query(uri, new String[]{"_data"}, null, null, null);

            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }

            return null;
        } catch(SecurityException e) {
            Logger.warn("IntentItemLoader", "no permissions to query uri: %s", uri);
            return null;
        } catch (RuntimeException e) {
            Logger.info("IntentItemLoader", "can't query data column from uri=%s message=%s", uri, e.getMessage());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public MediaViewerData loadItems(MediaViewerData oldData, int direction) {
        // With no folder there is nothing to load, so EMPTY_ITEM is returned without calling the
        // base loader.
        if (currentFolderId == Long.MIN_VALUE) {
            return EMPTY_ITEM;
        }

        if (!viewMode) {
            // loadMode is set to 1 only outside view mode; in view mode it keeps whatever value it
            // already had.
            loadMode = 1;
        }
        MediaViewerData newData = super.loadInBackground(oldData, direction);

        if (viewMode) {
            // In view mode the current item is the media item id found by findDeviceFolderId.
            newData.initialItemId = selectId;
        }

        return newData;
    }

}
