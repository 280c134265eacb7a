/*
 * Tests the data layer against the user database from DatabaseManager. Rows go in as plain
 * ContentValues or SQL. They are then read back through MediaItem, RowRecord and SettingsRecord,
 * rendered as SQL text and arguments by SqlBuilder, or checked against table schemas and
 * FlagStore. Each test inserts the rows it reads and asserts on them directly.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    final SQLiteDatabase db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getUserDatabase();

    @Test
    public void mediaItemReadsItsRow() {
        ContentValues row = new ContentValues();
        // Only these four columns are set. The assertions expect a favorite value of 2 to read as
        // marked, the unset size as null, a local path as on-device, and no cloud column as not in
        // the cloud.
        row.put("media_item_favorite", 2);
        row.put("media_item_latitude", 1.5);
        row.put("media_item_file_name", "a.jpg");
        row.put("media_item_local_file_path", "/sdcard/a.jpg");
        long id = db.insert("media_items", null, row);
        MediaItem item = MediaItemFields.select().on(db).where(MediaItemFields.ID.equalTo(id))
                .readAs(new MediaItem()).map(i -> i).toList().<List<MediaItem>>get().get(0);
        assertTrue(item.isMarked());
        assertNull(item.getSize());
        assertEquals(1.5, item.getLatitude(), 0);
        assertEquals("a.jpg", item.getFileName());
        assertTrue(item.isOnDevice());
        assertFalse(item.isInCloud());
        // The key is a fixed prefix plus the row id, so a row with id 7 has the key media-item-7.
        // getQueryParams hands back the row's values under their column names.
        assertEquals("media-item-" + id, item.getKey());
        assertEquals("a.jpg", item.getQueryParams().getValues().getAsString("media_item_file_name"));
        // fromUri with a media id of 3 is expected to yield -3. createDefault yields the id
        // Long.MIN_VALUE, which the viewer tests also expect on the first page of a camera
        // preview.
        MediaItem fromUri = MediaItem.fromUri(3, android.net.Uri.parse("file:///x.mp4"), "video/mp4", 2, "x");
        assertEquals(-3, fromUri.getMediaId());
        assertEquals(2, fromUri.getMediaType());
        assertEquals(Long.MIN_VALUE, MediaItem.createDefault().getId());
    }

    @Test
    public void rowRecordAndSettingsRecordReadAndWriteRows() {
        ContentValues drive = new ContentValues();
        drive.put("mi_drive_name", "Camera");
        drive.put("mi_drive_progress", 30);
        db.insert("mi_drives", null, drive);
        RowRecord row = new Query("mi_drives").on(db).readAs(new RowRecord(ItemColumns.projection().toArray()))
                .map(r -> r).toList().<List<RowRecord>>get().get(0);
        assertEquals("Camera", row.getName());
        assertEquals(30, row.getProgress());

        // Built with a null argument and filled by setters. The raw query shows what
        // toContentValues writes: true as 1, the timestamp as a long, Locale.US as the language
        // tag en-US, and the name unchanged.
        SettingsRecord settings = new SettingsRecord(null);
        settings.setSyncEnabled(true);
        settings.setTimestamp(1700000000000L);
        settings.setLocale(Locale.US);
        settings.setName("x");
        db.insert("settings", null, settings.toContentValues());
        try (Cursor c = db.rawQuery("SELECT settings_sync_enabled, settings_timestamp, settings_locale, settings_name FROM settings", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(1700000000000L, c.getLong(1));
            assertEquals("en-US", c.getString(2));
            assertEquals("x", c.getString(3));
        }
    }

    @Test
    public void expressionsRenderWithParameters() {
        SqlBuilder count = SqlBuilder.of(new CountExpression(true, SqlExpression.column("x")));
        assertEquals("count(distinct x)", count.getSql());
        assertEquals("count(*)", SqlBuilder.of(SqlExpression.count()).getSql());
        // hasFlag(4) renders as flags & ? = ? with 4 bound twice. equalTo(1) binds 1. lacksFlag(2)
        // compares the masked value with 0, binding 2 and 0. The OR pair is put in parentheses
        // under AND, and the args keep left-to-right order: 4, 4, 1, 2, 0. Each value is bound as
        // text and cast to INTEGER.
        SqlBuilder flags = SqlBuilder.of(MediaItemFields.FLAGS.hasFlag(4).or(MediaItemFields.ID.equalTo(1)).and(MediaItemFields.KIND.lacksFlag(2)));
        assertEquals("(media_items.media_item_flags & CAST(? AS INTEGER) = CAST(? AS INTEGER) OR media_items.media_item_id = CAST(? AS INTEGER))"
                + " AND media_items.media_item_kind & CAST(? AS INTEGER) = CAST(? AS INTEGER)", flags.getSql());
        assertArrayEquals(new String[] {"4", "4", "1", "2", "0"}, flags.getArgs());
    }

    @Test
    public void tableSchemasHoldTheirRows() {
        ContentValues item = new ContentValues();
        item.put("state", 10);
        // A bare media row whose rowid becomes the copy's collection_id. The test expects deleting
        // the media row to set that column to NULL while the copy row itself stays.
        long mediaId = db.insert("media_items", null, item);
        ContentValues copy = new ContentValues();
        copy.put("source_path", "/a.jpg");
        copy.put("collection_id", mediaId);
        db.insertOrThrow("copy_media_item", null, copy);
        db.delete("media_items", "media_item_id=?", new String[] {String.valueOf(mediaId)});
        try (Cursor c = db.rawQuery("SELECT collection_id, source_path FROM copy_media_item", null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.isNull(0));
            assertEquals("/a.jpg", c.getString(1));
        }
        ContentValues target = new ContentValues();
        target.put("name", "mail");
        target.put("last_access", 5L);
        assertTrue(db.insert(SharingTargetsTable.SCHEMA.name, null, target) > 0);
        assertFalse(FlagStore.isSet(db, 24, false));
        FlagStore.set(db, 24, true);
        assertTrue(FlagStore.isSet(db, 24, false));
    }
}
