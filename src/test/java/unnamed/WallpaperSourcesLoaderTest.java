/*
 * Tests WallpaperSourcesLoader on rows written straight into collections, collection_items,
 * media_items and mi_drives. Each delivery to the listener is kept in results. The test checks the
 * first load, a reload after a change notice on CollectionsTable.URI, and the delivery after
 * onStateChanged.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSourcesLoaderTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SQLiteDatabase db = DatabaseManager.getInstance(app).getUserDatabase();

    /**
     * Inside the second insert, last_insert_rowid() is still the media row inserted just before,
     * which links each new item to the collection.
     */
    long collection(String name, int state, int items) {
        db.execSQL("INSERT INTO collections (name, state) VALUES (?, ?)", new Object[] {name, state});
        long id = android.database.DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
        for (int i = 0; i < items; i++) {
            db.execSQL("INSERT INTO media_items (state, media_item_kind) VALUES (10, 1)");
            db.execSQL("INSERT INTO collection_items (collection_id, media_item_id, state) VALUES (?, last_insert_rowid(), 0)", new Object[] {id});
        }
        return id;
    }

    @Test
    public void loadsSourcesSortedByNameAndReloadsOnChange() {
        // Of the three collections, only Alps (state 0, two items) is expected in collectionIds.
        // The drive Beach joins Alps in collections, which come sorted by name.
        long alps = collection("Alps", 0, 2);
        collection("Hidden", 128, 1);
        collection("Empty", 160, 0);
        db.execSQL("INSERT INTO mi_drives (mi_drive_name, mi_drive_desired_state, mi_drive_remote_id, mi_drive_flags) VALUES ('Beach', 1, 5, 1024)");
        List<WallpaperSources> results = new ArrayList<>();
        WallpaperSourcesLoader loader = new WallpaperSourcesLoader(app);
        // startLoading is expected to deliver before it returns, so results.get(0) is read at
        // once.
        loader.registerListener(0, (l, data) -> results.add(data));
        loader.startLoading();
        WallpaperSources first = results.get(0);
        assertEquals(List.of(alps), first.collectionIds);
        assertEquals(1, first.itemIds.size());
        assertEquals("Alps Beach", first.collections.get(0).getName() + " " + first.collections.get(1).getName());
        assertEquals(2, first.collections.size());
        assertNotNull(first.state);

        collection("Zoo", 0, 1);
        // The notice plus an idle main looper triggers a reload that lists Zoo too, three in all.
        app.getContentResolver().notifyChange(CollectionsTable.URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.get(results.size() - 1).collections.size());

        // The delivery after onStateChanged reuses the previous collections list object.
        loader.onStateChanged();
        WallpaperSources last = results.get(results.size() - 1);
        assertSame(results.get(results.size() - 2).collections, last.collections);
        loader.stopLoading();
    }
}
