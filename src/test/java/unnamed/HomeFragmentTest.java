/*
 * Tests the home media grid of the sidebar activity against rows written straight into
 * media_items. setUp inserts four rows through item, which fills the columns the grid reads;
 * launch builds the activity and returns the resumed HomeFragment, found by a recursive fragment
 * search after idling the main looper. Tests drive the fragment through its item callbacks and
 * buttons, follow dialogs by tag, and read the database, started intents and started services
 * back. After a section change the test looks the fragment up again with home() rather than
 * keeping the old reference.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.ShadowMediaMetadata;
import com.brirotix.gallery.R;
import com.brirotix.sync.ActionService;
import com.brirotix.ui.sidebar.SidebarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    Context context;
    SQLiteDatabase db;
    SidebarActivity activity;

    /** Media rows as the scanner writes them: 2 photos (one favorite, one in the cloud), 1 video, 1 deleted. */
    @Before
    public void setUp() {
        // Each Robolectric test gets a fresh application, so these four rows are the only media
        // rows until a test adds more.
        context = RuntimeEnvironment.getApplication();
        db = DatabaseManager.getInstance(context).getUserDatabase();
        item(1, 1, "/sdcard/DCIM/a.jpg", 1, null, 10);
        item(2, 1, "/sdcard/DCIM/b.jpg", 0, 500L, 10);
        item(3, 2, "/sdcard/DCIM/c.mp4", 0, null, 10);
        // STATE_DELETED is ORed onto the shared state 10; the other three rows keep state 10
        // alone.
        item(4, 1, "/sdcard/DCIM/d.jpg", 0, null, 10 | MediaItemFields.STATE_DELETED);
    }

    /**
     * marked is written to media_item_favorite; a null cloudId leaves the cloud id column NULL,
     * which marks the item as not yet uploaded in the tests below.
     */
    void item(long id, int type, String path, int marked, Long cloudId, int state) {
        ContentValues v = new ContentValues();
        v.put("media_item_id", id);
        v.put("media_item_media_type", type);
        v.put("media_item_local_file_path", path);
        v.put("media_item_favorite", marked);
        v.put("media_item_cloud_id", cloudId);
        // Type 2 rows get 65000 ms of duration, shown later as 1:05; all other types get 0.
        v.put("media_item_duration", type == 2 ? 65000 : 0);
        // The value falls as the id rises, so each row differs: id 1 gets 99 and id 4 gets 96.
        v.put("media_item_encoded_on", 100 - id);
        v.put("state", state);
        // insertOrThrow throws on failure instead of returning -1, so a bad row fails setup at
        // once.
        db.insertOrThrow("media_items", null, v);
    }

    static void idle() {
        // Twenty 100 ms steps advance app time by two seconds; the 20 ms real sleep between steps
        // gives background loaders time to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    HomeFragment home() {
        idle();
        // Searches from the activity's manager down, so a HomeFragment nested in any child manager
        // is found.
        return find(activity.getSupportFragmentManager());
    }

    static HomeFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Only a resumed HomeFragment counts; the search goes depth-first in fragment order
            // and returns the first match, or null when none is resumed.
            if (f instanceof HomeFragment && f.isResumed()) {
                return (HomeFragment) f;
            }
            HomeFragment child = find(f.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    HomeFragment launch() {
        // Each call builds a fresh activity; the field is what home() and the intent checks read.
        activity = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        return home();
    }

    long marked(long id) {
        try (Cursor c = db.rawQuery("SELECT media_item_favorite FROM media_items WHERE media_item_id = ?",
                new String[]{String.valueOf(id)})) {
            // With no row for the id the cursor is empty and getLong throws, failing the test.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    MediaItem item(HomeFragment home, long id) {
        // Looks among the items the fragment has loaded, by row id, and throws with the id when it
        // is absent.
        for (MediaItem item : home.items) {
            if (item.getId() == id) {
                return item;
            }
        }
        throw new AssertionError("no item " + id);
    }

    @Test
    public void showsTheSectionsItemsAndNavigatesFromTheMenu() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "slowmo.mp4");
        // The copied video is registered with the metadata shadow before the scan, so the scanner
        // can read its duration and adds it as row 5.
        Files.copy(Paths.get("src/test/resources/video/slowmo.mp4"), video.toPath());
        ShadowMediaMetadata.register(video);
        MediaScanner.scan(context);
        HomeFragment home = launch();
        // Four: rows 1 to 3 plus the scanned video, while deleted row 4 is left out.
        assertEquals(4, home.getTotalCount());
        // The adapter holds one entry beyond the items, at index 0 under the fixed id given.
        assertEquals(4, home.adapter.getItemCount() - 1);
        assertEquals(0, home.adapter.indexOfItemId(-2131362186L));
        assertEquals(View.GONE, home.getView().findViewById(R.id.media_grid_empty).getVisibility());

        home.getView().findViewById(R.id.action_camera).performClick();
        // The camera button starts the still-image capture intent.
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(activity).getNextStartedActivity().getAction());
        home.getView().findViewById(R.id.home_menu_videos).performClick();
        home = home();
        assertEquals(SidebarSection.videos, activity.getCurrentSection());
        // The videos section counts row 3 and the scanned video.
        assertEquals(2, home.getTotalCount());
        // The video cell shows its duration.
        home.mediaGrid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The grid needs measuring and layout before findViewHolderForItemId can return cells.
        home.mediaGrid.layout(0, 0, 600, 800);
        MediaGridFragment.CellHolder cell = (MediaGridFragment.CellHolder) home.mediaGrid.findViewHolderForItemId(3);
        // 65000 ms is 65 seconds, shown as 1:05.
        assertEquals("1:05", cell.getView().getCell().durationLayout.getText().toString());
        // The video the scanner found shows the duration it read.
        cell = (MediaGridFragment.CellHolder) home.mediaGrid.findViewHolderForItemId(5);
        // The scanned video shows the 0:40 duration the scanner read from the file.
        assertEquals("0:40", cell.getView().getCell().durationLayout.getText().toString());

        home.getView().findViewById(R.id.home_menu_photos).performClick();
        // Photos are rows 1 and 2; favorites are only row 1, the one inserted with marked set.
        assertEquals(2, home().getTotalCount());
        home().getView().findViewById(R.id.home_menu_favorites).performClick();
        assertEquals(1, home().getTotalCount());
        assertEquals(1, home().items.get(0).getId());
    }

    @Test
    public void opensTheTappedItemInTheViewer() {
        HomeFragment home = launch();
        // Row 3 is the video.
        home.onItemSelected(item(home, 3));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brirotix.mediaviewer.MediaViewerActivity", viewer.getComponent().getClassName());
        // The viewer gets mode 0x1 and starts at row id 3.
        assertEquals(0x1, viewer.getIntExtra("mediaViewerMode", 0));
        assertEquals(3, viewer.getLongExtra("initContainerItemId", 0));
    }

    @Test
    public void selectionStartsExtendsShowsTheEditBarAndEnds() {
        HomeFragment home = launch();
        // A press outside selection mode starts selection with this item and hides the section
        // menu.
        home.onItemPress(item(home, 2), 5, 5);
        assertTrue(home.isMultiSelectionMode());
        assertEquals(1, home.getSelectedCount());
        assertEquals(View.GONE, home.getView().findViewById(R.id.home_menu).getVisibility());
        // Item 2 is already in the cloud: upload is off and dimmed, the others are on.
        assertFalse(home.uploadButton.isEnabled());
        // Row 2 has a cloud id, so upload is disabled and drawn at alpha 0.4.
        assertEquals(0.4f, home.uploadButton.getAlpha(), 0);
        assertTrue(home.favoriteButton.isEnabled());
        assertEquals(View.GONE, home.editBar.findViewById(R.id.edit_action_keep).getVisibility());
        home.onItemSelected(item(home, 1));
        assertEquals(2, home.getSelectedCount());
        // Adding row 1, which has no cloud id, enables upload again.
        assertTrue(home.uploadButton.isEnabled());
        // Two selected out of the three items shown; deleted row 4 does not count.
        assertEquals("2 of 3", ((TextView) home.getToolbar().findViewById(R.id.home_selection_count)).getText().toString());

        // Deselecting both items leaves nothing selected, which ends selection mode.
        home.onItemSelected(item(home, 1));
        home.onItemSelected(item(home, 2));
        assertFalse(home.isMultiSelectionMode());

        home.onItemPress(item(home, 3), 0, 0);
        assertTrue(home.onBackPressed());
        assertFalse(home.isMultiSelectionMode());
        // Back ends the selection, hides the edit bar and removes the toolbar's custom layout.
        assertEquals(View.GONE, home.editBar.getVisibility());
        assertNull(home.getToolbar().getCustomLayout());
    }

    @Test
    public void editBarActsOnTheSelectionUnlessBlocked() {
        HomeFragment home = launch();
        // The blocked flag is set after launch, so the button must read it at click time.
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("blocked", true).commit();
        home.onItemPress(item(home, 3), 0, 0);
        home.favoriteButton.performClick();
        idle();
        // While blocked, favorite shows BlockedAccountDialog and leaves the column at 0.
        assertNotNull(home.getFragmentManager().findFragmentByTag(BlockedAccountDialog.TAG));
        assertEquals(0, marked(3));

        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("blocked", false).commit();
        // The blocked attempt kept the selection, so the same button is clicked again.
        home.favoriteButton.performClick();
        // Unblocked, the favorite is written immediately and the selection ends.
        assertEquals(1, marked(3));
        assertFalse(home.isMultiSelectionMode());

        home.onItemPress(item(home, 3), 0, 0);
        home.uploadButton.performClick();
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started first, so started-service intents are skipped until
        // the upload one; its EXTRA_IDS holds row 3.
        while (upload != null && !ActionService.ACTION_UPLOAD_ITEMS.equals(upload.getAction())) {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(3, upload.getLongArrayExtra(ActionService.EXTRA_IDS)[0]);

        // A guest is not let into Mi Drive; the message serves every guarded action.
        home.onItemPress(item(home, 1), 0, 0);
        // No account is stored in this test, so adding to Mi Drive shows the sign-in dialog among
        // the home fragment's children.
        home.addToMiDriveButton.performClick();
        idle();
        android.app.AlertDialog signIn = (android.app.AlertDialog) ((GuardedAction.SignInNeededDialog) home.getChildFragmentManager()
                .findFragmentByTag(GuardedAction.SignInNeededDialog.TAG)).getDialog();
        assertEquals("Sign in to do this", shadowOf(signIn).getMessage().toString());
        home.addToCollectionButton.performClick();
        idle();
        // The collection chooser is added to the activity's manager, not to the home fragment's
        // children.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CollectionChooserFragment.TAG));
    }

    @Test
    public void moreMenuDeletesAndAddsToTheLiveWallpaper() {
        HomeFragment home = launch();
        home.onItemPress(item(home, 1), 0, 0);
        // The more button opens an ActionsDialog as a child of the home fragment.
        home.homeHelper.moreButton.performClick();
        idle();
        ActionsDialog menu = (ActionsDialog) home.getChildFragmentManager().findFragmentByTag(ActionsDialog.TAG);
        menu.getView().findViewById(R.id.action_add_to_live_wallpaper).performClick();
        idle();
        // The live-wallpaper action stores the row id as a string in the selectedItems set of
        // WallpaperPrefs, and it ends the selection.
        assertTrue(context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE)
                .getStringSet("selectedItems", null).contains("1"));
        assertFalse(home.isMultiSelectionMode());

        home.onItemPress(item(home, 2), 0, 0);
        home.homeHelper.moreButton.performClick();
        idle();
        menu = (ActionsDialog) home.getChildFragmentManager().findFragmentByTag(ActionsDialog.TAG);
        // Delete asks through ConfirmDialog; confirming it drops the total from three to two.
        menu.getView().findViewById(R.id.action_delete).performClick();
        idle();
        DeleteAction.ConfirmDialog confirm = (DeleteAction.ConfirmDialog)
                home.getChildFragmentManager().findFragmentByTag(DeleteAction.ConfirmDialog.TAG);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // home() idles and looks the fragment up again before counting.
        assertEquals(2, home().getTotalCount());
        assertFalse(home.isMultiSelectionMode());
        // The app's own write is no change of the device's media.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(StorageChangeFragment.TAG));
    }

    @Test
    public void menuSlidesWithTheGridAndTheUploadTipShowsOnce() {
        for (int i = 10; i < 60; i++) {
            // Adds 50 more photos, rows 10 to 59, so the grid has enough content to scroll.
            item(i, 1, "/sdcard/DCIM/" + i + ".jpg", 0, null, 10);
        }
        HomeFragment home = launch();
        // The grid needs a size and layout before scrollBy can move it.
        home.mediaGrid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        home.mediaGrid.layout(0, 0, 600, 800);
        home.mediaGrid.scrollBy(0, 10);
        // A 10 px scroll moves the menu left by the same 10 px from its left padding.
        assertEquals(home.menuLeftPadding - 10, (int) home.menuScroll.getTranslationX());
        idle();
        // The first scroll also shows the upload tip, after which the tips report it disabled so
        // it is not shown again.
        assertNotNull(home.getChildFragmentManager().findFragmentByTag(
                "com.brirotix.allstream.home.HomeFragment.SHOW_UPLOAD_TIP_TAG"));
        assertFalse(home.getTips().isUploadTipEnabled());
        home.mediaGrid.scrollBy(0, 100);
        // After 100 px more the menu's translation is 0.
        assertEquals(0, (int) home.menuScroll.getTranslationX());
    }

    @Test
    public void themeAndAvatar() throws Exception {
        HomeFragment home = launch();
        // The upload-add button is visible right after launch.
        assertEquals(View.VISIBLE, home.uploadAddButton.getVisibility());
        android.graphics.Bitmap avatar = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        // An 8 by 8 PNG saved as avatar.png in the app's files directory.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(context.getFilesDir(), "avatar.png"))) {
            avatar.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The broadcast makes the home screen load the new avatar, which the account button shows
        // after idling.
        LocalBroadcaster.getInstance().broadcast("ACTION_USERPIC_UPDATED");
        idle();
        assertNotNull(home.accountButton.getDrawable());
    }
}
