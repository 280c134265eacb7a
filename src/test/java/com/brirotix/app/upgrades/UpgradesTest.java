/*
 * Drives the app's upgrade steps under Robolectric. legacy builds the old merged database at
 * version 1, and each test seeds it and sometimes preferences, a thumbnail cache and files.
 * restartApp then clears the "AppUpgrades" store and reruns the application's onCreate. Assertions
 * read the user and global databases, preferences and files afterwards. Other tests check that the
 * move needs a signed-in user, that opening the legacy database upgrades its collection table to
 * version 2, and when UpgradeChecker asks the server again.
 */
package com.brirotix.app.upgrades;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CloudClient;
import unnamed.DatabaseManager;
import unnamed.LegacyDatabase;
import unnamed.UpgradeChecker;
import unnamed.UpgradeInfo;

@RunWith(RobolectricTestRunner.class)
public class UpgradesTest {
    /**
     * The Robolectric application; calling onCreate on it again is how a test simulates a fresh
     * start.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the three legacy tables in the file LegacyDatabase opens; callers close the handle
     * before the app opens the same file.
     */
    SQLiteDatabase legacy() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(LegacyDatabase.NAME), null);
        // Column order matters: upgradeV7 inserts with ten positional placeholders in exactly this
        // order.
        db.execSQL("CREATE TABLE MERGED_MEDIA_ITEM_DB (ITEM_ID INTEGER, PENDING_SYNC INTEGER, CLOUD_ID INTEGER, HAS_CLOUD_COPY INTEGER,"
                + " LOCAL_ID INTEGER, HAS_LOCAL_COPY INTEGER, LOCAL_PATH TEXT, VIDEO INTEGER, FILE_NAME TEXT, PATH TEXT)");
        db.execSQL("CREATE TABLE MERGED_COLLECTION_DB (COLLECTION_ID INTEGER, PENDING_SYNC INTEGER, CLOUD_ID INTEGER, LOCAL INTEGER,"
                + " LOCAL_PATH TEXT, SYNC_ENABLED INTEGER, NAME TEXT)");
        db.execSQL("CREATE TABLE MERGED_COLLECTION_ITEM_DB (COLLECTION_ID INTEGER, ITEM_ID INTEGER, CLOUD_ID INTEGER, HAS_CLOUD_COPY INTEGER, ADDED_ON INTEGER)");
        // Version 1 is the pre-upgrade schema; the collection test expects opening it to raise the
        // version to 2.
        db.setVersion(1);
        return db;
    }

    /**
     * Binds args positionally, so Java null becomes SQL NULL and ints and strings keep their
     * types.
     */
    void exec(SQLiteDatabase db, String sql, Object... args) {
        db.execSQL(sql, args);
    }

    /**
     * Returns the first column of the first row, which suits the count(*) queries used here.
     */
    long count(SQLiteDatabase db, String sql, String... args) {
        return DatabaseUtils.longForQuery(db, sql, args);
    }

    /** The app's start runs the pending upgrades again. */
    void restartApp() {
        // commit writes synchronously, so onCreate sees the emptied store rather than a pending
        // async write.
        app.getSharedPreferences("AppUpgrades", Context.MODE_PRIVATE).edit().clear().commit();
        app.onCreate();
    }

    @Test
    public void upgradeV7MovesTheLegacyDataAtTheAppsStart() throws Exception {
        // Rows: item 5 is a local photo with cloud id 42, item 6 repeats cloud id 42 as a video,
        // and item 8 is a cloud-only video with id 43.
        SQLiteDatabase old = legacy();
        String ins = "INSERT INTO MERGED_MEDIA_ITEM_DB VALUES (?,?,?,?,?,?,?,?,?,?)";
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        // Bound in column order: ITEM_ID 5, PENDING_SYNC 8, CLOUD_ID 42, HAS_CLOUD_COPY 1,
        // LOCAL_ID 7, HAS_LOCAL_COPY 1, LOCAL_PATH, VIDEO 0, FILE_NAME, PATH as a file URI.
        exec(old, ins, 5, 8, 42, 1, 7, 1, "/DCIM/Camera", 0, "a.jpg", Uri.fromFile(photo).toString());
        exec(old, ins, 6, 0, 42, 1, null, 0, null, 1, "dup.mp4", null);
        exec(old, ins, 8, 0, 43, 1, null, 0, null, 1, "b.mp4", null);
        // Collection 1 is cloud-only (LOCAL 0, cloud id 77); collection 2 is a local, sync-enabled
        // folder with no cloud id.
        exec(old, "INSERT INTO MERGED_COLLECTION_DB VALUES (1, 0, 77, 0, '', 0, 'Trip')");
        exec(old, "INSERT INTO MERGED_COLLECTION_DB VALUES (2, 0, NULL, 1, '/DCIM/Camera', 1, 'Camera')");
        // Item 8 joins the cloud collection with ADDED_ON 99, and item 5 joins the local folder;
        // the later checks on collection_items and device_folder_items follow these two rows.
        exec(old, "INSERT INTO MERGED_COLLECTION_ITEM_DB VALUES (1, 8, 501, 1, 99)");
        exec(old, "INSERT INTO MERGED_COLLECTION_ITEM_DB VALUES (2, 5, 502, 1, 98)");
        old.close();
        // Signing in first matters: upgradeV7NeedsASignedInUser shows that nothing moves without a
        // user.
        DatabaseManager.getInstance(app).signIn("ann");
        // User id 0 places the thumbnail directory at new-thumbnails/user_0/samples.
        long userCloudId = 0;
        app.getSharedPreferences("GalleryUploadPrefs", Context.MODE_PRIVATE).edit().putBoolean("useWifiOnly", false).commit();
        // Wallpaper sets mix a legacy item id, a "media-" cloud id, an unparsable "x", collection
        // ids and a drive id; the asserts expect 2 individual items, 1 selected item and 1 device
        // folder to remain.
        app.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).edit()
                .putStringSet("individualItems", new HashSet<>(Arrays.asList("5", "media-90", "x")))
                .putStringSet("selectedItems", new HashSet<>(Arrays.asList("5")))
                .putStringSet("collections", new HashSet<>(Arrays.asList("1", "2")))
                .putStringSet("drives", new HashSet<>(Arrays.asList("9"))).commit();
        // Two cache rows: item 5 for user 0 with file f1, and item 8 for user 3, whose file is
        // never created; only f1 exists on disk.
        SQLiteDatabase cache = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("cache.db"), null);
        cache.execSQL("CREATE TABLE cache_file_info (_id INTEGER PRIMARY KEY, user_id INTEGER, item_id TEXT, sample INTEGER NOT NULL,"
                + " subfolder TEXT NOT NULL, file_name TEXT NOT NULL, last_time INTEGER NOT NULL, create_time INTEGER NOT NULL, file_size INTEGER)");
        exec(cache, "INSERT INTO cache_file_info VALUES (1, 0, 'merged-media-item-5', 2, '', 'f1', 0, 0, 1)");
        exec(cache, "INSERT INTO cache_file_info VALUES (2, 3, 'merged-media-item-8', 2, '', 'f2', 0, 0, 1)");
        cache.close();
        File samples = new File(app.getCacheDir(), "new-thumbnails/user_" + userCloudId + "/samples");
        samples.mkdirs();
        new File(samples, "f1").createNewFile();

        restartApp();

        SQLiteDatabase db = DatabaseManager.getInstance(app).getUserDatabase();
        // Three rows: the two legacy rows with cloud id 42 collapse into one, cloud id 43 stays,
        // and cloud id 90 comes from the "media-90" wallpaper entry.
        assertEquals(3, count(db, "SELECT count(*) FROM media_items"));
        assertEquals(1, count(db, "SELECT count(*) FROM media_items WHERE media_item_cloud_id=42 AND media_item_sync_favorite=1 AND media_item_local_item_id NOT NULL"));
        assertEquals(1, count(db, "SELECT count(*) FROM local_items WHERE local_item_file_path LIKE '%/DCIM/Camera/a.jpg'"));
        // The loader yields one fewer item than the table holds, and the photo's local path is
        // expected second.
        java.util.List<unnamed.MediaItem> shown = new unnamed.MediaItemsLoader(app, unnamed.SidebarSection.all).loadValue(null, 0);
        assertEquals(2, shown.size());
        assertEquals(photo.getPath() + " null", shown.get(1).getLocalPath() + " " + shown.get(0).getLocalPath());
        assertEquals(1, count(db, "SELECT count(*) FROM collections WHERE name='Trip' AND state=0 AND cloud_id=77"));
        assertEquals(1, count(db, "SELECT count(*) FROM device_folders WHERE device_folder_state=34 AND device_folder_local_path='/DCIM/Camera'"));
        assertEquals(1, count(db, "SELECT count(*) FROM local_folders"));
        assertEquals(1, count(db, "SELECT count(*) FROM collection_items WHERE added_to_collection_on=99"));
        assertEquals(1, count(db, "SELECT count(*) FROM device_folder_items WHERE device_folder_item_state=34"));
        assertEquals(1, count(db, "SELECT count(*) FROM mi_drives WHERE mi_drive_cloud_id=9"));
        assertEquals(1, count(db, "SELECT count(*) FROM media_items WHERE media_item_cloud_id=90 AND media_item_is_loaded=0"));
        // Upload preferences end up as JSON in the global database; whileRoaming is false although
        // no legacy preference set it.
        String prefs = DatabaseUtils.stringForQuery(DatabaseManager.getInstance(app).getGlobalDatabase(),
                "SELECT app_user_upload_prefs FROM app_users", null);
        assertEquals("{\"wifiOnly\":false,\"whileRoaming\":false}", prefs);
        assertEquals(2, app.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).getStringSet("individualItems", null).size());
        assertEquals(1, app.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).getStringSet("selectedItems", null).size());
        assertEquals(1, app.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).getStringSet("deviceFolders", null).size());
        // Only f1 existed, so one renamed file is expected, whose name ends with the cache row's
        // sample value 2.
        String[] files = samples.list();
        assertEquals(1, files.length);
        assertTrue(files[0].startsWith("media-item-") && files[0].endsWith("-2"));
        assertTrue(AppUpgrades.getPending(app).isEmpty());
    }

    /**
     * No signIn before the restart, so the user database still opens but receives no media rows.
     */
    @Test
    public void upgradeV7NeedsASignedInUser() {
        SQLiteDatabase old = legacy();
        exec(old, "INSERT INTO MERGED_MEDIA_ITEM_DB (ITEM_ID, CLOUD_ID, HAS_CLOUD_COPY) VALUES (5, 42, 1)");
        old.close();
        restartApp();
        assertEquals(0, count(DatabaseManager.getInstance(app).getUserDatabase(), "SELECT count(*) FROM media_items"));
    }

    @Test
    public void collectionDbUpgradeRunsWhenTheLegacyDatabaseOpens() {
        SQLiteDatabase old = legacy();
        String ins = "INSERT INTO MERGED_COLLECTION_DB (COLLECTION_ID, LOCAL, CLOUD_ID, PENDING_SYNC) VALUES (?,?,?,?)";
        exec(old, ins, 1, 1, 5, 15);
        exec(old, ins, 2, 0, Long.MIN_VALUE, 8);
        exec(old, ins, 3, 0, null, 0);
        exec(old, ins, 4, 1, Long.MIN_VALUE, 4);
        old.close();
        // Opening a session on the legacy database runs its schema upgrade from version 1 to 2.
        SQLiteDatabase db = LegacyDatabase.getInstance(app).getSession().getDatabase();
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT HAS_LOCAL_COPY, HAS_CLOUD_COPY, PENDING_SYNC FROM MERGED_COLLECTION_DB ORDER BY COLLECTION_ID", null)) {
            while (c.moveToNext()) {
                rows.append(c.getInt(0)).append(c.getInt(1)).append(c.getInt(2)).append(' ');
            }
        }
        // Expected per row (local, cloud, pending): 1/5/15 gives 113, 0/MIN/8 gives 012, 0/NULL/0
        // gives 002 and 1/MIN/4 gives 102.
        assertEquals("113 012 002 102 ", rows.toString());
        assertEquals(2, db.getVersion());
    }

    /**
     * Sets the versions the server hands back to later checkUpgrade calls.
     */
    void setServerVersions(String required, String recommended) {
        JsonObject body = new JsonObject();
        body.addProperty("required", required);
        body.addProperty("recommended", recommended);
        CloudClient.call("set_app_versions", body);
    }

    @Test
    public void upgradeCheckerRefreshesOnlyOnlineWithNoPendingUpgrade() {
        // A one-element array lets the lambda store the result; each assert right after
        // checkUpgrade expects the callback to have run before it returns.
        UpgradeInfo[] got = new UpgradeInfo[1];
        UpgradeChecker checker = new UpgradeChecker();
        setServerVersions("1.0", "2.0");
        checker.checkUpgrade(info -> got[0] = info);
        assertEquals("1.0 2.0", got[0].required + " " + got[0].recommended);

        // The server now offers 3.0, so a later 2.0 shows that the earlier answer was kept instead
        // of refreshed.
        setServerVersions("3.0", "3.0");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        got[0] = null;
        checker.checkUpgrade(info -> got[0] = info);
        assertEquals("2.0", got[0].recommended.version);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, but clearing this store makes upgrades pending again, and the check is
        // still expected to report 2.0.
        app.getSharedPreferences("AppUpgrades", Context.MODE_PRIVATE).edit().clear().commit();
        got[0] = null;
        checker.checkUpgrade(info -> got[0] = info);
        assertEquals("2.0", got[0].recommended.version);

        // Once the pending upgrades have run, got[0] is expected to stay null.
        AppUpgrades.runPending(app);
        got[0] = null;
        checker.checkUpgrade(info -> got[0] = info);
        assertNull(got[0]);
    }
}
