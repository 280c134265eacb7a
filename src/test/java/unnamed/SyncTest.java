/*
 * Tests the path from disk and cloud into the media tables. MediaScanner records files found under
 * external storage. Uploads and deletes reach the in-process CloudServer through CloudClient.
 * MediaSync pulls the resulting changes into media_items. MediaItemDeltaLoader is also tested
 * alone on a hand-made delta, and results are read back with count and the URIs notified on the
 * shadow content resolver.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a delta entry for a file id. A null name leaves mediaItem null, the shape CloudServer
     * sends for a removed item.
     */
    static DeltaResponse.Entry entry(long fileId, String name) {
        DeltaResponse.Entry e = new DeltaResponse.Entry();
        e.fileId = fileId;
        if (name != null) {
            e.mediaItem = new CloudMediaItem();
            e.mediaItem.name = name;
        }
        return e;
    }

    @Test
    public void toFileIdMapKeepsTheLastEntryPerFile() {
        assertTrue(MediaItemDeltaLoader.toFileIdMap(null).isEmpty());
        DeltaResponse delta = new DeltaResponse();
        // The null entry is skipped and file 5 appears twice. So the map has two keys, and file 5
        // maps to C, the later entry.
        delta.delta = Arrays.asList(entry(5, "A"), null, entry(7, "B"), entry(5, "C"));
        Map<Long, CloudMediaItem> map = MediaItemDeltaLoader.toFileIdMap(delta);
        assertEquals(2, map.size());
        assertEquals("C", map.get(5L).name);
        assertEquals("B", map.get(7L).name);
    }

    /**
     * longForQuery returns the first column of the first row, so this helper serves both for
     * counts and for reading the single local id.
     */
    long count(String sql) {
        return DatabaseUtils.longForQuery(DatabaseManager.getInstance(app).getUserDatabase(), sql, null);
    }

    /**
     * The account is the signed-in one because CloudServer's delta returns only changes whose item
     * account equals the account in the delta request.
     */
    void upload(long fileId, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("mediaType", 1);
        item.addProperty("account", SessionManager.getInstance().getAccountName());
        JsonObject body = new JsonObject();
        body.addProperty("fileId", fileId);
        body.add("mediaItem", item);
        CloudClient.call("upload", body);
    }

    @Test
    public void scanAndSyncFillTheMediaTables() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File photo = new File(camera, "a.jpg");
        photo.createNewFile();
        new File(camera, "notes.txt").createNewFile();
        // Two files exist, but only a.jpg is expected in the Camera folder's items. The scan must
        // also notify MediaContract.Media.CONTENT_URI.
        MediaScanner.scan(app);
        assertEquals(1, count("SELECT count(*) FROM media_items WHERE media_item_local_file_path LIKE '%/DCIM/Camera/a.jpg' AND state=10"));
        try (Cursor c = app.getContentResolver().query(MediaContract.Folders.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("/DCIM/Camera", c.getString(c.getColumnIndexOrThrow("device_folder_local_path")));
            long folder = c.getLong(c.getColumnIndexOrThrow("device_folder_id"));
            assertEquals(1, app.getContentResolver().query(MediaContract.Folders.itemsUri(folder), null, null, null, null).getCount());
        }
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(MediaContract.Media.CONTENT_URI)));

        // The local id of the one scanned file is reused as the cloud file id. Its upload is
        // expected to merge with the local row, giving one row with both a path and a cloud id,
        // while file 900 arrives as a cloud-only row.
        long fileId = count("SELECT local_item_local_id FROM local_items");
        upload(fileId, "a.jpg");
        upload(900, "cloud.jpg");
        MediaSync.run(app);
        assertEquals(1, count("SELECT count(*) FROM media_items WHERE media_item_local_file_path NOT NULL AND media_item_cloud_id NOT NULL"));
        assertEquals(1, count("SELECT count(*) FROM media_items WHERE media_item_file_name='cloud.jpg' AND media_item_local_file_path IS NULL"));
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(AppUris.CLOUD_ITEMS)));

        // Deleting both on the server adds them to its change log. The next sync is expected to
        // remove the cloud-only row and clear the cloud id of the local one.
        for (long id : new long[] {fileId, 900}) {
            JsonObject body = new JsonObject();
            body.addProperty("fileId", id);
            CloudClient.call("delete", body);
        }
        MediaSync.run(app);
        assertEquals(1, count("SELECT count(*) FROM media_items"));
        assertEquals(0, count("SELECT count(*) FROM media_items WHERE media_item_cloud_id NOT NULL"));

        // With the file gone, a rescan is expected to drop the last row.
        photo.delete();
        MediaScanner.scan(app);
        assertEquals(0, count("SELECT count(*) FROM media_items"));
    }

    @Test
    public void updatesMarkOnlyTheOldRow() {
        SQLiteDatabase db = DatabaseManager.getInstance(app).getUserDatabase();
        // A local item with id 5 exists before the delta for file 5 is applied. The callback fails
        // the test on any URI. Afterwards the loader must show no pending reset, no existing
        // entries left, and exactly one media row named A.
        db.execSQL("INSERT INTO local_items (local_item_local_id) VALUES (5)");
        DeltaResponse delta = new DeltaResponse();
        delta.delta = Arrays.asList(entry(5, "A"));
        MediaItemDeltaLoader loader = new MediaItemDeltaLoader(delta);
        loader.apply(db, uri -> fail("no insert, no reset: " + uri));
        assertFalse(loader.pendingReset);
        assertTrue(loader.getExisting().isEmpty());
        assertEquals(1, count("SELECT count(*) FROM media_items WHERE media_item_file_name='A'"));
    }
}
