/*
 * Moves a legacy media library into the per-user database, but only when an active user exists. It
 * carries over media items with their local files, splits collections into cloud collections and
 * device folders, and copies their memberships. It also carries over thumbnail cache rows and
 * files, and several preference sets that hold ids. migrate opens the app, user and cache
 * databases, runs every step inside transactions on all three, and commits them together only
 * after the last step returns. Steps pass maps from old ids to new row ids as LongSparseArray
 * arguments, while path mappings and local-folder ids live in instance fields, so collections must
 * follow media items and collection items must follow both. Preference edits and cache file
 * renames or deletions take effect at once and are not part of the database transactions.
 */
package com.brirotix.app.upgrades;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.DbHelpers;
import unnamed.DbUtils;
import unnamed.LegacyDatabase;
import unnamed.MediaItemFields;
import unnamed.Logger;
import android.util.LongSparseArray;
import unnamed.Upgrade;

/**
 * Holds state shared by the steps of one migrate run: path rewrites learned from mount points, and
 * the local folder rows already created. The fields are never cleared, so a second run on the same
 * instance starts with the first run's mappings and counts.
 */
public final class UpgradeV7 implements Upgrade {

    private static final String TAG = "UpgradeV7";
    /**
     * Column order matters: CacheItem is built from indexes 0 to 4 as _id, user_id, item_id,
     * sample, file_name, both in migrateCacheFiles and in deleteStaleCacheFiles.
     */
    public final String[] cacheFileColumns = {
            "_id", "user_id", "item_id", "sample", "file_name"
    };

    /**
     * Maps a folder path stripped of an external mount point to the same folder stripped of an
     * internal one. It is filled from each media row's PATH and used to rewrite LOCAL_PATH for
     * media items and collections.
     */
    public final HashMap<String, String> pathMappings = new HashMap<>();
    /**
     * Local folder row id per path, so media items and device folders with the same path share one
     * local_folders row.
     */
    public final HashMap<String, Long> localFolderIds = new HashMap<>();
    /**
     * Number of local_folders rows inserted through getOrInsertLocalFolder, logged after media
     * items are migrated.
     */
    public int localFolderCount;
    /**
     * Number of local_items rows inserted by migrateMediaItems, logged with the folder count.
     */
    public int localItemCount;

    @Override
    public void migrate(Context context) {
        SQLiteOpenHelper appHelper = null;
        SQLiteOpenHelper newHelper = null;
        SQLiteOpenHelper cacheHelper = null;

        SQLiteDatabase oldDb = null;
        SQLiteDatabase userDb = null;
        SQLiteDatabase newDb = null;
        SQLiteDatabase cacheDb = null;

        try {
            // The legacy database comes from its shared session and is not closed here; only the
            // three helpers opened below are closed in the finally block.
            oldDb = LegacyDatabase.getInstance(context).getSession().getDatabase();
            // If any of the three legacy tables is missing there is nothing to migrate, and
            // returning before any helper is opened leaves the new databases untouched.
            if (!DbUtils.tableExists(oldDb, "MERGED_MEDIA_ITEM_DB") || !DbUtils.tableExists(oldDb, "MERGED_COLLECTION_DB") || !DbUtils.tableExists(oldDb, "MERGED_COLLECTION_ITEM_DB")) {
                Logger.info(TAG, "not migrating media items because there are no old tables");
                return;
            }

            appHelper = DbHelpers.getAppHelper(context);
            userDb = appHelper.getWritableDatabase();

            // Both lookups take the first row with app_user_active set, and Long.MIN_VALUE stands
            // for no such user.
            long userId = getActiveUserId(userDb);
            long activeUserCloudId = getActiveUserCloudId(userDb);

            if (userId == Long.MIN_VALUE) {
                Logger.info(TAG, "not migrating media items because there is no active user");
                return;
            }

            newHelper = DbHelpers.getUserHelper(context, userId);
            newDb = newHelper.getWritableDatabase();

            cacheHelper = DbHelpers.getCacheHelper(context);
            // A cache database that throws IllegalStateException on opening is treated as absent:
            // cacheDb stays null and every cache step below is skipped.
            try {
                cacheDb = cacheHelper.getWritableDatabase();
            } catch (IllegalStateException ignored) {
                Logger.info(TAG, "not migrating image cache because there is no cache db");
            }

            // The transactions are opened together and marked successful together at the end. If
            // any step throws, the finally block ends them unmarked, which rolls back all of them.
            // Changes made to the legacy database are not inside any of these transactions.
            userDb.beginTransaction();
            newDb.beginTransaction();
            if (cacheDb != null) {
                cacheDb.beginTransaction();
            }

            // Maps keyed by old ids: legacy ITEM_ID to a media_items row id, and legacy
            // COLLECTION_ID to either a collections row or a device_folders row, never both.
            final LongSparseArray<Long> mediaItemIds = new LongSparseArray<>();
            final LongSparseArray<Long> collectionIds = new LongSparseArray<>();
            final LongSparseArray<Long> collectionFolderIds = new LongSparseArray<>();

            // Order matters: cache renames, collection items and item prefs look up mediaItemIds,
            // and collections read the pathMappings and localFolderIds built here.
            migrateMediaItems(oldDb, newDb, mediaItemIds);
            if (cacheDb != null) {
                migrateCacheFiles(context, cacheDb, mediaItemIds, activeUserCloudId);
            }
            migrateCollections(oldDb, newDb, collectionIds, collectionFolderIds);
            // Needs all three maps, so it must run after both media items and collections.
            migrateCollectionItems(oldDb, newDb, mediaItemIds, collectionIds, collectionFolderIds);

            // These steps write through SharedPreferences rather than the database transactions,
            // so a later failure rolls back the databases but leaves these edits in place.
            migrateUploadPrefs(context, userDb, userId);
            migrateItemPrefs(context, newDb, mediaItemIds);
            migrateCollectionPrefs(context, collectionIds, collectionFolderIds);
            migrateDrivePrefs(context, newDb);

            userDb.setTransactionSuccessful();
            newDb.setTransactionSuccessful();
            if (cacheDb != null) {
                cacheDb.setTransactionSuccessful();
            }
        } finally {
            // inTransaction keeps endTransaction from being called on a database whose transaction
            // was never begun, as after an exception thrown before beginTransaction.
            if (userDb != null && userDb.inTransaction()) {
                userDb.endTransaction();
            }
            if (newDb != null && newDb.inTransaction()) {
                newDb.endTransaction();
            }
            if (cacheDb != null && cacheDb.inTransaction()) {
                cacheDb.endTransaction();
            }
            // Each helper is closed only if it was obtained, which covers the early returns above.
            if (appHelper != null) {
                appHelper.close();
            }
            if (newHelper != null) {
                newHelper.close();
            }
            if (cacheHelper != null) {
                cacheHelper.close();
            }
        }
    }

