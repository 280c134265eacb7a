/*
 * Inserts three mi_drive_items rows directly and checks that a DriveItemsSource for drive 3 lists
 * only that drive's row with desired state 1.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriveItemsSourceTest {
    @Test
    public void listsTheShownItemsOfTheDrive() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DatabaseManager.getInstance(app).getUserDatabase();
        db.execSQL("INSERT INTO mi_drive_items (mi_drive_item_mi_drive_id, mi_drive_item_desired_state, mi_drive_item_media_item_id) VALUES (3, 1, 9), (3, 0, 10), (4, 1, 11)");
        DriveItemsSource source = new DriveItemsSource(new SourcesRoot(app, 3));
        // The drive-3 row with desired state 0 and the drive-4 row are both left out, so media
        // item 9 is the only result.
        assertEquals(1, source.getItems().size());
        assertEquals(Long.valueOf(9), source.getItems().get(0).mediaItemId);
    }
}
