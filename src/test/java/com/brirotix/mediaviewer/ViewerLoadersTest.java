/*
 * Checks the viewer's loaders directly by calling loadInBackground on the test thread against
 * database rows and a fake cloud server. setUp inserts a photo, plus a video and a stacked photo
 * that share group 5. It also adds a deleted row and links two items to collection 7. ids reads
 * the order of the first group's items, and each assertion compares that order.
 */
package com.brirotix.mediaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.CollectionsDialogsTest.insert;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BaseItemLoader;
import unnamed.CloudServer;
import unnamed.ClusterItemLoader;
import unnamed.ContainerGeoItemLoader;
import unnamed.DatabaseManager;
import unnamed.GeoItemLoader;
import unnamed.MediaItemFields;
import unnamed.MediaItemLoader;
import unnamed.MediaQueryLoader;
import unnamed.MediaViewerData;
import unnamed.MediaViewerItem;
import unnamed.SharedLinkItemLoader;

/** The viewer's loaders load their pages from the app's data. */
@RunWith(RobolectricTestRunner.class)
public class ViewerLoadersTest {

    SQLiteDatabase db;
    long photo, video, stacked;

    /**
     * Only the first group's items are read, in their loaded order.
     */
    static List<Long> ids(MediaViewerData data) {
        List<Long> ids = new ArrayList<>();
        for (MediaViewerItem item : data.groups.get(0).items) {
            ids.add(item.getId());
        }
        return ids;
    }

    static List<Long> load(BaseItemLoader loader) {
        return ids(loader.loadInBackground());
    }

    @Before
    public void setUp() {
        db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getUserDatabase();
        // encoded_on values 3, 2 and 1 match the order photo, video, stacked in the lists below.
        // The deleted row, with 4, is expected in no list.
        photo = insert("media_items", "state", 10, "media_item_media_type", 1, "media_item_encoded_on", 3,
                "media_item_favorite", 1, "media_item_latitude", 1.5, "media_item_longitude", 2.5);
        video = insert("media_items", "state", 10, "media_item_media_type", 2, "media_item_encoded_on", 2,
                "media_item_group_id", 5);
        stacked = insert("media_items", "state", 10, "media_item_media_type", 1, "media_item_encoded_on", 1,
                "media_item_group_id", 5);
        insert("media_items", "state", 10 | MediaItemFields.STATE_DELETED, "media_item_encoded_on", 4);
        insert("collection_items", "collection_id", 7, "media_item_id", photo, "state", 0);
        // Collection 7 links the photo with state 0 and the video with state 8; only the photo is
        // expected from the collection loaders.
        insert("collection_items", "collection_id", 7, "media_item_id", video, "state", 8);
    }

    @Test
    public void homeListsShowStacksOnceUnlessOpenedAndKeepShownFavorites() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // With no opened set, stack group 5 shows one member, the video. Passing 5 as opened adds
        // stacked after it.
        assertEquals(Arrays.asList(photo, video), load(new MediaQueryLoader(context, 0, null)));
        assertEquals(Arrays.asList(photo, video, stacked),
                load(new MediaQueryLoader(context, 0, new HashSet<>(Collections.singleton(5L)))));
        // The two-argument form with 2 lists only the video.
        assertEquals(Collections.singletonList(video), load(new MediaQueryLoader(context, 2)));

        HashSet<Long> cached = new HashSet<>();
        // The cached set keeps the favorites list steady. After every favorite flag is cleared the
        // photo still shows, and only once it is removed from the set does the list come back
        // empty.
        MediaQueryLoader favorites = new MediaQueryLoader(context, 3, null, cached);
        assertEquals(Collections.singletonList(photo), load(favorites));
        db.execSQL("UPDATE media_items SET media_item_favorite = 0");
        assertEquals(Collections.singletonList(photo), load(favorites));
        cached.remove(photo);
        assertTrue(load(favorites).isEmpty());
    }

    @Test
    public void collectionGeoMiDriveAndSharedLinkLoadersFindTheirItems() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals(Collections.singletonList(photo), load(new ClusterItemLoader(context, 7)));
        // Only the photo has coordinates, and it is the single item returned.
        assertEquals(Collections.singletonList(photo), load(new GeoItemLoader(context, Long.MIN_VALUE)));
        insert("collection_items", "collection_id", 7, "media_item_id", stacked, "state", 0);
        // stacked joins collection 7 but has no coordinates, so the container geo loader still
        // returns only the photo.
        assertEquals(Collections.singletonList(photo), load(new ContainerGeoItemLoader(context, 7)));

        insert("mi_drive_items", "mi_drive_item_mi_drive_id", 3, "mi_drive_item_desired_state", 1,
                "mi_drive_item_media_item_id", stacked, "mi_drive_item_position", 0);
        insert("mi_drive_items", "mi_drive_item_mi_drive_id", 3, "mi_drive_item_desired_state", 1,
                "mi_drive_item_media_item_id", photo, "mi_drive_item_position", 1);
        // Pages follow mi_drive_item_position, so stacked comes before the photo, and the photo
        // passed here becomes the initial item.
        MediaViewerData drive = new MediaItemLoader(context, 3, photo).loadInBackground();
        assertEquals(Arrays.asList(stacked, photo), ids(drive));
        assertEquals(photo, drive.initialItemId);

        JsonObject shared = new JsonObject();
        shared.addProperty("id", 1200);
        shared.addProperty("name", "sea.jpg");
        // The link lists cloud id 1200, which matches the server item's id field, not its map key
        // 77.
        CloudServer.get().items.put(77L, shared);
        CloudServer.get().sharedLinks.put("https://share/x", Collections.singletonList(1200L));
        MediaViewerData link = new SharedLinkItemLoader(context, "https://share/x").loadInBackground();
        assertEquals("sea.jpg", link.getItem(1200).getMediaItem().getFileName());
        // An unknown link yields empty data.
        assertTrue(new SharedLinkItemLoader(context, "https://share/unknown").loadInBackground().isEmpty());
        // Cleared so the shared fake server starts empty for other tests.
        CloudServer.get().items.clear();
        CloudServer.get().sharedLinks.clear();
    }
}