    /**
     * Rebuilds local_items, local_folders and media_items from MERGED_MEDIA_ITEM_DB and fills
     * mediaItemIds with old ITEM_ID to new row id. Both local tables are emptied first, and folder
     * rows are then created on demand through getOrInsertLocalFolder.
     */
    public final void migrateMediaItems(SQLiteDatabase oldDb, SQLiteDatabase newDb, LongSparseArray<Long> mediaItemIds) {
        newDb.delete("local_items", null, null);
        newDb.delete("local_folders", null, null);

        // The internal list also holds the primary shared storage path, while the external list
        // holds only mount points read from /proc/mounts.
        final ArrayList<String> internalMounts = getStoragePaths(false);
        final ArrayList<String> externalMounts = getStoragePaths(true);

        // Runs before the query, with every projected column named here along with its type, in
        // the same order as the projection below.
        DbUtils.ensureColumns(oldDb, "MERGED_MEDIA_ITEM_DB",
                "'ITEM_ID' INTEGER",
                "'PENDING_SYNC' INTEGER",
                "'CLOUD_ID' INTEGER",
                "'HAS_CLOUD_COPY' INTEGER",
                "'LOCAL_ID' INTEGER",
                "'HAS_LOCAL_COPY' INTEGER",
                "'LOCAL_PATH' TEXT",
                "'VIDEO' INTEGER",
                "'WIDTH' INTEGER",
                "'HEIGHT' INTEGER",
                "'FILE_NAME' TEXT",
                "'FILE_SIZE' INTEGER",
                "'DATE_TAKEN' INTEGER",
                "'FAVORITE' INTEGER",
                "'VIDEO_DURATION' INTEGER",
                "'MIN_SLOW_MO_RANGE_VALUE' INTEGER",
                "'MAX_SLOW_MO_RANGE_VALUE' INTEGER",
                "'MEDIUM_THUMBNAIL_URL' TEXT",
                "'LARGE_THUMBNAIL_URL' TEXT",
                "'X_LARGE_THUMBNAIL_URL' TEXT",
                "'PATH' TEXT"
        );

        // Code below reads these columns by index, from 0 for ITEM_ID through 20 for PATH.
        final String[] projection = {
                "ITEM_ID",
                "PENDING_SYNC",
                "CLOUD_ID",
                "HAS_CLOUD_COPY",
                "LOCAL_ID",
                "HAS_LOCAL_COPY",
                "LOCAL_PATH",
                "VIDEO",
                "WIDTH",
                "HEIGHT",
                "FILE_NAME",
                "FILE_SIZE",
                "DATE_TAKEN",
                "FAVORITE",
                "VIDEO_DURATION",
                "MIN_SLOW_MO_RANGE_VALUE",
                "MAX_SLOW_MO_RANGE_VALUE",
                "MEDIUM_THUMBNAIL_URL",
                "LARGE_THUMBNAIL_URL",
                "X_LARGE_THUMBNAIL_URL",
                "PATH"
        };

        // Cloud ids already migrated in this pass, so a second row with the same cloud id is
        // skipped.
        final HashSet<Long> cloudIds = new HashSet<>();
        // Reused for every row, but every key is put on each pass, so no value carries over from
        // the previous row.
        final ContentValues mediaItem = new ContentValues();

        int migrated = 0;
        int skipped = 0;
        int unknown = 0;

        final Cursor cursor = oldDb.query("MERGED_MEDIA_ITEM_DB", projection, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {

                // A row without ITEM_ID can't be a key in mediaItemIds, so it is only counted.
                if (cursor.isNull(0)) {
                    ++unknown;
                    continue;
                }

                final long itemId = cursor.getLong(0);

                final int flags = cursor.getInt(1);
                final long cloudId = cursor.getLong(2);
                // isNull is checked because reading a NULL column with getLong does not signal
                // absence, and Long.MIN_VALUE also counts as no cloud id.
                final boolean hasCloudId = cloudId != Long.MIN_VALUE && !cursor.isNull(2);
                final boolean hasCloudCopy = cursor.getInt(3) != 0;

                final long localId = cursor.getLong(4);
                final boolean hasLocalId = localId != Long.MIN_VALUE && !cursor.isNull(4);
                final boolean hasLocalCopy = cursor.getInt(5) != 0;

                // Skips a row that has no cloud copy, no cloud id and no local copy, and any row
                // whose cloud id is already in cloudIds. With two rows for cloud id 42, the first
                // is migrated and the second skipped. A local id alone does not keep a row.
                if (!hasCloudCopy && !hasCloudId && !hasLocalCopy || hasCloudId && !cloudIds.add(cloudId)) {
                    ++skipped;
                    continue;
                }

                // PATH holds a URI. Its file path is stripped against both mount lists to learn
                // how one folder is named under an external mount and under an internal one.
                final String pathUri = cursor.getString(20);
                if (pathUri != null) {
                    File file = new File(Uri.parse(pathUri).getPath());
                    String internalPath = stripMountPoint(file, internalMounts);
                    String externalPath = stripMountPoint(file, externalMounts);
                    // put returns the previous value, so the log fires only when a mapping is new
                    // or has changed. Rows whose two stripped paths are identical add no mapping.
                    if (externalPath != null && internalPath != null &&
                            !externalPath.equals(internalPath) &&
                            !internalPath.equals(pathMappings.put(externalPath, internalPath))) {
                        Logger.info(TAG, "added local path mapping: %s → %s", externalPath, internalPath);
                    }
                }

                // LOCAL_PATH is rewritten only when this row or an earlier one recorded a mapping
                // for it, since pathMappings grows as rows are read.
                String localPath = cursor.getString(6);
                String newPath = pathMappings.get(localPath);
                if (newPath != null) {
                    localPath = newPath;
                }

                Long localItemId = null;
                // A local_items row needs both a local id and a non-empty folder path. Its folder
                // is named by the path's last segment, so /DCIM/Camera gives Camera.
                if (hasLocalId && !TextUtils.isEmpty(localPath)) {
                    long localFolderId = getOrInsertLocalFolder(newDb, localPath, lastPathSegment(localPath));
                    ContentValues localItem = new ContentValues();
                    localItem.put("local_item_local_id", localId);
                    localItem.put("local_item_local_folder_id", localFolderId);
                    if (pathUri != null) {
                        localItem.put("local_item_file_path", Uri.parse(pathUri).getPath());
                    }
                    localItemId = newDb.insertOrThrow("local_items", null, localItem);
                    ++localItemCount;
                }

                // Items with any copy are wanted and are marked loaded and shown. Items known only
                // by a cloud id get desired state 0 and state 0.
                mediaItem.put("media_item_desired_state", hasCloudCopy || hasLocalCopy ? 1 : 0);
                mediaItem.put("media_item_sync_info", 1);
                mediaItem.put("media_item_is_loaded", 1);
                mediaItem.put("media_item_owner_id", -1);
                // Sync is enabled only when the legacy row had a cloud copy.
                mediaItem.put("media_item_sync_enabled", hasCloudCopy);
                mediaItem.put("state", hasCloudCopy || hasLocalCopy ? MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN : 0);
                // The file path is set only when a local item was created, so a media item with a
                // file path always has a matching local_items row.
                mediaItem.put("media_item_local_file_path", localItemId != null && pathUri != null ? Uri.parse(pathUri).getPath() : null);

                mediaItem.put("media_item_cloud_id", hasCloudId ? cloudId : null);
                mediaItem.put("media_item_local_item_id", localItemId);
                // VIDEO 0 becomes media type 1, and any other value becomes 2.
                mediaItem.put("media_item_media_type", cursor.getInt(7) == 0 ? 1 : 2);
                mediaItem.put("media_item_width", cursor.getInt(8));
                mediaItem.put("media_item_height", cursor.getInt(9));
                mediaItem.put("media_item_file_name", cursor.getString(10));
                mediaItem.put("media_item_file_size", cursor.getLong(11));
                mediaItem.put("media_item_encoded_on", cursor.getLong(12));
                mediaItem.put("media_item_favorite", cursor.getInt(13));
                // Bit 8 of PENDING_SYNC becomes the sync-favorite flag.
                mediaItem.put("media_item_sync_favorite", (flags & 8) != 0);
                mediaItem.put("media_item_duration", cursor.getLong(14));
                // The slow-motion bounds keep NULL as NULL rather than letting getLong turn it
                // into a number.
                mediaItem.put("media_item_slowmo_start", cursor.isNull(15) ? null : cursor.getLong(15));
                mediaItem.put("media_item_slowmo_end", cursor.isNull(16) ? null : cursor.getLong(16));

                mediaItem.put("media_item_thumbnail_medium_url", cursor.getString(17));
                mediaItem.put("media_item_thumbnail_large_url", cursor.getString(18));
                mediaItem.put("media_item_thumbnail_x_large_url", cursor.getString(19));

                final long mediaItemDbId = newDb.insertOrThrow("media_items", null, mediaItem);
                // Keyed by legacy ITEM_ID, which later steps translate through this map.
                mediaItemIds.put(itemId, mediaItemDbId);
                ++migrated;
            }
        } finally {
            cursor.close();
        }

        Logger.info(TAG, "media items migrated=%d skipped=%d unknown=%d", migrated, skipped, unknown);
        Logger.info(TAG, "local items=%d local folders=%d", localItemCount, localFolderCount);
    }

