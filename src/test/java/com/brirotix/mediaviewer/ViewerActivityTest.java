/*
 * Exercises the media viewer activity under Robolectric against the app's user database and
 * emulated storage. Helpers insert rows, create files, build launch intents and start the
 * activity. After each step they idle repeatedly, so loads finished on other threads are handled
 * on the main thread. The tests cover how a launch picks its list of items and the first one
 * shown, and which loader each viewer mode chooses. They also cover permission handling, back with
 * side panels open, finishing on removed items or an ended session, background crossfades, hashtag
 * navigation and state kept across recreation.
 */
package com.brirotix.mediaviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppServices;
import unnamed.BaseItemLoader;
import unnamed.CloudServer;
import unnamed.ClusterItemLoader;
import unnamed.ContainerGeoItemLoader;
import unnamed.DatabaseManager;
import unnamed.FinishSignal;
import unnamed.GeoItemLoader;
import unnamed.IntentItemLoader;
import unnamed.ItemIdsLoader;
import unnamed.MediaContract;
import unnamed.MediaItemLoader;
import unnamed.MediaQueryLoader;
import unnamed.MediaScanner;
import unnamed.SharedLinkItemLoader;

/** The viewer, as other screens and apps start it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    Application app;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Rows inserted through this handle are what the viewer's loaders read; db and app are set
        // afresh before each test.
        db = DatabaseManager.getInstance(app).getUserDatabase();
        // Granted by default so file launches can load; the permission test revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Takes alternating column names and values, and stores every value as its string form, so
     * insert("tags", "tag_state", 1) stores "1". Returns the new row id; insertOrThrow throws on a
     * constraint failure.
     */
    long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db.insertOrThrow(table, null, values);
    }

    long item(Object... pairs) {
        // Prepends state 10 so every test item starts with the same state. Pairs must still come
        // as name then value, since insert reads them two at a time.
        Object[] all = new Object[pairs.length + 2];
        all[0] = "state";
        all[1] = 10;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return insert("media_items", all);
    }

    static File file(String path) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // 1024 zero bytes give the file a nonzero size; the content is not an image.
            out.write(new byte[1024]);
        }
        return f;
    }

    /**
     * Runs 15 rounds. Each round advances the main looper's clock by 100ms and then sleeps 20ms,
     * so work done on other threads can post back and be handled. About 1.5s of looper time passes
     * in all.
     */
    static void idle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need not declare InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Mode 0x200 hands the viewer an explicit id list, which maps to ItemIdsLoader below; opened
     * is the id to show first.
     */
    static Intent grid(long opened, long... ids) {
        return new Intent().putExtra("mediaViewerMode", 0x200).putExtra("mediaItemIds", ids)
                .putExtra("initContainerItemId", opened);
    }

    static MediaViewerActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, then idle() lets
        // the first load finish.
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, intent).setup().get();
        idle();
        return viewer;
    }

    @Test
    public void opensOnTheTappedItemOfTheGridAndReturnsTheItemShown() {
        long a = item(), b = item(), c = item();
        MediaViewerActivity viewer = open(grid(b, a, b, c));
        assertEquals(3, viewer.getMediaItemsData().getItemCount());
        // The viewer opens on b, the second of the three ids, not on the first.
        assertEquals(b, viewer.currentItemId);
        assertEquals(View.GONE, viewer.activityIndicator.getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.bottom_black_line).getVisibility());
        // Paging to index 2 shows c, and the result intent follows the page shown.
        viewer.pagerFragment.viewPager.setCurrentItem(2);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(c, shadowOf(viewer).getResultIntent().getLongExtra("itemId", 0));
    }

    @Test
    public void theModeChoosesTheLoader() {
        // Built without setup, so no lifecycle runs and onCreateLoader can be called directly for
        // each intent.
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class).get();
        // A VIEW intent with a file uri and no mode extra selects IntentItemLoader.
        viewer.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.jpg")));
        assertEquals(IntentItemLoader.class, viewer.onCreateLoader(0, null).getClass());
        Object[][] modes = {{0x1, MediaQueryLoader.class}, {0x30, ClusterItemLoader.class},
                {0x20, MediaItemLoader.class}, {0x40, GeoItemLoader.class}, {0x200, ItemIdsLoader.class},
                {0x80, ContainerGeoItemLoader.class}, {0x100, BaseItemLoader.class}};
        for (Object[] mode : modes) {
            viewer.setIntent(new Intent().putExtra("mediaViewerMode", (int) mode[0]).putExtra("containerId", 5L));
            assertEquals(mode[1], viewer.onCreateLoader(0, null).getClass());
        }
        // A sharingUrl extra switches mode 0x20 from MediaItemLoader to SharedLinkItemLoader.
        viewer.setIntent(new Intent().putExtra("mediaViewerMode", 0x20).putExtra("sharingUrl", "https://s/1"));
        assertEquals(SharedLinkItemLoader.class, viewer.onCreateLoader(0, null).getClass());
    }

    @Test
    public void aViewIntentOnAFileOpensItInItsFolderTheCameraItsFolderAndAForeignUriAlone() throws IOException {
        // Two files in one camera folder, the first with an older modification time; after
        // scanning, the viewer lists both.
        file("DCIM/Camera/a.jpg").setLastModified(1000);
        File tapped = file("DCIM/Camera/b.jpg");
        MediaScanner.scan(app);
        MediaViewerActivity viewer = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(tapped), "image/jpeg"));
        // Both items of the tapped file's folder are listed, and the viewer starts on the tapped
        // file.
        assertEquals(2, viewer.getMediaItemsData().getItemCount());
        assertEquals(tapped.getPath(),
                viewer.getMediaItemsData().getItem(viewer.currentItemId).getMediaItem().getLocalPath());
        // The app's own uri of the item, bare or of its file, opens it the same way.
        long id = viewer.currentItemId;
        // Both the content-contract uri and the MediaUris form must resolve to the same item and
        // folder.
        for (Uri uri : new Uri[] {MediaContract.Items.itemUri(id), unnamed.MediaUris.getItemUri(id)}) {
            viewer = open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));
            assertEquals(2, viewer.getMediaItemsData().getItemCount());
            assertEquals(id, viewer.currentItemId);
        }

        // The camera's review shows its folder after the camera's own page.
        viewer = open(new Intent("com.android.camera.action.REVIEW"));
        assertTrue(viewer.fromExternalIntent);
        // The two folder items plus one more page make three.
        assertEquals(3, viewer.getMediaItemsData().getItemCount());

        // A content uri from another authority opens as a single item, and the viewer stays open.
        viewer = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://other/x.png"), "image/png"));
        assertEquals(1, viewer.getMediaItemsData().getItemCount());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void withoutStorageAccessAFileAsksAndOtherLaunchesClose() {
        // Revokes the grant made in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaViewerActivity viewer = open(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.jpg")));
        assertFalse(viewer.isFinishing());
        // Simulates the user refusing the request that the file launch raised; the viewer then
        // finishes and shows the no-permission toast.
        viewer.onRequestPermissionsResult(R.id.permissions_request_id,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(viewer.isFinishing());
        assertEquals(app.getString(R.string.grant_permission_dialog_toast_no_permission), ShadowToast.getTextOfLatestToast());

        // A launch by mode does not ask for the permission; without it, the viewer finishes at
        // once.
        assertTrue(open(new Intent().putExtra("mediaViewerMode", 0x100).putExtra("containerId", 1L)).isFinishing());
    }

    @Test
    public void backClosesTheMetadataPanelThenTheViewerButNothingWhileBusy() {
        // The file path gives the metadata panel a value to check.
        long a = item("media_item_local_file_path", "/sdcard/DCIM/a.jpg");
        MediaViewerActivity viewer = open(grid(a, a));
        viewer.toggleMetadata();
        idle();
        assertEquals(MediaViewerActivity.PanelState.METADATA, viewer.panelState);
        assertEquals(View.VISIBLE, viewer.overlayPanel.getVisibility());
        // While the panel is open, the pager reports itself as not visible to the user.
        assertFalse(viewer.pagerFragment.getUserVisibleHint());
        // A change notice on the item's uri makes the viewer reload, and the reload fills the
        // metadata fragment with the stored path.
        app.getContentResolver().notifyChange(MediaContract.Items.itemUri(a), null);
        idle();
        assertEquals("/sdcard/DCIM/a.jpg", viewer.metaDataFragment.metadata.path);

        // While a job runs, the progress view shows and back is ignored; the panel stays open
        // until the job ends.
        AppServices.from(app).jobStarted();
        idle();
        assertEquals(View.VISIBLE, viewer.progressView.getVisibility());
        viewer.onBackPressed();
        assertEquals(MediaViewerActivity.PanelState.METADATA, viewer.panelState);
        AppServices.from(app).jobFinished();
        idle();

        // The first back only closes the panel; the viewer finishes on the second back.
        viewer.onBackPressed();
        idle();
        assertEquals(MediaViewerActivity.PanelState.CLOSED, viewer.panelState);
        assertEquals(View.GONE, viewer.overlayPanel.getVisibility());
        assertNotNull(viewer.getNavigationBtn().findViewById(R.id.action_bar_more));
        assertFalse(viewer.isFinishing());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void theTabletShowsTheItemsCommentsInItsPanel() {
        JsonObject comment = new JsonObject();
        comment.addProperty("itemId", 900);
        comment.addProperty("text", "nice");
        comment.addProperty("user", "ann");
        // The fake server's comment names itemId 900, the cloud id given to the row below, so the
        // panel lists exactly this one comment.
        CloudServer.get().comments.put(1L, comment);
        long a = item("media_item_cloud_id", 900);
        MediaViewerActivity viewer = open(grid(a, a));
        viewer.toggleComments();
        idle();
        assertEquals(View.VISIBLE, viewer.commentsContainer.getVisibility());
        assertEquals(1, viewer.commentListFragment.list.getChildCount());
        // Cleared so the shared fake server does not carry this comment into other tests.
        CloudServer.get().comments.clear();
    }

    @Test
    public void finishesWhenItsItemsAreGoneOrItsSessionEnds() {
        long a = item();
        MediaViewerActivity viewer = open(grid(a, a));
        // Sets bit 8192 in every row's state; after the change notice, the viewer reloads and
        // finishes.
        db.execSQL("UPDATE media_items SET state = state | 8192");
        app.getContentResolver().notifyChange(MediaContract.Items.itemUri(a), null);
        idle();
        assertTrue(viewer.isFinishing());

        FinishSignal session = AppServices.from(app).getSignals().get(FinishSignal.class);
        // With the finish signal started, mode 0x1000 lists the one item added after it.
        session.start();
        item("media_item_date_added", System.currentTimeMillis());
        viewer = open(new Intent().putExtra("mediaViewerMode", 0x1000));
        assertEquals(1, viewer.getMediaItemsData().getItemCount());
        assertFalse(viewer.isFinishing());
        // Stopping the signal closes the viewer.
        session.stop();
        idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aMediaChangeClosesTheOverlayDialogs() {
        long a = item();
        MediaViewerActivity viewer = open(grid(a, a));
        // Any dialog fragment on the viewer's fragment manager must be dismissed by a media
        // change.
        new DialogFragment().show(viewer.getSupportFragmentManager(), "overlay");
        idle();
        assertNotNull(viewer.getSupportFragmentManager().findFragmentByTag("overlay"));
        app.getContentResolver().notifyChange(MediaContract.Items.itemUri(a), null);
        idle();
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag("overlay"));
    }

    @Test
    public void theBackgroundCrossfadesToTheNewOne() {
        long a = item();
        MediaViewerActivity viewer = open(grid(a, a));
        ColorDrawable red = new ColorDrawable(Color.RED);
        // The new drawable goes in front at once while the previous layer stays visible for the
        // fade; idling lets the fade end and hide that layer.
        viewer.crossfadeBackground(red, true);
        assertEquals(red, viewer.currentBackground.getDrawable());
        assertEquals(View.VISIBLE, viewer.previousBackground.getVisibility());
        idle();
        assertEquals(View.GONE, viewer.previousBackground.getVisibility());
        // A null drawable falls back to the placeholder background.
        viewer.crossfadeBackground(null, false);
        assertEquals(viewer.placeholderBackground, viewer.currentBackground.getDrawable());
    }

    @Test
    public void aHashtagOpensTheTagsItems() {
        long a = item("media_item_display_name", "sea.jpg");
        // The tag row and a link row with desired state 1 tie sea.jpg to the tag sea.
        long tag = insert("tags", "tag_name", "sea", "tag_state", 1);
        insert("media_item_tags", "media_item_tag_media_item_id", a, "media_item_tag_tag_id", tag,
                "media_item_tag_desired_state", 1);
        MediaViewerActivity viewer = open(grid(a, a));
        // An unknown tag starts no activity.
        viewer.openTag("#lake");
        assertNull(shadowOf(viewer).getNextStartedActivity());
        viewer.openTag("#sea");
        Intent started = shadowOf(viewer).getNextStartedActivity();
        // The started intent is replayed into the tag screen to check that it lists the tagged
        // item.
        PhoneTagContentActivity tagScreen = Robolectric.buildActivity(PhoneTagContentActivity.class, started).setup().get();
        assertEquals(1, tagScreen.list.getAdapter().getCount());
        assertEquals("sea.jpg", tagScreen.list.getAdapter().getItem(0));
    }

    @Test
    public void recreationKeepsTheOpenPanelAndTheItem() {
        long a = item(), b = item();
        ActivityController<MediaViewerActivity> controller =
                Robolectric.buildActivity(MediaViewerActivity.class, grid(b, a, b)).setup();
        idle();
        controller.get().toggleMetadata();
        idle();
        // recreate() saves state, destroys the activity and builds a new one. The open panel and
        // the current item must come back, with needToTrackBrowse false in the new instance.
        MediaViewerActivity viewer = controller.recreate().get();
        idle();
        assertEquals(MediaViewerActivity.PanelState.METADATA, viewer.panelState);
        assertEquals(b, viewer.currentItemId);
        assertFalse(viewer.needToTrackBrowse);
        assertNotNull(viewer.metaDataFragment);
    }
}
