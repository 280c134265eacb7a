/*
 * Serves the gallery's SQLite tables and a few files to other components through Android's
 * ContentProvider interface. Each call first looks for a handler in three per-instance route
 * tables, which onCreate fills from route registries under "u/-/" and "u/#/" prefixes. If no
 * handler matches, it falls back to the static uriMatcher codes. For table codes, applySelection
 * adds the WHERE clauses and getTableName picks the FROM expression, and query runs them on the
 * user or global database. File codes (1, 2, 107) go through resolveFile and resolveDisplayName
 * for both openAssetFile and the metadata cursor; insert, update and delete always throw.
 */
package com.brirotix.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.brirotix.app.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.AccountRoutes;
import unnamed.AlbumRoutes;
import unnamed.AppServices;
import unnamed.CollectionItemsTable;
import unnamed.CollectionsTable;
import unnamed.DatabaseManager;
import unnamed.DeviceUtils;
import unnamed.DriveRoutes;
import unnamed.FileHandler;
import unnamed.FolderRoutes;
import unnamed.Logger;
import unnamed.MediaCache;
import unnamed.MediaItemFields;
import unnamed.MediaRoutes;
import unnamed.ProviderContract;
import unnamed.ProviderRequest;
import unnamed.Query;
import unnamed.QueryHandler;
import unnamed.RouteRegistry;
import unnamed.SearchRoutes;
import unnamed.ShareRoutes;
import unnamed.SupportBundles;
import unnamed.SyncRoutes;
import unnamed.TagsTable;
import unnamed.TextUtil;
import unnamed.TypeHandler;
import unnamed.UploadRoutes;

/**
 * Content provider for the gallery database tables (media items, collections,
 * drives, tags, recent uploads, app users and device folders) and for files
 * such as support bundles, support attachments and media item files.
 * Additional routes are registered from route registries in onCreate.
 */
public class MMContentProvider extends ContentProvider
{
    /**
     * Authority used by the static matcher, by matchesPattern and by every route registered in
     * registerRoutes; it must match the authority that incoming content URIs carry.
     */
    private static final String AUTHORITY = "com.brirotix.gallery";
    private static final String TAG = "MMContentProvider";

    /**
     * Shared by all instances and filled once in the static block below. Codes are grouped by
     * hundreds per table (1xx media items, 4xx collections, 6xx drives and so on), and
     * applySelection, getTableName, getType, resolveFile and resolveDisplayName all switch on
     * these same numbers, so a new path needs a case in each that applies.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        // File types
        uriMatcher.addURI(AUTHORITY, "support-bundles/*", 1);
        uriMatcher.addURI(AUTHORITY, "support-attachments/*", 2);

        // MediaItems
        uriMatcher.addURI(AUTHORITY, "media_items", 100);
        uriMatcher.addURI(AUTHORITY, "media_items/#", 101);
        // '#' in UriMatcher matches only a segment of digits, so "cloud" never falls into
        // media_items/#, and this path reaches code 106, where the id sits at path index 2 instead
        // of 1.
        uriMatcher.addURI(AUTHORITY, "media_items/cloud/#", 106);
        uriMatcher.addURI(AUTHORITY, "media_items/#/tags", 102);
        uriMatcher.addURI(AUTHORITY, "media_items/#/mi_collections", 104);
        uriMatcher.addURI(AUTHORITY, "media_items/cloud/#/tags", 103);
        // The '*' segment is the file name; getType derives the MIME type from it, while the data
        // itself is found by the numeric media item id.
        uriMatcher.addURI(AUTHORITY, "media_items/#/file/*", 107);

        // MiCollections
        uriMatcher.addURI(AUTHORITY, "mi_collections", 400);
        uriMatcher.addURI(AUTHORITY, "mi_collections/#", 401);
        uriMatcher.addURI(AUTHORITY, "mi_collections/#/items", 402);
        uriMatcher.addURI(AUTHORITY, "mi_collections/cloud/#", 403);

        // MiCollectionItems
        uriMatcher.addURI(AUTHORITY, "mi_collection_items", 500);
        uriMatcher.addURI(AUTHORITY, "mi_collection_items/#", 501);

        // Drives
        uriMatcher.addURI(AUTHORITY, "mi_drives", 600);
        uriMatcher.addURI(AUTHORITY, "mi_drives/#", 601);
        uriMatcher.addURI(AUTHORITY, "mi_drives/#/items", 602);
        uriMatcher.addURI(AUTHORITY, "mi_drives/#/pages", 603);
        uriMatcher.addURI(AUTHORITY, "mi_drives/#/members", 604);
        uriMatcher.addURI(AUTHORITY, "mi_drives/#/comments", 605);

        // MiDriveItems
        uriMatcher.addURI(AUTHORITY, "mi_drive_items", 700);

        // DrivePages
        uriMatcher.addURI(AUTHORITY, "mi_drive_pages", 800);

        // DriveMembers
        uriMatcher.addURI(AUTHORITY, "mi_drive_members", 900);

        // DriveComments
        uriMatcher.addURI(AUTHORITY, "mi_drive_comments", 1000);

        // Tags
        uriMatcher.addURI(AUTHORITY, "tags", 1100);
        uriMatcher.addURI(AUTHORITY, "tags/#", 1101);
        uriMatcher.addURI(AUTHORITY, "tags/#/items", 1102);

        // MediaItemTags
        uriMatcher.addURI(AUTHORITY, "media_item_tags", 1200);

        // TagItems
        uriMatcher.addURI(AUTHORITY, "tag_items", 1350);

        // Recent uploads
        uriMatcher.addURI(AUTHORITY, "recent_uploads", 1700);
        uriMatcher.addURI(AUTHORITY, "recent_uploads/#", 1701);

        // App users
        uriMatcher.addURI(AUTHORITY, "app_users", 1800);
        // "active" is not numeric, so it cannot be taken by app_users/#; code 1801 selects the row
        // of the currently active user instead of a fixed id.
        uriMatcher.addURI(AUTHORITY, "app_users/active", 1801);
        uriMatcher.addURI(AUTHORITY, "app_users/#", 1802);

        // Device folders
        uriMatcher.addURI(AUTHORITY, "device_folders", 1900);
        uriMatcher.addURI(AUTHORITY, "device_folders/#", 1901);
        uriMatcher.addURI(AUTHORITY, "device_folders/#/items", 1902);
        // Like "search" below, this literal segment never collides with device_folders/#, because
        // '#' only accepts digits.
        uriMatcher.addURI(AUTHORITY, "device_folders/counters", 1904);
        uriMatcher.addURI(AUTHORITY, "device_folders/search", 1905);

        // Device folder items
        uriMatcher.addURI(AUTHORITY, "device_folder_items", 2000);
        uriMatcher.addURI(AUTHORITY, "device_folder_items/#", 2001);
    }

    /**
     * Pairs one UriMatcher with a list of handlers so that the match code doubles as the list
     * index. Entries can only be appended, never removed, which keeps codes and indexes aligned.
     */
    public static class UriRouteTable<H>
    {
        public final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        public final ArrayList<H> handlers = new ArrayList<>();