    /**
     * Splits MERGED_COLLECTION_DB by local path. Rows without one become collections rows, and
     * rows with one become device_folders rows tied to a local folder. Each migrated COLLECTION_ID
     * lands in exactly one of the two maps, which migrateCollectionItems uses to pick the target
     * table.
     */
    public final void migrateCollections(SQLiteDatabase oldDb, SQLiteDatabase newDb, LongSparseArray<Long> collectionIds, LongSparseArray<Long> collectionFolderIds) {
        DbUtils.ensureColumns(oldDb, "MERGED_COLLECTION_DB",
                "'COLLECTION_ID' INTEGER",
                "'PENDING_SYNC' INTEGER",
                "'CLOUD_ID' INTEGER",
                "'HAS_CLOUD_COPY' INTEGER",
                "'LOCAL_PATH' TEXT",
                "'SYNC_ENABLED' INTEGER",
                "'NAME' TEXT"
        );

        final String[] projection = {
                "COLLECTION_ID",
                "PENDING_SYNC",
                "CLOUD_ID",
                "HAS_CLOUD_COPY",
                "LOCAL_PATH",
                "SYNC_ENABLED",
                "NAME"
        };

        int collectionsMigrated = 0;
        int foldersMigrated = 0;
        int skipped = 0;
        int unknown = 0;

        // Both ContentValues are reused across rows, and each of their keys is written on every
        // pass.
        final ContentValues collection = new ContentValues();
        final ContentValues folder = new ContentValues();

        final Cursor cursor = oldDb.query("MERGED_COLLECTION_DB", projection, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {

                if (cursor.isNull(0)) {
                    ++unknown;
                    continue;
                }

                final long collectionId = cursor.getLong(0);

                final int flags = cursor.getInt(1);
                final long cloudId = cursor.getLong(2);
                final boolean hasCloudId = cloudId != Long.MIN_VALUE && !cursor.isNull(2);
                final boolean hasCloudCopy = cursor.getInt(3) != 0;

                String localPath = cursor.getString(4);
                final boolean syncEnabled = cursor.getInt(5) != 0;
                final String name = cursor.getString(6);

                // Uses the pathMappings filled by migrateMediaItems, so a folder path gets the
                // same internal form as the paths of its items.
                final String newPath = pathMappings.get(localPath);
                if (newPath != null) {
                    localPath = newPath;
                }

                // A path that is empty or null after mapping marks a cloud collection.
                if (TextUtils.isEmpty(localPath)) {
                    int state = 0;

                    // State bits: a cloud copy without a cloud id gives 2, no cloud copy gives 8,
                    // and having both gives 0. A set UPDATE_CLOUD_DELETE bit adds 4. For example,
                    // no cloud copy with flags 0x10 gives 8|4 = 12.
                    if (hasCloudCopy && !hasCloudId) {
                        state |= 2;
                    } else if (!hasCloudCopy) {
                        state |= 8;
                    }

                    if ((flags & UPDATE_CLOUD_DELETE) != 0) {
                        state |= 4;
                    }

                    collection.put("state", state);
                    collection.put("cloud_id", hasCloudId ? cloudId : null);
                    collection.put("name", name);

                    final long collectionDbId = newDb.insertOrThrow("collections", null, collection);
                    collectionIds.put(collectionId, collectionDbId);
                    ++collectionsMigrated;
                }

                else {
                    // Device folder state is 3 with a cloud copy and 2 without, plus 0x20 when
                    // sync is enabled. A synced folder with a cloud copy gets 0x23 = 35.
                    int state = hasCloudCopy ? 3 : 2;
                    if (syncEnabled) {
                        state |= 0x20;
                    }

                    // Shares the local_folders row, through localFolderIds, with any media item in
                    // the same path.
                    long folderId = getOrInsertLocalFolder(newDb, localPath, lastPathSegment(localPath));

                    folder.put("device_folder_state", state);
                    folder.put("device_folder_local_folder_id", folderId);
                    folder.put("device_folder_local_path", localPath);
                    folder.put("device_folder_name", name);

                    final long folderDbId = newDb.insertOrThrow("device_folders", null, folder);
                    collectionFolderIds.put(collectionId, folderDbId);
                    ++foldersMigrated;
                }
            }
        } finally {
            cursor.close();
        }

        Logger.info(TAG, "collections migrated=%d skipped=%d unknown=%d", collectionsMigrated, skipped, unknown);
        Logger.info(TAG, "folders migrated=%d skipped=%d unknown=%d", foldersMigrated, skipped, unknown);
    }

