package com.brirotix.provider;

import static org.junit.Assert.*;
import static unnamed.CollectionsDialogsTest.insert;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DatabaseManager;
import unnamed.SupportBundles;

@RunWith(RobolectricTestRunner.class)
public class MMContentProviderTest {
    /**
     * Every path in these tests is appended to this authority prefix.
     */
    static final String BASE = "content://com.brirotix.gallery/";
    Context context;
    ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * The helper counts the rows for a path and closes the cursor through try-with-resources; a
     * path the provider rejects throws instead of returning 0.
     */
    int count(String path) {
        try (Cursor c = resolver.query(Uri.parse(BASE + path), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void queriesEachFixedPathWithItsFilters() {
        DatabaseManager.getInstance(context).signIn("ann");
        long item = insert("media_items", "state", 10, "media_item_cloud_id", 42, "media_item_media_type", 1);
        insert("media_items", "state", 8, "media_item_media_type", 2);
        // Two collections are inserted but mi_collections counts only one: the row with state 8 is
        // expected to be left out, while both media items, with states 10 and 8, are listed.
        long shown = insert("collections", "state", 0, "cloud_id", 77);
        insert("collections", "state", 8);
        insert("collection_items", "collection_id", shown, "media_item_id", item, "state", 0);
        long folder = insert("device_folders", "device_folder_local_path", "/DCIM/Camera");
        insert("device_folder_items", "device_folder_item_device_folder_id", folder, "device_folder_item_media_item_id", item);
        long tag = insert("tags", "tag_state", 1);
        insert("media_item_tags", "media_item_tag_media_item_id", item, "media_item_tag_tag_id", tag, "media_item_tag_desired_state", 1);

        assertEquals(2, count("media_items"));
        assertEquals(1, count("media_items/" + item));
        // The cloud/42 path finds the item by its media_item_cloud_id rather than by its row id.
        assertEquals(1, count("media_items/cloud/42"));
        assertEquals(1, count("media_items/" + item + "/tags"));
        assertEquals(1, count("media_items/cloud/42/tags"));
        assertEquals(1, count("media_items/" + item + "/mi_collections"));
        assertEquals(1, count("mi_collections"));
        assertEquals(1, count("mi_collections/" + shown));
        assertEquals(1, count("mi_collections/cloud/77"));
        assertEquals(1, count("mi_collections/" + shown + "/items"));
        assertEquals(1, count("mi_collection_items"));
        assertEquals(1, count("tags/" + tag + "/items"));
        assertEquals(1, count("device_folders/" + folder + "/items"));
        assertEquals(1, count("device_folders/counters"));
        assertEquals(1, count("device_folders/search"));
        assertEquals(1, count("app_users/active"));
        // The limit query parameter caps the rows: two items exist, and limit=1 returns one row.
        assertEquals(1, count("media_items?limit=1"));
        // These paths only need to parse, return a cursor that may be empty, and report a non-null
        // MIME type; their contents are not checked.
        for (String path : new String[] {"mi_collection_items/1", "mi_drives", "mi_drives/1", "mi_drives/1/items",
                "mi_drives/1/pages", "mi_drives/1/members", "mi_drives/1/comments", "mi_drive_items", "mi_drive_pages",
                "mi_drive_members", "mi_drive_comments", "tags", "tags/1", "media_item_tags", "tag_items", "recent_uploads",
                "recent_uploads/1", "app_users", "app_users/1", "device_folders", "device_folders/1", "device_folder_items",
                "device_folder_items/1"}) {
            assertTrue(path, count(path) >= 0);
            assertNotNull(path, resolver.getType(Uri.parse(BASE + path)));
        }
        // A path that no route matches makes query throw IllegalArgumentException.
        try {
            count("nothing");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void describesAndOpensFiles() throws Exception {
        File bundle = SupportBundles.getFile(context, "b.zip");
        bundle.getParentFile().mkdirs();
        // The bundle is four ASCII bytes, so the size column, read as column 1 after the display
        // name in column 0, is 4.
        write(bundle, "zip!");
        try (Cursor c = resolver.query(Uri.parse(BASE + "support-bundles/b.zip"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("b.zip", c.getString(0));
            assertEquals(4, c.getLong(1));
        }
        File media = new File(context.getExternalFilesDir(null), "IMG.jpg");
        write(media, "jpeg");
        // The display name comes from media_item_file_name (Beach.jpg), not from the name in the
        // Uri or on disk (IMG.jpg), while _data returns the local path.
        long id = insert("media_items", "media_item_local_file_path", media.getPath(), "media_item_file_name", "Beach.jpg");
        Uri file = Uri.parse(BASE + "media_items/" + id + "/file/IMG.jpg");
        try (Cursor c = resolver.query(file, new String[] {"_display_name", "_size", "_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Beach.jpg", c.getString(0));
            assertEquals(media.getPath(), c.getString(2));
        }
        // Opening the file for reading gives its bytes; the first is the 'j' of "jpeg".
        try (FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(resolver.openFileDescriptor(file, "r"))) {
            assertEquals('j', in.read());
        }
        assertEquals("application/zip", resolver.getType(Uri.parse(BASE + "support-bundles/b.zip")));
        assertEquals("image/jpeg", resolver.getType(file));
        // A bundle file that does not exist gives an empty cursor rather than an error.
        assertEquals(0, count("support-bundles/none.zip"));
        File attachment = new File(context.getCacheDir(), "support-attachments/log.txt");
        attachment.getParentFile().mkdirs();
        write(attachment, "log");
        // The whole path is Uri-encoded into one segment. A file under the cache
        // support-attachments dir yields a row, while the media file's path under external files
        // yields none.
        assertEquals(1, count("support-attachments/" + Uri.encode(attachment.getPath())));
        assertEquals(0, count("support-attachments/" + Uri.encode(media.getPath())));
        try {
            // Opening the file of an item id that has no row throws FileNotFoundException.
            resolver.openFileDescriptor(Uri.parse(BASE + "media_items/999/file/x.jpg"), "r");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * The helper writes the string's bytes in the platform default charset; every text here is
     * ASCII, so the byte count equals the character count.
     */
    static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    @Test
    public void userRoutesReadTheUsersDatabase() {
        // No account is signed in here; the row is read back through the u/-/ route that
        // buildSharedUri produces.
        long id = insert("media_items", "media_item_file_name", "a.jpg");
        // The # in the pattern is replaced by the id, which gives u/-/media/<id>.
        Uri uri = MMContentProvider.buildSharedUri("media/#", id).build();
        assertEquals(BASE + "u/-/media/" + id, uri.toString());
        try (Cursor c = resolver.query(uri, new String[] {"media_item_file_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a.jpg", c.getString(0));
        }
        assertEquals(1, count("u/-/media"));
        // The route for user 5 returns no rows, while the - segment sees the inserted item.
        assertEquals(0, count("u/5/media"));
        assertEquals("vnd.android.cursor.item/vnd.brirotix.media.item", resolver.getType(uri));
    }

    @Test
    public void uriHelpers() {
        // buildUserUri fills the user segment with 3 and replaces # with 12.
        Uri uri = MMContentProvider.buildUserUri(3, "media/#", 12).build();
        assertEquals(BASE + "u/3/media/12", uri.toString());
        // matchesPattern needs both this authority and the full path shape, so media alone fails,
        // and so does another authority with the same path.
        assertTrue(MMContentProvider.matchesPattern(uri, "media/#"));
        assertFalse(MMContentProvider.matchesPattern(uri, "media"));
        assertFalse(MMContentProvider.matchesPattern(Uri.parse("content://other/media/12"), "media/#"));
        assertEquals(BASE + "notify/x", MMContentProvider.notifyUri("x").toString());
    }

    @Test
    public void writesAreRefused() {
        Uri uri = Uri.parse(BASE + "media_items");
        try {
            resolver.insert(uri, new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.update(uri, new ContentValues(), null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.delete(uri, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