        /**
         * UriMatcher returns NO_MATCH (-1) for an unknown URI, so the check on code keeps that
         * from reaching handlers.get and yields null, which callers treat as "fall back to the
         * static matcher".
         */
        public final H find(Uri uri)
        {
            int code = matcher.match(uri);
            return code >= 0 ? handlers.get(code) : null;
        }

        /**
         * The code is taken from handlers.size() before the handler is appended, so the first
         * handler gets code 0, the second 1, and so on, matching its index in the list.
         */
        public final void add(String authority, String path, H handler)
        {
            matcher.addURI(authority, path, handlers.size());
            handlers.add(handler);
        }
    }

    /**
     * Checked first by query, openAssetFile and getType respectively, so a registered route
     * shadows any static uriMatcher path that the same URI would match.
     */
    public final UriRouteTable<QueryHandler> queryRoutes = new UriRouteTable<>();
    public final UriRouteTable<FileHandler> openRoutes = new UriRouteTable<>();
    public final UriRouteTable<TypeHandler> typeRoutes = new UriRouteTable<>();

    public static boolean matchesPattern(Uri uri, String pathPattern)
    {
        if(!Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT) ||
                !Objects.equals(uri.getAuthority(), AUTHORITY))
            return false;

        List<String> pathSegments = uri.getPathSegments();
        int pathIndex = 0;
        // Only the first segment is inspected for the user prefix; a URI without it is matched
        // from its first segment.
        if("u".equals(pathSegments.get(pathIndex)))
        {
            // Skip /u/<userId>
            pathIndex += 2;
        }
        // Offset of the next unread character in pathPattern, advanced past each matched segment
        // and the '/' after it.
        int patternIndex = 0;
        while(pathIndex < pathSegments.size())
        {
            String pathSegment = pathSegments.get(pathIndex++);
            // More URI segments than the pattern has room for means the URI is longer than the
            // pattern.
            if(pathPattern.length() <= patternIndex)
                return false;
            char patternChar = pathPattern.charAt(patternIndex);
            // A wildcard occupies one pattern character, so it must stand alone as a whole
            // segment; a pattern such as "item#" would not work as a wildcard.
            if(patternChar == '*' || patternChar == '#')
            {
                patternIndex += 1;
            }
            else if(!pathPattern.startsWith(pathSegment, patternIndex))
                return false;
            else
                patternIndex += pathSegment.length();
            // Reaching the end of the pattern is allowed here, but it only yields true if no URI
            // segments remain, which the final comparison checks.
            if(pathPattern.length() <= patternIndex)
                continue;
            // The matched literal must end exactly at a '/'. For example, segment "media" against
            // "media_items" stops at '_' and fails, so a prefix of a segment never counts as a
            // match.
            if(pathPattern.charAt(patternIndex) != '/')
                return false;
            patternIndex += 1;
        }
        // Also fails when the URI runs out first, e.g. a URI ending at "media_items" against
        // "media_items/#" leaves the pattern index short of the length.
        return patternIndex == pathPattern.length();
    }

    /**
     * The path is appended as already encoded, so any slashes in it become separate segments under
     * "notify".
     */
    public static Uri notifyUri(String path)
    {
        return ProviderContract.BASE_URI.buildUpon().appendEncodedPath("notify").appendEncodedPath(path).build();
    }

    public static Uri.Builder buildUserUri(long userId, String path, Object... args)
    {
        Uri.Builder b = ProviderContract.BASE_URI.buildUpon();
        b.appendEncodedPath("u");
        // Long.MIN_VALUE stands for "no specific user" and becomes the literal "-", which lines up
        // with the "u/-/" routes added in registerRoutes, while any other id lines up with "u/#/".
        b.appendEncodedPath(userId == Long.MIN_VALUE ? "-" : String.valueOf(userId));
        int i = -1;
        // Literal segments are appended as already encoded, but arguments go through appendPath,
        // so characters such as spaces or slashes in an argument are escaped and stay inside one
        // segment.
        for(String segment : path.split("/"))
        {
            if("#".equals(segment) || "*".equals(segment))
                b.appendPath(String.valueOf(args[++i]));
            else
                b.appendEncodedPath(segment);
        }
        return b;
    }

    /**
     * Shorthand for a URI under the "u/-" prefix, built by passing the Long.MIN_VALUE marker as
     * the user id.
     */
    public static Uri.Builder buildSharedUri(String path, Object... args)
    {
        return buildUserUri(Long.MIN_VALUE, path, args);
    }

    /**
     * Turns on SQL statement logging in the platform's SQLiteDebug class by setting its static
     * flag through reflection, since the field is not reachable through a public setter here.
     */
    public final void enableSqliteDebug()
    {
        try
        {
            Class<?> sqliteDebugClass = Class.forName("android.database.sqlite.SQLiteDebug");
            Field debugField = sqliteDebugClass.getDeclaredField("DEBUG_SQL_STATEMENTS");
            debugField.setAccessible(true);
            // The field is static, so the instance argument is null.
            debugField.set(null, true);
        }
        catch(Throwable e)
        {
            // Catching Throwable covers a missing class or field, access failures and linkage
            // errors alike; the provider keeps starting without the extra logging.
            Logger.warn(TAG, "Could not enable SQLiteDebug logging", e);
        }
    }

    /**
     * Debug builds also get SQL statement logging. Returning true reports a successful start to
     * the framework.
     */
    @Override
    public boolean onCreate()
    {
        if(App.isDebug())
            enableSqliteDebug();

        // Registration order decides the handler indexes and codes in each route table; each
        // registry's handlers are added under both user prefixes.
        registerRoutes(AccountRoutes.routes());
        registerRoutes(MediaRoutes.routes());
        registerRoutes(AlbumRoutes.routes());
        registerRoutes(DriveRoutes.routes());
        registerRoutes(UploadRoutes.routes());
        registerRoutes(ShareRoutes.routes());
        registerRoutes(SyncRoutes.routes());
        registerRoutes(FolderRoutes.routes());
        registerRoutes(SearchRoutes.routes());
        return true;
    }

    /**
     * Fetched on each call rather than cached, so callers always see the database manager that the
     * app's services currently hold for this context.
     */
    public final DatabaseManager getDatabaseManager()
    {
        return AppServices.from(getContext()).databaseManager();
    }

    /**
     * Adds the WHERE, GROUP BY and related clauses implied by the URI itself to qb, before query
     * adds the caller's own selection. Codes with no case here (the file codes, 1200, 1700, 1800,
     * 1900, 1905, 2000) add nothing, and their whole table is subject only to the caller's
     * selection.
     */
    public final void applySelection(Uri uri, Query qb)
    {
        switch (uriMatcher.match(uri))
        {
            case 100 /* MediaItems */:
                break;

            case 101 /* MediaItems/# */:
                // For media_items/<id> the path segments are [media_items, <id>], so the id is
                // segment 1. It is passed as the raw string, not parsed.
                qb.whereString("media_item_id", uri.getPathSegments().get(1));
                break;

            case 102 /* MediaItems/#/MediaItemTags */:
                qb.whereString("media_item_tag_media_item_id", uri.getPathSegments().get(1))
                        .whereInt("media_item_tag_desired_state", 1)
                        .whereIntCompare(TagsTable.STATE.getName(), 1);
                break;

            case 106 /* MediaItems/cloud/# */:
                // Under media_items/cloud/<id> the id is one segment further along, at index 2.
                qb.whereString("media_item_cloud_id", uri.getPathSegments().get(2));
                break;

            case 103 /* MediaItems/cloud/#/MediaItemTags */:
                qb.whereString("media_item_cloud_id", uri.getPathSegments().get(2))
                        .whereInt("media_item_tag_desired_state", 1)
                        .whereIntCompare(TagsTable.STATE.getName(), 1);
                break;

            case 104 /* MediaItems/#/MiCollections */:
                // The join from getTableName brings in both collection_items and collections
                // columns, so state 8 is excluded from each table's own state column separately
                // through CollectionItemsTable.column.
                qb.whereString(CollectionItemsTable.column("media_item_id"), uri.getPathSegments().get(1))
                        .whereIntExclude(CollectionItemsTable.column("state"), 8)
                        .whereIntExclude(CollectionsTable.column("state"), 8);
                break;

            case 400 /* MiCollections */:
                qb.whereIntExclude("state", 8);
                break;

            case 401 /* MiCollections/# */:
                // parseId reads the last path segment, which for mi_collections/<id> is the id; an
                // unparsable segment would throw NumberFormatException.
                qb.whereLong("_id", ContentUris.parseId(uri))
                        .whereIntExclude("state", 8);
                break;

            case 403 /* MiCollections/cloud/# */:
                qb.whereLong("cloud_id", ContentUris.parseId(uri))
                        .whereIntExclude("state", 8);
                break;

            case 402 /* MiCollections/#/Items */:
                // The items of one collection are filtered on the collection id from segment 1,
                // and the media item's state is compared against the combined LOADED and SHOWN
                // flags.
                qb.whereString(CollectionItemsTable.column("collection_id"), uri.getPathSegments().get(1))
                        .whereIntExclude(CollectionItemsTable.column("state"), 8)
                        .whereIntCompare(MediaItemFields.STATE.getName(), MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN);
                break;

            case 500 /* MiCollectionItems */:
                qb.whereIntExclude(CollectionItemsTable.column("state"), 8)
                        .whereIntCompare(MediaItemFields.STATE.getName(), MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN);
                break;

            case 501 /* MiCollectionItems/# */:
                qb.whereLong(CollectionItemsTable.column("_id"), ContentUris.parseId(uri))
                        .whereIntExclude(CollectionItemsTable.column("state"), 8);
                break;

            case 600 /* MiDrives */:
                qb.whereInt("mi_drive_desired_state", 1);
                break;

            case 601 /* MiDrives/# */:
                qb.whereString("mi_drive_id", uri.getPathSegments().get(1))
                        .whereInt("mi_drive_desired_state", 1);
                break;

            case 602 /* MiDrives/#/Items */:
                // The group keeps drive items either matching the state comparison or having no
                // linked media item. With the LEFT OUTER JOIN from getTableName, the second branch
                // keeps items that have no row in media_items.
                qb.whereString("mi_drive_item_mi_drive_id", uri.getPathSegments().get(1))
                        .whereInt("mi_drive_item_desired_state", 1)
                        .beginGroup()
                        .whereIntCompare("state", 2)
                        .orIsNull("mi_drive_item_media_item_id")
                        .endGroup();
                break;

            case 603 /* MiDrives/#/Pages */:
                qb.whereString("mi_drive_page_mi_drive_id", uri.getPathSegments().get(1));
                break;

            case 604 /* MiDrives/#/Members */:
                qb.whereString("mi_drive_member_mi_drive_id", uri.getPathSegments().get(1));
                break;

            case 605 /* MiDrives/#/Comments */:
                qb.whereString("mi_drive_comment_mi_drive_id", uri.getPathSegments().get(1))
                        .whereInt("mi_drive_comment_desired_state", 1);
                break;

            case 700 /* MiDriveItems */:
                qb.whereInt("mi_drive_item_desired_state", 1)
                        .beginGroup()
                        .whereIntCompare("state", 2)
                        .orIsNull("mi_drive_item_media_item_id")
                        .endGroup();
                break;

            case 800 /* MiDrivePages */:
                break;
            case 900 /* MiDriveMembers */:
                break;
            case 1000 /* DriveComments */:
                qb.whereInt("mi_drive_comment_desired_state", 1);
                break;

            case 1100 /* Tags */:
                qb.whereIntCompare(TagsTable.STATE.getName(), 1);
                break;

            case 1101 /* Tags/# */:
                // For tags/<id> the last segment is the id, equivalent to segment 1 here.
                qb.whereString("tag_id", uri.getLastPathSegment())
                        .whereIntCompare(TagsTable.STATE.getName(), 1);
                break;

            case 1102 /* Tags/#/Items */:
                qb.whereString("media_item_tag_tag_id", uri.getPathSegments().get(1))
                        .whereInt("media_item_tag_desired_state", 1);
                break;
            case 1350 /* TagItems */:
                qb.whereInt("media_item_tag_desired_state", 1);
                break;

            case 1701 /* RecentUploads/# */:
                qb.whereString("recent_upload_id", uri.getPathSegments().get(1));
                break;

            case 1801 /* AppUsers/active */:
                // The id comes from the database manager at query time, so the same URI follows
                // whichever user is active when it is queried.
                qb.whereLong("app_user_id", getDatabaseManager().getActiveUserId());
                break;

            case 1802 /* AppUsers/# */:
                qb.whereString("app_user_id", uri.getPathSegments().get(1));
                break;

            case 1901 /* DeviceFolders/# */:
                qb.whereString("device_folder_id", uri.getPathSegments().get(1));
                break;

            case 1904 /* DeviceFolders/counters */:
                // One result row per folder and media type, which the counters URI uses to report
                // per-type totals; any aggregate columns must come from the caller's projection.
                qb.groupBy("device_folder_item_device_folder_id", "media_item_media_type");
                break;

            case 1902 /* DeviceFolders/#/items */:
                qb.whereString("device_folder_item_device_folder_id", uri.getPathSegments().get(1));
                break;

            case 2001 /* DeviceFolderItems/# */:
                qb.whereString("device_folder_item_id", uri.getPathSegments().get(1));
                break;
        }
    }

    /**
     * Maps a matched code to the FROM expression, often a LEFT OUTER JOIN so that rows keep the
     * media item columns. Any code without a case throws IllegalArgumentException, including the
     * file codes 1, 2 and 107, which is why query handles those before it reaches this point.
     */
    public final String getTableName(Uri uri)
    {
        switch (uriMatcher.match(uri))
        {
            case 100 /* MediaItems/ */:
            case 101 /* MediaItems/# */:
            case 106 /* MediaItems/cloud/# */:
                return "media_items";

            case 102 /* MediaItems/#/MediaItemTags */:
                // The two tables are joined so each media item tag row carries the tag's state
                // column, which applySelection compares for codes 102 and 103.
                return "media_item_tags LEFT OUTER JOIN tags ON media_item_tag_tag_id=tag_id";
            case 103 /* MediaItems/cloud/#/MediaItemTags */:
                // Filtering by cloud id needs the cloud id column from media_items, so this
                // variant adds a second join that code 102 does not.
                return "media_item_tags LEFT OUTER JOIN tags ON media_item_tag_tag_id=tag_id" +
                        " LEFT OUTER JOIN media_items ON media_item_tag_media_item_id=media_item_id";

            case 104 /* MediaItems/#/MiCollections */:
                return "collection_items" + CollectionItemsTable.JOIN_COLLECTIONS;
            case 400 /* MiCollections/ */:
            case 401 /* MiCollections/# */:
            case 403 /* MiCollections/cloud/# */:
                return "collections";

            case 402 /* MiCollections/#/Items */:
            case 500 /* MiCollectionItems/ */:
            case 501 /* MiCollectionItems/# */:
                return "collection_items" + CollectionItemsTable.JOIN_MEDIA_ITEMS;

            case 600 /* MiDrives/ */:
            case 601 /* MiDrives/# */:
                return "mi_drives";

            case 602 /* MiDrives/#/Items */:
            case 700 /* MiDriveItems/ */:
                return "mi_drive_items LEFT OUTER JOIN media_items ON mi_drive_item_media_item_id=media_item_id";

            case 603 /* MiDrives/#/Pages */:
            case 800 /* MiDrivePages/ */:
                return "mi_drive_pages";

            case 604 /* MiDrives/#/Members */:
            case 900 /* MiDriveMembers/ */:
                return "mi_drive_members";

            case 605 /* MiDrives/#/Comments */:
            case 1000 /* DriveComments/ */:
                return "mi_drive_comments";

            case 1100 /* Tags/ */:
            case 1101 /* Tags/# */:
                return "tags";

            case 1200 /* MediaItemTags/ */:
                return "media_item_tags";

            case 1102 /* Tags/#/Items */:
            case 1350 /* TagItems */:
                return "media_item_tags LEFT OUTER JOIN media_items ON media_item_tag_media_item_id=media_item_id";

            case 1700 /* RecentUploads/ */:
            case 1701 /* RecentUploads/# */:
                return "recent_uploads LEFT OUTER JOIN media_items ON recent_upload_media_item_id=media_item_id";

            case 1800 /* AppUsers */:
            case 1801 /* AppUsers/active */:
            case 1802 /* AppUsers/# */:
                return "app_users";

            case 1900 /* DeviceFolders/ */:
            case 1901 /* DeviceFolders/# */:
                return "device_folders";

            case 1902 /* DeviceFolders/#/items */:
            case 1904 /* DeviceFolders/counters */:
            case 2000 /* DeviceFolderItems/ */:
            case 2001 /* DeviceFolderItems/# */:
                // Codes 1902, 1904, 2000 and 2001 share this join, so the device folder and media
                // type columns used by their selections and grouping are available.
                return "device_folder_items LEFT OUTER JOIN media_items ON media_item_id=device_folder_item_media_item_id";

            case 1905 /* DeviceFolders/search */:
                // Search starts from folders, so a folder with no items still yields a row with
                // null item and media columns.
                return "device_folders LEFT OUTER JOIN device_folder_items ON device_folder_item_device_folder_id=device_folder_id" +
                        " LEFT OUTER JOIN media_items ON media_item_id=device_folder_item_media_item_id";

            default:
                throw new IllegalArgumentException("unknown uri: " + uri);
        }
    }

    /**
     * Rows cannot be deleted through this provider: after optional debug logging, every call
     * throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        if(App.isDebug())
        {
            Logger.debug(TAG, "delete "
                    + "uri=" + uri
                    + " selection=" + selection
                    + " selectionArgs=" + Arrays.toString(selectionArgs)
            );
        }

        throw new IllegalArgumentException("invalid uri for delete: " + uri);
    }

    /**
     * Like delete, every call throws after optional debug logging, so nothing is inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        if(App.isDebug())
        {
            Logger.debug(TAG, "insert "
                    + "uri=" + uri
                    + " values=" + values
            );
        }

        throw new IllegalArgumentException("invalid uri for insert: " + uri);
    }

    /**
     * Returns the MIME type of a URI: a registered TypeHandler wins, then file URIs get a type
     * from the file name or support bundle, and table URIs get fixed cursor types ("dir" for
     * collections of rows, "item" for single rows). Unknown URIs throw
     * UnsupportedOperationException instead of returning null.
     */
    @Override
    public String getType(Uri uri)
    {
        if(App.isDebug())
            Logger.debug(TAG, "getType uri=" + uri);

        // The request carries only context and URI, since no projection, selection or sort applies
        // to a type lookup.
        TypeHandler handler = typeRoutes.find(uri);
        if(handler != null)
            return handler.getType(new ProviderRequest(getContext(), uri, null, null, null, null));

        switch(uriMatcher.match(uri))
        {
            case 1 /* support-bundles */:
                return SupportBundles.getMimeType();

            case 2 /* support-attachments */:
                // Only the final name component is used to look up the type, so any directory part
                // in the segment is ignored.
                return DeviceUtils.mimeTypeFromName(new File(uri.getLastPathSegment()).getName());

            case 107 /* MediaItems/#/file */:
                return DeviceUtils.mimeTypeFromName(uri.getLastPathSegment());

            case 1700 /* RecentUploads/ */:
                return "vnd.android.cursor.dir/vnd.brirotix.recent.upload";
            case 1701 /* RecentUploads/# */:
                return "vnd.android.cursor.item/vnd.brirotix.recent.upload";

            case 1350 /* TagItems */:
                return "vnd.android.cursor.dir/vnd.brirotix.tag.items";

            case 1200 /* MediaItemTags/ */:
                return "vnd.android.cursor.dir/vnd.brirotix.media.item.tag";

            case 100 /* MediaItems/ */:
                return "vnd.android.cursor.dir/vnd.brirotix.media.item";

            case 101 /* MediaItems/# */:
                return "vnd.android.cursor.item/vnd.brirotix.media.item";

            case 106 /* MediaItems/cloud/# */:
                return "vnd.android.cursor.item/vnd.brirotix.media.item";

            case 102 /* MediaItems/#/MediaItemTags */:
            case 103 /* MediaItems/cloud/#/MediaItemTags */:
            case 1102 /* Tags/#/Items */:
                return "vnd.android.cursor.dir/vnd.brirotix.media.item.tag";

            case 104 /* MediaItems/#/MiCollections */:
            case 402 /* MiCollections/#/Items */:
            case 500 /* MiCollectionItems/ */:
                return "vnd.android.cursor.dir/com.brirotix.gallery/mi_collection_items";
            case 501 /* MiCollectionItems/# */:
                return "vnd.android.cursor.item/com.brirotix.gallery/mi_collection_items";
            case 400 /* MiCollections/ */:
                return "vnd.android.cursor.dir/com.brirotix.gallery/mi_collections";
            case 401 /* MiCollections/# */:
            case 403 /* MiCollections/cloud/# */:
                return "vnd.android.cursor.item/com.brirotix.gallery/mi_collections";

            case 1100 /* Tags/ */:
                return "vnd.android.cursor.dir/vnd.brirotix.tag";
            case 1101 /* Tags/# */:
                return "vnd.android.cursor.item/vnd.brirotix.tag";

            case 600 /* MiDrives/ */:
                return "vnd.android.cursor.dir/vnd.brirotix.mi.drive";
            case 601 /* MiDrives/# */:
                return "vnd.android.cursor.item/vnd.brirotix.mi.drive";

            case 800 /* MiDrivePages/ */:
            case 603 /* MiDrives/#/Pages */:
                return "vnd.android.cursor.dir/vnd.brirotix.mi.drive.page";
            case 900 /* MiDriveMembers/ */:
            case 604 /* MiDrives/#/Members */:
                return "vnd.android.cursor.dir/vnd.brirotix.mi.drive.member";
            case 1000 /* DriveComments/ */:
            case 605 /* MiDrives/#/Comments */:
                return "vnd.android.cursor.dir/vnd.brirotix.mi.drive.comment";
            case 602 /* MiDrives/#/Items */:
            case 700 /* MiDriveItems/ */:
                return "vnd.android.cursor.dir/vnd.brirotix.mi.drive.item";

            case 1800 /* AppUsers/ */:
                return "vnd.android.cursor.dir/vnd.brirotix.app.user";

            case 1801 /* AppUsers/active */:
            case 1802 /* AppUsers/# */:
                return "vnd.android.cursor.item/vnd.brirotix.app.user";

            case 1900 /* DeviceFolders/ */:
            case 1905 /* DeviceFolders/search */:
                return "vnd.android.cursor.dir/vnd.brirotix.device.folder";
            case 1901 /* DeviceFolders/# */:
                return "vnd.android.cursor.item/vnd.brirotix.device.folder";
            case 2001 /* DeviceFolderItems/# */:
                return "vnd.android.cursor.item/vnd.brirotix.device.folder.item";
            case 1902 /* DeviceFolders/#/items */:
            case 1904 /* DeviceFolders/counters */:
            case 2000 /* DeviceFolderItems/ */:
                return "vnd.android.cursor.dir/vnd.brirotix.device.folder.item";

            // Any static code with no case here, such as new table codes, lands in this throw, so
            // each added matcher path needs a type entry too.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Returns true only when the file lies outside the app's cache, files and external cache
     * directories, or false when no context exists. query then uses the result to decide whether
     * to reveal the absolute path in the DATA column.
     */
    public final boolean isPublicFile(File file)
    {
        Context context = getContext();
        if(context == null)
            return false;
        // getExternalCacheDir can be null, so the list may hold a null entry that the loop skips.
        List<File> safeFiles = Arrays.asList(
                context.getCacheDir(),
                context.getFilesDir(),
                context.getExternalCacheDir());
        String filePath = file.getAbsolutePath();
        for(File safeFile : safeFiles)
        {
            // external cache dir is null while external storage is unavailable
            if(safeFile == null)
                continue;
            String safePath = safeFile.getAbsolutePath();
            // Appending "/" makes this a true directory check: with a cache dir of /data/x/cache,
            // the file /data/x/cache/a.zip matches, but /data/x/cache2/a.zip does not.
            if(filePath.startsWith(safePath + "/"))
                return false;
        }
        return true;
    }

    /**
     * Maps a file URI to a File, or null when the code is not a file code or nothing can be
     * resolved. openAssetFile and query both call it, so both agree on which file a URI denotes.
     */
    public final File resolveFile(Uri uri)
    {
        switch(uriMatcher.match(uri))
        {
            case 1 /* support-bundles */:
                return SupportBundles.getFile(getContext(), uri.getPathSegments().get(1));
            case 2 /* support-attachments */:
            {
                // Only a file inside the cache's support-attachments folder is handed out.
                File file = new File(uri.getPathSegments().get(1));
                try
                {
                    String folder = new File(getContext().getCacheDir(), "support-attachments").getCanonicalPath();
                    return file.getCanonicalPath().startsWith(folder + File.separator) ? file : null;
                }
                catch(IOException e)
                {
                    return null;
                }
            }
            case 107 /* MediaItems/#/file */:
            {
                // '#' in the matcher guarantees segment 1 is all digits, so parseLong succeeds
                // unless the value exceeds the long range.
                long mediaItemId = Long.parseLong(uri.getPathSegments().get(1));
                String localPath = null;
                // Long.MIN_VALUE marks "no row found": it is only replaced when the cursor yields
                // a row, so a missing media item ends in the final null.
                long cloudId = Long.MIN_VALUE;
                try(Cursor cursor = new Query()
                        .whereLong("media_item_id", mediaItemId)
                        .query(getDatabaseManager().getUserDatabase(),
                                "media_items",
                                new String[] {
                                        "media_item_local_file_path",
                                        "media_item_cloud_id",
                                }))
                {
                    if(cursor.moveToNext())
                    {
                        localPath = cursor.getString(0);
                        cloudId = cursor.getLong(1);
                    }
                }
                // A local copy is preferred. The media cache is consulted only when the local path
                // is null or empty and a row was found.
                if(TextUtil.isEmpty(localPath))
                {
                    if(cloudId != Long.MIN_VALUE)
                        return MediaCache.getInstance(getContext()).getFile(cloudId);
                }
                else
                    return new File(localPath);
                return null;
            }
        }
        return null;
    }

    /**
     * Gives the name shown to callers in the DISPLAY_NAME column. For media item files it is the
     * FILE_NAME column of the item's row, which may differ from the name of the file on disk or in
     * the cache; other codes yield null.
     */
    public final String resolveDisplayName(Uri uri, File file)
    {
        switch(uriMatcher.match(uri))
        {
            case 1 /* support-bundles */:
            case 2 /* support-attachments */:
                return file.getName();
            case 107 /* MediaItems/#/file */:
            {
                long mediaItemId = Long.parseLong(uri.getPathSegments().get(1));
                SQLiteDatabase db = getDatabaseManager().getUserDatabase();
                // Looks up the item by id in the user database and reads its FILE_NAME column
                // through the MediaItemFields builder, not through the Query class used elsewhere.
                return MediaItemFields.select()
                        .on(db)
                        .where(MediaItemFields.ID.eq(mediaItemId))
                        .getString(MediaItemFields.FILE_NAME);
            }
        }
        return null;
    }

    /**
     * Opens a file URI for reading. A registered FileHandler gets the request first and receives
     * the caller's mode; for the built-in file codes the mode argument is ignored.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        if(App.isDebug())
            Logger.debug(TAG, "openAssetFile uri=%s mode=%s", uri, mode);

        // Only the context and URI are passed on; the handler decides how to open the data.
        FileHandler handler = openRoutes.find(uri);
        if(handler != null)
            return handler.openAssetFile(new ProviderRequest(getContext(), uri, null, null, null, null), mode);

        switch(uriMatcher.match(uri))
        {
            case 1 /* support-bundles */:
            case 2 /* support-attachments */:
            case 107 /* MediaItems/#/file */:
                File file = resolveFile(uri);
                if(file == null)
                    throw new FileNotFoundException();
                // Always read-only, whatever mode the caller asked for; open itself throws
                // FileNotFoundException if the resolved file does not exist.
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                // Offset 0 with an unknown length exposes the whole file, so readers consume it up
                // to end of file.
                return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            default:
                // Other URIs are passed to the base ContentProvider implementation.
                return super.openAssetFile(uri, mode);
        }
    }

    /**
     * Order of dispatch: registered QueryHandler, then the file codes, which return an in-memory
     * cursor describing the file, then a SQL query built from the URI. The SQL path combines
     * applySelection, the "limit" and "groupBy" query parameters, the caller's sortOrder and
     * selection, and the table from getTableName.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if(App.isDebug())
        {
            Logger.debug(TAG, "query "
                        + "uri=" + uri
                        + " selection=" + selection
                        + " selectionArgs=" + Arrays.toString(selectionArgs)
                        + " sortOrder=" + sortOrder
            );
        }

        // The handler receives all of the caller's arguments unchanged inside a ProviderRequest.
        QueryHandler handler = queryRoutes.find(uri);
        if(handler != null)
            return handler.query(new ProviderRequest(getContext(), uri, projection, selection, selectionArgs, sortOrder));

        // file uris need special handling
        switch(uriMatcher.match(uri))
        {
            case 1 /* support-bundles */:
            case 2 /* support-attachments */:
            case 107 /* MediaItems/#/file */:
                // With no projection, the cursor gets the two OpenableColumns that apps commonly
                // read for a shared file.
                if(projection == null)
                    projection = new String[] {
                            OpenableColumns.DISPLAY_NAME,
                            OpenableColumns.SIZE,
                    };

                File file = resolveFile(uri);
                // A missing or unresolved file yields a cursor with the requested columns but zero
                // rows, not an exception.
                MatrixCursor c = new MatrixCursor(projection);
                if(file != null && file.exists())
                {
                    Object[] row = new Object[projection.length];
                    for(int i = 0; i < projection.length; i++)
                    {
                        switch(projection[i])
                        {
                            case OpenableColumns.DISPLAY_NAME: row[i] = resolveDisplayName(uri, file); break;
                            case OpenableColumns.SIZE: row[i] = file.length(); break;
                            case MediaStore.MediaColumns.DATA:
                                // The absolute path is only written when the file lies outside the
                                // app's private directories; otherwise DATA, like any other
                                // unrecognized column name, stays null.
                                if(isPublicFile(file))
                                    row[i] = file.getAbsolutePath();
                                break;
                        }
                    }
                    c.addRow(row);
                }
                return c;
        }

        // applySelection runs first, so conditions implied by the URI are in place before the
        // query parameters and the caller's selection are added.
        Query qb = new Query();
        applySelection(uri, qb);

        String limit = uri.getQueryParameter("limit");
        if(limit != null)
            qb.limit(limit);

        String groupBy = uri.getQueryParameter("groupBy");
        if(groupBy != null)
            qb.groupBy(groupBy);

        if(sortOrder != null)
            qb.orderBy(sortOrder);

        // Throws IllegalArgumentException for any URI that none of the earlier paths handled and
        // the static matcher does not know.
        String tableName = getTableName(uri);
        SQLiteDatabase db;
        // app_users is the only table read from the global database; every other table, joins
        // included, comes from the database of the current user.
        if("app_users".equals(tableName))
            db = getDatabaseManager().getGlobalDatabase();
        else
            db = getDatabaseManager().getUserDatabase();
        // The caller's selection and arguments are added last, on top of the URI's own conditions,
        // and the projection is passed through as given.
        return qb.where(selection, selectionArgs).query(db, tableName, projection);
    }

    /**
     * Like insert and delete, every call throws after optional debug logging, so no row is
     * updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if(App.isDebug())
        {
            Logger.debug(TAG, "update "
                        + "uri=" + uri
                        + " values=" + values
                        + " selection=" + selection
                        + " selectionArgs=" + Arrays.toString(selectionArgs)
            );
        }

        throw new IllegalArgumentException("invalid uri for update: " + uri);
    }

    /**
     * Adds every query, file and type handler of one registry to the matching route table. Each
     * key is registered twice, under "u/-/" for URIs from buildSharedUri and under "u/#/" for a
     * numeric user id from buildUserUri, with the same handler behind both codes.
     */
    public final void registerRoutes(RouteRegistry registry)
    {
        for(Map.Entry<String, QueryHandler> entry : registry.queryHandlers.entrySet())
        {
            // The key becomes the remainder of a UriMatcher path, so it may use '#' and '*' in the
            // same way as the static paths.
            queryRoutes.add(AUTHORITY, "u/-/" + entry.getKey(), entry.getValue());
            queryRoutes.add(AUTHORITY, "u/#/" + entry.getKey(), entry.getValue());
        }
        for(Map.Entry<String, FileHandler> entry : registry.fileHandlers.entrySet())
        {
            openRoutes.add(AUTHORITY, "u/-/" + entry.getKey(), entry.getValue());
            openRoutes.add(AUTHORITY, "u/#/" + entry.getKey(), entry.getValue());
        }
        for(Map.Entry<String, TypeHandler> entry : registry.typeHandlers.entrySet())
        {
            typeRoutes.add(AUTHORITY, "u/-/" + entry.getKey(), entry.getValue());
            typeRoutes.add(AUTHORITY, "u/#/" + entry.getKey(), entry.getValue());
        }
    }
}