    /**
     * Copies memberships from MERGED_COLLECTION_ITEM_DB into collection_items or
     * device_folder_items, depending on which map holds the old COLLECTION_ID.
     */
    public final void migrateCollectionItems(SQLiteDatabase oldDb, SQLiteDatabase newDb, LongSparseArray<Long> mediaItemIds, LongSparseArray<Long> collectionIds, LongSparseArray<Long> collectionFolderIds) {
        DbUtils.ensureColumns(oldDb, "MERGED_COLLECTION_ITEM_DB",
                "'COLLECTION_ID' INTEGER",
                "'ITEM_ID' INTEGER",
                "'CLOUD_ID' INTEGER",
                "'HAS_CLOUD_COPY' INTEGER",
                "'ADDED_ON' INTEGER"
        );

        final String[] projection = {
                "COLLECTION_ID",
                "ITEM_ID",
                "CLOUD_ID",
                "HAS_CLOUD_COPY",
                "ADDED_ON"
        };

        int collectionItemsMigrated = 0;
        int collectionItemsSkipped = 0;
        int folderItemsMigrated = 0;
        int folderItemsSkipped = 0;
        int unknown = 0;

        final ContentValues collectionItem = new ContentValues();
        final ContentValues folderItem = new ContentValues();

        final Cursor cursor = oldDb.query("MERGED_COLLECTION_ITEM_DB", projection, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {

                // Rows missing either id are counted as unknown and dropped, and so are rows whose
                // collection or item wasn't migrated.
                if (cursor.isNull(0) || cursor.isNull(1)) {
                    ++unknown;
                    continue;
                }

                final Long collectionDbId = collectionIds.get(cursor.getLong(0));
                final Long folderDbId = collectionFolderIds.get(cursor.getLong(0));
                final Long mediaItemDbId = mediaItemIds.get(cursor.getLong(1));

                if ((collectionDbId == null && folderDbId == null) || mediaItemDbId == null) {
                    ++unknown;
                    continue;
                }

                final long cloudId = cursor.getLong(2);
                final boolean hasCloudId = cloudId != Long.MIN_VALUE && !cursor.isNull(2);
                final boolean hasCloudCopy = cursor.getInt(3) != 0;
                final long addedOn = cursor.getLong(4);

                // A membership with neither a cloud copy nor a cloud id is skipped and counted
                // under whichever table it would have gone to.
                if (!hasCloudCopy && !hasCloudId) {
                    if (collectionDbId != null) {
                        ++collectionItemsSkipped;
                    } else {
                        ++folderItemsSkipped;
                    }
                    continue;
                }

                if (collectionDbId != null) {
                    // Past the skip above, 8 means a cloud id without a cloud copy, 2 means a
                    // cloud copy without an id, and 0 means both.
                    int state = 0;
                    if (hasCloudCopy && !hasCloudId) {
                        state = 2;
                    } else if (!hasCloudCopy) {
                        state = 8;
                    }

                    collectionItem.put("media_item_id", mediaItemDbId);
                    collectionItem.put("collection_id", collectionDbId);
                    collectionItem.put("state", state);
                    collectionItem.put("cloud_id", hasCloudId ? cloudId : null);
                    collectionItem.put("added_to_collection_on", addedOn);
                    newDb.insertOrThrow("collection_items", null, collectionItem);
                    ++collectionItemsMigrated;
                }

                else {
                    // 34 is 0x22, that is 2 plus the 0x20 bit. A membership without a cloud copy,
                    // which must have a cloud id to get here, gets 2.
                    int state = hasCloudCopy ? 34 : 2;

                    folderItem.put("device_folder_item_media_item_id", mediaItemDbId);
                    folderItem.put("device_folder_item_device_folder_id", folderDbId);
                    folderItem.put("device_folder_item_state", state);
                    folderItem.put("device_folder_item_added_on", addedOn);
                    newDb.insertOrThrow("device_folder_items", null, folderItem);
                    ++folderItemsMigrated;
                }
            }
        } finally {
            cursor.close();
        }

        Logger.info(TAG, "collection items migrated=%d skipped=%d unknown=%d", collectionItemsMigrated, collectionItemsSkipped, unknown);
        Logger.info(TAG, "folder items migrated=%d skipped=%d unknown=%d", folderItemsMigrated, folderItemsSkipped, unknown);
    }

    /**
     * Renames the active user's thumbnail cache entries from legacy item ids to new media item
     * ids, and deletes entries and folders that can't be carried over. File renames and deletions
     * happen at once; only the cache_file_info changes are inside the cache transaction.
     */
    public final void migrateCacheFiles(Context context, SQLiteDatabase cacheDb, LongSparseArray<Long> mediaItemIds, long activeUserCloudId) {
        Logger.info(TAG, "START UPGRADE CACHE");

        // The cache lives under <cacheDir>/new-thumbnails/user_<cloudId>/samples.
        String cachePath = context.getCacheDir() + "/new-thumbnails";
        File cacheFolder = new File(cachePath);

        if (!cacheFolder.exists()) {
            Logger.info(TAG, "Cache folder is not exist: %s", cacheFolder.getAbsolutePath());
            return;
        }

        String samplesPath = "user_" + activeUserCloudId + "/samples";
        File samplesFolder = new File(cacheFolder, samplesPath);
        // Without the active user's samples folder no thumbnail can be kept. The whole cache
        // folder is removed and cache_file_info is left as it is.
        if (!samplesFolder.exists()) {
            deleteRecursively(cacheFolder);
            return;
        }

        Logger.info(TAG, "cacheFolder = %s", cacheFolder);

        DbUtils.ensureColumns(cacheDb, "cache_file_info",
                "'user_id' INTEGER",
                "'item_id' TEXT",
                "'sample' INTEGER NOT NULL",
                "'subfolder' TEXT NOT NULL",
                "'file_name' TEXT NOT NULL",
                "'last_time' INTEGER NOT NULL",
                "'create_time' INTEGER NOT NULL",
                "'file_size' INTEGER"
        );

        // Leaves only rows that carry the legacy item prefix and belong to the active user, so
        // every row read below can have that prefix stripped.
        deleteStaleCacheFiles(cacheDb, activeUserCloudId, cacheFolder);

        ArrayList<CacheItem> cacheItems = new ArrayList<>();

        Cursor cursor = cacheDb.query("cache_file_info", cacheFileColumns, null, null, null, null, null);
        try {

            while (cursor.moveToNext()) {

                // Indexes follow cacheFileColumns.
                CacheItem item = new CacheItem(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4));
                Logger.info(TAG, "INDB: %s", item.toString());

                File cache = new File(samplesFolder, item.fileName);
                // A row whose file is gone is queued for deletion rather than renamed.
                if (!cache.exists()) {
                    Logger.warn(TAG, "old file is not cache: %s", cache.getAbsolutePath());
                    cacheItems.add(item);
                    continue;
                }
                try {
                    // strip the "merged-media-item-" prefix
                    final long cloudId = Long.valueOf(item.itemId.substring(18));
                    // The number after the 18-character prefix is looked up in mediaItemIds;
                    // merged-media-item-12345 gives 12345. No match, or a suffix that isn't a
                    // number, queues the row for deletion.
                    final Long mediaItemDbId = mediaItemIds.get(cloudId);
                    if (mediaItemDbId == null) {
                        cacheItems.add(item);
                        continue;
                    }
                    renameCacheFile(item, cacheDb, cacheFolder, cloudId, mediaItemDbId);
                } catch (NumberFormatException e) {
                    cacheItems.add(item);
                }
            }

            // Deletions wait until the loop ends, and they run while the cursor is still open.
            for (CacheItem item : cacheItems) {
                deleteCacheItem(item, cacheDb, cacheFolder);
            }

            // Every top-level entry of the cache folder except the active user's folder is
            // deleted, including the folders of other users.
            File[] cacheFolders = cacheFolder.listFiles();
            String userFolder = "user_" + activeUserCloudId;

            for (File entry : cacheFolders) {
                Logger.info(TAG, "FOLDER " + entry.getName());
                if (!entry.getName().equals(userFolder)) {
                    deleteRecursively(entry);
                }
            }

        } finally {
            cursor.close();
        }

    }

    /**
     * Merges the two network settings from the legacy GalleryUploadPrefs store into the active
     * user's JSON upload prefs in app_users, keeping any other keys already there.
     */
    public final void migrateUploadPrefs(Context context, SQLiteDatabase userDb, long userId) {
        String userIdStr = String.valueOf(userId);

        String[] projection = { "app_user_upload_prefs" };
        String selection = "app_user_id=?";
        String[] selectionArgs = { userIdStr };

        Cursor cursor = userDb.query("app_users", projection, selection, selectionArgs, null, null, null);

        JsonObject prefs = null;
        try {
            if (cursor.moveToNext()) {
                Gson gson = new Gson();
                // Only the first matching row is read. With no row, or text that parses to null,
                // an empty object is used, and the update below then changes 0 rows if the user
                // row is missing.
                prefs = gson.fromJson(cursor.getString(0), JsonObject.class);
            }
        } finally {
            cursor.close();
        }

        if (prefs == null) {
            prefs = new JsonObject();
        }

        SharedPreferences oldPrefs = context.getSharedPreferences("GalleryUploadPrefs", Context.MODE_PRIVATE);
        // Legacy defaults apply to a key that was never stored: Wi-Fi only is true and roaming is
        // false.
        prefs.addProperty("wifiOnly", oldPrefs.getBoolean("useWifiOnly", true));
        prefs.addProperty("whileRoaming", oldPrefs.getBoolean("whileRoaming", false));

        ContentValues values = new ContentValues();
        values.put("app_user_upload_prefs", prefs.toString());

        int updated = userDb.update("app_users", values, selection, selectionArgs);
        Logger.info(TAG, "migrated upload prefs: updated=%d prefs=%s", updated, prefs);
    }

    /**
     * Rewrites the WallpaperPrefs item sets from legacy ids to new media_items row ids, stored as
     * decimal strings.
     */
    public final void migrateItemPrefs(Context context, SQLiteDatabase newDb, LongSparseArray<Long> mediaItemIds) {
        final String prefsName = "WallpaperPrefs";
        final String itemListName = "individualItems";
        final String selectedItemsName = "selectedItems";

        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The sets returned here are only read; new sets are built and written back.
        Set<String> itemList = sharedPreferences.getStringSet(itemListName, new HashSet<>());
        Set<String> selectedList = sharedPreferences.getStringSet(selectedItemsName, new HashSet<>());

        // With no items, the selected set is left unchanged.
        if (itemList.size() == 0) {
            return;
        }

        HashSet<String> updatedItemsList = new HashSet<>(itemList.size());
        HashSet<String> updatedSelectedList = new HashSet<>(selectedList.size());

        for (String item : itemList) {

            String idStr = null;

            // A media- entry holds a cloud id, so media-55 is looked up by media_item_cloud_id 55.
            // A placeholder media item is inserted if none exists, so a numeric entry of this form
            // is always kept.
            if (item != null && item.startsWith("media-")) {
                try {
                    long oldId = Long.parseLong(item.substring(6));
                    long newId = getOrInsertMediaItem(newDb, oldId);
                    idStr = String.valueOf(newId);
                } catch (NumberFormatException ignored) {
                    continue;
                }
            } else {
                // A bare number is a legacy ITEM_ID and is kept only if migrateMediaItems mapped
                // it. A non-numeric or null entry throws NumberFormatException and is dropped.
                try {
                    long oldId = Long.parseLong(item);
                    Long newId = mediaItemIds.get(oldId);
                    if (newId != null) {
                        idStr = String.valueOf(newId);
                    }
                } catch (NumberFormatException ignored) {
                    continue;
                }
            }
            if (idStr != null) {
                updatedItemsList.add(idStr);
                // An entry stays selected only if its original string was in the selected set and
                // it was mapped.
                if (selectedList.contains(item)) {
                    updatedSelectedList.add(idStr);
                }
            }
        }

        // Both sets are replaced whole, so entries that could not be mapped disappear.
        sharedPreferences.edit()
                .putStringSet(itemListName, updatedItemsList)
                .putStringSet(selectedItemsName, updatedSelectedList)
                .apply();
    }

    /**
     * Splits the legacy collection id set into new collection row ids and device folder row ids,
     * following where migrateCollections put each old id.
     */
    public final void migrateCollectionPrefs(Context context, LongSparseArray<Long> collectionIds, LongSparseArray<Long> collectionFolderIds) {
        final String prefsName = "WallpaperPrefs";
        final String collectionListName = "collections";
        final String deviceFoldersListName = "deviceFolders";

        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Set<String> collectionList = sharedPreferences.getStringSet(collectionListName, new HashSet<>());

        if (collectionList.size() == 0) {
            return;
        }

        HashSet<String> updatedCollectionList = new HashSet<>(collectionList.size());
        HashSet<String> updatedFolderList = new HashSet<>(collectionList.size());

        for (String item : collectionList) {
            try {
                long id = Long.parseLong(item);
                // Each old id is in at most one map, so it lands in at most one of the two sets.
                // Ids in neither map, and non-numeric entries, are dropped.
                Long newCollectionId = collectionIds.get(id);
                Long newFolderId = collectionFolderIds.get(id);
                if (newCollectionId != null) {
                    updatedCollectionList.add(String.valueOf(newCollectionId));
                }
                if (newFolderId != null) {
                    updatedFolderList.add(String.valueOf(newFolderId));
                }
            } catch (NumberFormatException ignored) {}
        }

        // deviceFolders is overwritten, not merged with any set already stored under that key.
        sharedPreferences.edit()
                .putStringSet(collectionListName, updatedCollectionList)
                .putStringSet(deviceFoldersListName, updatedFolderList)
                .apply();
    }

    /**
     * Replaces each drive cloud id in the WallpaperPrefs drives set with the local mi_drives row
     * id, inserting a row when none exists. Non-numeric entries are dropped.
     */
    public final void migrateDrivePrefs(Context context, SQLiteDatabase newDb) {
        final String prefsName = "WallpaperPrefs";
        final String drivesName = "drives";

        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Set<String> drivesList = sharedPreferences.getStringSet(drivesName, new HashSet<>());

        if (drivesList.size() == 0) {
            return;
        }

        HashSet<String> updatedDrivesList = new HashSet<>(drivesList.size());

        for (String driveCloudIdStr : drivesList) {
            try {
                long driveCloudId = Long.parseLong(driveCloudIdStr);
                long driveId = getOrInsertMiDrive(newDb, driveCloudId);
                updatedDrivesList.add(String.valueOf(driveId));
            } catch (NumberFormatException ignored) {}
        }

        sharedPreferences.edit()
                .putStringSet(drivesName, updatedDrivesList)
                .apply();
    }

    /**
     * Returns the id of the first media_items row with this cloud id. Otherwise it inserts a
     * placeholder row with media type 0 and is_loaded 0, and only the cloud id filled in.
     */
    public final long getOrInsertMediaItem(SQLiteDatabase db, long cloudId) {
        Cursor cursor = db.query("media_items", new String[] {"media_item_id"},
                "media_item_cloud_id=?", new String[] {String.valueOf(cloudId)}, null, null, null);

        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        ContentValues mediaItem = new ContentValues();
        mediaItem.put("media_item_desired_state", 1);
        mediaItem.put("media_item_media_type", 0);
        mediaItem.put("media_item_cloud_id", cloudId);
        mediaItem.put("media_item_is_loaded", 0);
        mediaItem.put("media_item_sync_info", 1);

        return db.insertOrThrow("media_items", null, mediaItem);
    }

    /**
     * Returns the id of the first mi_drives row with this cloud id. Otherwise it inserts a new row
     * with desired state 1 and sync info 1.
     */
    public final long getOrInsertMiDrive(SQLiteDatabase db, long driveCloudId) {
        Cursor cursor = db.query("mi_drives", new String[] {"mi_drive_id"},
                "mi_drive_cloud_id=?", new String[]{String.valueOf(driveCloudId)}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        ContentValues drive = new ContentValues();
        drive.put("mi_drive_desired_state", 1);
        drive.put("mi_drive_cloud_id", driveCloudId);
        drive.put("mi_drive_sync_info", 1);

        return db.insertOrThrow("mi_drives", null, drive);
    }

    /**
     * Checks only the localFolderIds cache, not the table, and the count grows only on an insert.
     * A path seen before returns the same id whatever name is passed.
     */
    public final long getOrInsertLocalFolder(SQLiteDatabase db, String localPath, String name) {
        Long folderId = localFolderIds.get(localPath);
        if (folderId == null) {
            ContentValues folder = new ContentValues();
            folder.put("local_folder_local_path", localPath);
            folder.put("local_folder_name", name);
            folderId = db.insertOrThrow("local_folders", null, folder);
            localFolderIds.put(localPath, folderId);
            ++localFolderCount;
        }
        return folderId;
    }

    /**
     * Bit of a legacy collection's PENDING_SYNC that adds state bit 4 in migrateCollections.
     */
    private static final int UPDATE_CLOUD_DELETE = 0x10;

    /**
     * Lists mount points under /storage or /mnt from /proc/mounts, longest first, and adds the
     * primary shared storage directory when external is false. Returns null if /proc/mounts can't
     * be read.
     */
    public static ArrayList<String> getStoragePaths(boolean external) {
        BufferedReader reader = null;

        ArrayList<String> paths = new ArrayList<>();

        if (!external) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            for (String line; (line = reader.readLine()) != null;) {
                // The second whitespace-separated field of a mounts line is the mount point, and
                // lines with fewer than two fields are skipped.
                String[] fields = line.split("\\s+");
                if (fields.length <= 1) {
                    continue;
                }

                String path = fields[1];

                if (!(path.startsWith("/storage") || path.startsWith("/mnt"))) {
                    continue;
                }

                paths.add(path);
            }
        } catch (IOException e) {
            Logger.error(TAG, "can't read mount points", e);
            return null;
        } finally {
            DbUtils.closeQuietly(reader);
        }

        // longest paths first
        //noinspection Java8ListSort
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Longer strings sort first. stripMountPoint takes the first prefix that matches, so
                // a nested mount such as /storage/emulated/0 must be tried before /storage.
                final int lenA = a.length();
                final int lenB = b.length();
                // Example: /storage/emulated/0 (length 19) against /storage (length 8) returns -1,
                // so the longer path sorts first.
                return lenB < lenA ? -1 : (lenA == lenB ? 0 : 1);
            }
        });

        return paths;
    }

    /**
     * Returns the file's parent folder with the first matching mount prefix removed, or the whole
     * parent path when none matches; an empty remainder becomes /. With mount /storage/emulated/0,
     * the file /storage/emulated/0/DCIM/Camera/a.jpg gives /DCIM/Camera and
     * /storage/emulated/0/a.jpg gives /. The match is a plain string prefix test.
     */
    public static String stripMountPoint(File file, ArrayList<String> mountPoints) {
        String path = file.getParent();
        for (String mountPoint : mountPoints) {
            if (path.startsWith(mountPoint)) {
                path = path.substring(mountPoint.length());
                break;
            }
        }
        if (path.length() == 0) {
            return "/";
        }
        return path;
    }

    /**
     * Returns the text after the last slash: /DCIM/Camera gives Camera, a trailing slash gives an
     * empty string, and a string without a slash comes back unchanged.
     */
    public static String lastPathSegment(String uri) {
        int index = uri.lastIndexOf('/');
        if (index >= 0) {
            uri = uri.substring(index + 1);
        }
        return uri;
    }

    /**
     * Returns app_user_id of the first active row, or Long.MIN_VALUE when no user is active.
     */
    public static long getActiveUserId(SQLiteDatabase db) {
        Cursor cursor = db.query("app_users", new String[]{ "app_user_id" }, "app_user_active!=0", null, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return Long.MIN_VALUE;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns app_user_cloud_id of the first active row, or Long.MIN_VALUE when no user is active.
     */
    public static long getActiveUserCloudId(SQLiteDatabase db) {
        Cursor cursor = db.query("app_users", new String[]{ "app_user_cloud_id" }, "app_user_active!=0", null, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return Long.MIN_VALUE;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the cache_file_info row by _id and then its file under user_<userId>/samples.
     * File.delete returns false for a missing file without throwing, so the row is removed either
     * way.
     */
    public final void deleteCacheItem(CacheItem item, SQLiteDatabase cacheDb, File cacheFolder) {
        cacheDb.execSQL("DELETE from cache_file_info where _id = ?", new String[]{
                String.valueOf(item.id)
        });

        String userFolder = "user_" + item.userId + "/samples/";
        File file = new File(cacheFolder, userFolder + item.fileName);
        file.delete();

        Logger.info(TAG, "DELETE: %s", item.toString());
    }

    /**
     * Points the row at the new id and renames the file to match: mediaId 7 with sample 2 gives
     * item_id media-item-7 and file name media-item-7-2, in the same user samples folder. The row
     * is updated before the file is moved.
     */
    public final void renameCacheFile(CacheItem item, SQLiteDatabase cacheDb, File cacheFolder, long cloudMediaId, long mediaId) {

        cacheDb.execSQL("UPDATE cache_file_info SET item_id = ?, file_name = ? WHERE _id = ?", new String[]{
                "media-item-" + mediaId,
                "media-item-" + mediaId + "-" + item.sample,
                String.valueOf(item.id)
        });

        String userFolder = "user_" + item.userId + "/samples/";
        File newName = new File(cacheFolder, userFolder + "media-item-" + mediaId + "-" + item.sample);
        File oldName = new File(cacheFolder, userFolder + item.fileName);
        oldName.renameTo(newName);

        Logger.warn(TAG, "RENAME: oldItemId = %s; oldName = %s; newItemId = %s; newName = %s;",
                cloudMediaId, oldName.getName(), mediaId, newName.getName());
    }

    /**
     * Deletes children before the directory itself, because File.delete fails on a directory that
     * isn't empty.
     */
    public static void deleteRecursively(File filesOrDirectory) {
        if (filesOrDirectory.isDirectory()) {
            for (File child : filesOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        Logger.info(TAG, "DELETE %s", filesOrDirectory.getAbsolutePath());
        filesOrDirectory.delete();
    }

    /**
     * Deletes every cache row, together with its file, whose item_id lacks the merged-media-item-
     * prefix or whose user_id differs from the given user. Rows are collected first and deleted
     * only after the cursor is closed.
     */
    public final void deleteStaleCacheFiles(SQLiteDatabase cacheDb, long userId, File cacheFolder) {

        Cursor cursor = cacheDb.query("cache_file_info", cacheFileColumns, null, null, null, null, null);
        ArrayList<CacheItem> cacheItems = new ArrayList<>();

        try {

            while (cursor.moveToNext()) {
                CacheItem item = new CacheItem(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4));
                if (!item.itemId.startsWith("merged-media-item-") || item.userId != userId) {
                    cacheItems.add(item);
                }
            }

        } finally {
            cursor.close();
        }

        for (CacheItem item : cacheItems) {
            deleteCacheItem(item, cacheDb, cacheFolder);
        }

    }

    /**
     * One cache_file_info row as read through cacheFileColumns. fileName is relative to the owning
     * user's samples folder.
     */
    public class CacheItem {
        public final long id;
        public final long userId;
        public final String itemId;
        public final long sample;
        public final String fileName;

        public CacheItem(long id, long userId, String itemId, long sample, String fileName) {
            this.id = id;
            this.userId = userId;
            this.itemId = itemId;
            this.sample = sample;
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return "CacheItem{" +
                    "id=" + id +
                    ", userId=" + userId +
                    ", itemId='" + itemId + '\'' +
                    ", sample=" + sample +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }

}
