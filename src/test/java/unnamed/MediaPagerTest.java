/*
 * Drives the media viewer end to end under Robolectric: tests insert media rows with image files,
 * open MediaViewerActivity with an intent naming a viewer mode, the item ids and the starting
 * item, wait for its pager fragment, then click bottom-bar buttons, menu actions, dialogs and drop
 * targets. They check pager state, started intents, database columns or the fake cloud servers.
 * setUp signs an account in and creates three JPEG items; open() and loaded() build the activity
 * and block until the pager has the expected page count. Looper work is flushed with idle() or
 * runUntil(), and dialogs are found by tag after an idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.brirotix.mediaviewer.MediaViewerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPagerTest {

    /**
     * Row ids of the three items in pager order; they go into the intent as mediaItemIds, and some
     * tests overwrite entries before calling open().
     */
    long[] ids = new long[3];

    @Before
    public void setUp() throws Exception {
        // Permissions, the session account and the database sign-in are set up before item()
        // writes files and rows through the user database.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("account", "ann").commit();
        DatabaseManager.getInstance(app()).signIn("ann");
        for (int i = 0; i < ids.length; i++) {
            // Only the first item gets a cloud id (900); the bottom-bar test expects its keep
            // button hidden and the second item's shown.
            ids[i] = item("DCIM/p" + i + ".jpg", "image/jpeg", 1, i == 0 ? 900L + i : null);
        }
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads one numeric column of one media row; the column name is pasted into the SQL while the
     * id is bound, and the row must exist for getLong to return.
     */
    static long value(long id, String column) {
        try (android.database.Cursor c = DatabaseManager.getInstance(app()).getUserDatabase().rawQuery(
                "SELECT " + column + " FROM media_items WHERE media_item_id = ?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Writes a real 8 x 8 JPEG at the path, whatever the mime type says, so the file exists and
     * decodes, then inserts a row pointing at it and returns the new row id, used as the item id.
     * A null cloudId stores SQL NULL; media type 1 is used for images and 2 for the video here.
     */
    static long item(String path, String mime, int type, Long cloudId) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put("state", 10);
        v.put("media_item_local_file_path", f.getPath());
        v.put("media_item_display_name", f.getName());
        v.put("media_item_file_name", f.getName());
        v.put("media_item_mime_type", mime);
        v.put("media_item_media_type", type);
        v.put("media_item_cloud_id", cloudId);
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getUserDatabase()
                .insertOrThrow("media_items", null, v);
    }

    /**
     * Polls the condition, advancing the main looper 10 ms per round and sleeping 1 ms so other
     * threads can progress; the assertion fails with "timed out" once 30 s of wall-clock time
     * pass.
     */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    org.robolectric.android.controller.ActivityController<MediaViewerActivity> controller;

    MediaPagerFragment open(int mode, long itemId) throws Exception {
        return open(mode, itemId, 3L);
    }

    /**
     * The start item is sent as both the initial container item and the initial media item;
     * setup() takes the activity through create, start and resume before loaded() waits.
     */
    MediaPagerFragment open(int mode, long itemId, long containerId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaViewerActivity.class)
                .putExtra("mediaViewerMode", mode).putExtra("mediaItemIds", ids).putExtra("initContainerItemId", itemId)
                .putExtra("containerId", containerId).putExtra("initMediaItemId", itemId);
        controller = Robolectric.buildActivity(MediaViewerActivity.class, intent).setup();
        return loaded();
    }

    MediaPagerFragment loaded() throws Exception {
        return loaded(3);
    }

    /**
     * Waits until the activity has a pager fragment whose adapter holds count pages, then drains
     * the looper; removal tests pass 2 to wait for a page to go.
     */
    MediaPagerFragment loaded(int count) throws Exception {
        MediaViewerActivity activity = controller.get();
        runUntil(() -> activity.pagerFragment != null && activity.pagerFragment.pagerAdapter.getCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.pagerFragment;
    }

    @Test
    public void opensOnTheItemAndSwipes() throws Exception {
        MediaPagerFragment pager = open(0x200, ids[1]);
        // The pager opens on the index of the requested id, and the title counts from 1.
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals("2 of 3", pager.actionBarController.title.getText().toString());
        pager.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 of 3", pager.actionBarController.title.getText().toString());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T dialog(MediaPagerFragment pager, String tag) {
        idle();
        return (T) pager.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Each call pops one started intent, so calls must follow the actions that start them, in
     * order.
     */
    static Intent started(MediaPagerFragment pager) {
        idle();
        return shadowOf(pager.getActivity()).getNextStartedActivity();
    }

    @Test
    public void tapTogglesFullscreenAndTheSlideshowRunsEveryFiveSeconds() throws Exception {
        MediaPagerFragment pager = open(0x200, ids[0]);
        // Tapping the image enters fullscreen: the flags hide navigation and status bar in
        // immersive mode and the bottom panel is gone; a second tap clears every flag.
        pager.pagerAdapter.getImageView(pager.viewPager, pager.itemId).performClick();
        idle();
        assertTrue(pager.isFullscreenMode());
        assertEquals(android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE, pager.getSystemUiVisibility());
        assertEquals(android.view.View.GONE, pager.bottomPanel.getVisibility());
        pager.pagerAdapter.getImageView(pager.viewPager, pager.itemId).performClick();
        idle();
        assertEquals(0, pager.getSystemUiVisibility());

        // The slideshow forces fullscreen and takes over back; 5 s reaches page 1, and 10 s more
        // reaches page 2, the last, where the slideshow has stopped and fullscreen has ended.
        pager.toggleSlideshow(true);
        assertTrue(pager.isFullscreenMode() && !pager.canHandleBack());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, pager.viewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertTrue(!pager.isSlideshowRunning() && !pager.isFullscreenMode());
    }

    @Test
    public void bottomBarFavoritesSharesKeepsDeletesAndOpensInfo() throws Exception {
        // Mode 0x1 on the first item: favorite shown, keep hidden.
        MediaPagerFragment pager = open(0x1, ids[0]);
        assertEquals(android.view.View.VISIBLE, pager.favoriteButton.getVisibility());
        assertEquals(android.view.View.GONE, pager.keepButton.getVisibility());
        pager.favoriteButton.performClick();
        assertEquals(1, value(ids[0], "media_item_favorite"));

        // The chooser wraps an inner intent that carries the item's uri as the stream and the
        // row's mime type.
        pager.shareButton.performClick();
        Intent chooser = started(pager);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaUris.getItemUri(ids[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", send.getType());

        pager.infoButton.performClick();
        idle();
        assertEquals("METADATA", ((MediaViewerActivity) pager.getActivity()).panelState.name());
        ((MediaViewerActivity) pager.getActivity()).closePanel(false);
        idle();

        assertEquals(android.view.View.VISIBLE, pager.deleteButton.getVisibility());
        // Confirming sets the STATE_DELETED bit in state and removes the JPEG from storage.
        pager.deleteButton.performClick();
        androidx.fragment.app.DialogFragment confirm = dialog(pager, DeleteAction.ConfirmDialog.TAG);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MediaItemFields.STATE_DELETED, value(ids[0], "state") & MediaItemFields.STATE_DELETED);
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "DCIM/p0.jpg").exists());

        // The second item has no cloud id, shows the keep button, and keep opens a KeepRequest
        // dialog.
        pager.viewPager.setCurrentItem(1);
        idle();
        assertEquals(android.view.View.VISIBLE, pager.keepButton.getVisibility());
        pager.keepButton.performClick();
        assertTrue(dialog(pager, KeepRequest.TAG) != null);
    }

    /**
     * The action must be in the menu, or findViewById returns null and the click throws; 500 ms of
     * looper time runs what the click posted.
     */
    static void tap(MediaPagerFragment pager, int actionId) {
        pager.showActionsDialog();
        ActionsDialog menu = dialog(pager, "ActionsDialog");
        menu.buttons.findViewById(actionId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void moreMenuSetsAsEditsAddsToCollectionAndShowsInfo() throws Exception {
        MediaPagerFragment pager = open(0x200, ids[1]);
        pager.showActionsDialog();
        ActionsDialog menu = dialog(pager, "ActionsDialog");
        // For a JPEG the menu offers add-to-collection but no trim action.
        assertTrue(menu.buttons.findViewById(com.brirotix.gallery.R.id.action_add_to_collection) != null);
        assertTrue(menu.buttons.findViewById(com.brirotix.gallery.R.id.action_trim_video) == null);
        menu.dismiss();

        tap(pager, com.brirotix.gallery.R.id.action_set_as);
        Intent chooser = started(pager);
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach-data uri must be openable for reading through the content resolver.
        assertTrue(app().getContentResolver().openFileDescriptor(attach.getData(), "r") != null);

        tap(pager, com.brirotix.gallery.R.id.action_edit_photo);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit =
                shadowOf(pager.getActivity()).getNextStartedActivityForResult();
        // Editing is started for a result with request code 10015 and the item's file path as
        // extraInputPath.
        assertEquals(10015, edit.requestCode);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg").getPath(),
                edit.intent.getStringExtra("extraInputPath"));

        tap(pager, com.brirotix.gallery.R.id.action_add_to_collection);
        idle();
        assertTrue(pager.getActivity().getSupportFragmentManager().findFragmentByTag(CollectionChooserFragment.TAG) != null);

        tap(pager, com.brirotix.gallery.R.id.action_info);
        assertEquals("METADATA", ((MediaViewerActivity) pager.getActivity()).panelState.name());

        long drive = MiDriveActions.create(app(), "Trip");
        MiDriveServer.INSTANCE.drives.clear();
        // The drive is created and the fake server's drive map emptied before the add-to-drive
        // dialog opens; the dialog still lists the new drive first.
        pager.getActivity().onBackPressed();
        tap(pager, com.brirotix.gallery.R.id.action_add_to_midrive);
        assertEquals(drive, (long) ((AddToTargetDialog) dialog(pager, AddToTargetDialog.TAG)).targetIds.get(0));
    }

    @Test
    public void theEditedPhotoOpensInThePager() throws Exception {
        MediaPagerFragment pager = open(0x200, ids[1]);
        tap(pager, com.brirotix.gallery.R.id.action_edit_photo);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit =
                shadowOf(pager.getActivity()).getNextStartedActivityForResult();
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/p2.jpg");
        // A RESULT_OK with the path of p2.jpg, the third item's file, should move the pager to
        // that item; runUntil polls until the item id changes.
        shadowOf(pager.getActivity()).receiveResult(edit.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("extraOutputPath", saved.getPath()));
        runUntil(() -> pager.itemId == ids[2]);
    }

    @Test
    public void videosPlayMposOpenAndMp4sTrim() throws Exception {
        // Items 1 and 2 are replaced before open() so the intent lists a video and an MPO; both
        // files still hold JPEG bytes.
        ids[1] = item("DCIM/clip.mp4", "video/mp4", 2, null);
        ids[2] = item("DCIM/pair.mpo", "image/mpo", 1, null);
        MediaPagerFragment pager = open(0x200, ids[1]);
        pager.pagerAdapter.getPageViews(pager.viewPager, ids[1]).playIconView.performClick();
        Intent play = started(pager);
        assertEquals("com.brirotix.playback.video.VideoPlayerActivity", play.getComponent().getClassName());
        // Playback gets the item uri, while trimming below gets the content uri from another
        // MediaUris helper.
        assertEquals(MediaUris.getItemUri(ids[1]), play.getData());

        tap(pager, com.brirotix.gallery.R.id.action_trim_video);
        org.robolectric.shadows.ShadowActivity.IntentForResult trim =
                shadowOf(pager.getActivity()).getNextStartedActivityForResult();
        assertEquals("com.brirotix.videoediting.VideoTrimActivity", trim.intent.getComponent().getClassName());
        assertEquals(MediaUris.getContentUri(ids[1]), trim.intent.getData());

        pager.viewPager.setCurrentItem(2);
        idle();
        pager.pagerAdapter.getPageViews(pager.viewPager, ids[2]).mpoIconView.performClick();
        Intent mpo = started(pager);
        assertEquals("com.brirotix.mpo.MpoViewerActivity", mpo.getComponent().getClassName());
        assertEquals(ids[2], mpo.getLongExtra("EXTRA_MEDIA_ITEM_ID", 0));
    }

    /**
     * Simulates a drag reaching a target: the point lies 1 px inside the target's top-left corner
     * in screen coordinates, and the current image's parent is passed as the drag layout.
     */
    static boolean drop(MediaPagerFragment pager, android.view.View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        android.view.View page = (android.view.View) pager.pagerAdapter.getImageView(pager.viewPager, pager.itemId).getParent();
        return pager.onDragOver((com.brirotix.mediaviewer.dragndrop.DragLayout) page, at[0] + 1, at[1] + 1, new android.graphics.PointF());
    }

    @Test
    public void dropTargetsDeleteAndRepeatTheLastAdd() throws Exception {
        long trip = CollectionActions.createCollection(app(), "r1", "Trip").getId();
        MediaPagerFragment pager = open(0x200, ids[0]);
        // Adding the item through the collection chooser gives the repeat target an action to
        // repeat, labelled with the collection name.
        tap(pager, com.brirotix.gallery.R.id.action_add_to_collection);
        idle();
        ((CollectionChooserFragment) pager.getActivity().getSupportFragmentManager()
                .findFragmentByTag(CollectionChooserFragment.TAG)).addTo(trip);
        idle();

        // On the first item the delete target shows and keep does not.
        assertTrue(pager.onDragStart(null));
        idle();
        assertEquals(android.view.View.VISIBLE, pager.dropTargets.deleteTarget.getVisibility());
        assertEquals(android.view.View.GONE, pager.dropTargets.keepTarget.getVisibility());
        assertEquals("Trip", pager.dropTargets.repeatTarget.getText().toString());
        assertTrue(drop(pager, pager.dropTargets.deleteTarget));
        assertTrue(dialog(pager, DeleteAction.ConfirmDialog.TAG) != null);
        // 500 ms later the drag has ended: swiping works again and no drag is active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pager.viewPager.isSwipeEnabled() && !pager.isDragActive());

        pager.viewPager.setCurrentItem(1);
        idle();
        assertTrue(pager.onDragStart(null));
        idle();
        // Dropping the second item on the repeat target adds it to the same collection, as exactly
        // one collection_items row.
        assertTrue(drop(pager, pager.dropTargets.repeatTarget));
        idle();
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(DatabaseManager.getInstance(app()).getUserDatabase(),
                "collection_items", "collection_id = ? AND media_item_id = ?", new String[]{"" + trip, "" + ids[1]}));
    }

    @Test
    public void recreationKeepsTheItemAndFullscreenAndRestoredItemsReopen() throws Exception {
        MediaPagerFragment pager = open(0x200, ids[1]);
        assertTrue(pager.canHandleBack());
        pager.setFullscreen(true);
        // recreate() builds a new fragment, so loaded() is called again to get it; item, page and
        // fullscreen survive.
        controller.recreate();
        pager = loaded();
        assertEquals(ids[1], pager.itemId);
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertTrue(pager.isFullscreenMode());

        android.os.Bundle restored = new android.os.Bundle();
        restored.putLongArray("mediaItemIds", new long[]{ids[2]});
        // A restored-items result naming the third item makes the pager jump to it.
        pager.onFragmentResult(com.brirotix.gallery.R.id.message_media_items_restored, restored);
        idle();
        assertEquals(2, pager.viewPager.getCurrentItem());
    }

    @Test
    public void titlesNameTheEntryAndShortenSharedFirstWords() {
        // Builds viewer data by hand, one group and three display names, to test titles without an
        // activity.
        MediaViewerData list = new MediaViewerData(0);
        ItemGroup group = new ItemGroup(null, null, false);
        list.groups.add(group);
        for (String name : new String[]{"Beach Day", "Beach Night", "Sea"}) {
            MediaItem item = new MediaItem();
            item.putString(MediaItemFields.DISPLAY_NAME, name);
            group.items.add(list.createEntry(group, item));
        }
        // Names sharing a first word become that word plus the next word's initial and a period; a
        // name sharing nothing stays whole.
        assertEquals("Beach D.", MediaPagerFragment.getTitleForItem(group.items.get(0), list));
        assertEquals("Sea", MediaPagerFragment.getTitleForItem(group.items.get(2), list));
        // A null entry yields Long.MIN_VALUE as its id.
        assertEquals(Long.MIN_VALUE, MediaPagerFragment.getMediaItemId(null));
    }

    @Test
    public void aCollectionsViewerOffersTheSlideshowAndRemovesTheItem() throws Exception {
        long trip = CollectionActions.createCollection(app(), "r2", "Trip").getId();
        CollectionActions.addItems(app(), trip, ids);
        // Mode 0x10 with the collection as container shows a slideshow button in the navigation
        // area.
        MediaPagerFragment pager = open(0x10, ids[0], trip);
        assertTrue(((MediaViewerActivity) pager.getActivity()).getNavigationBtn()
                .findViewById(com.brirotix.gallery.R.id.action_bar_slideshow) != null);
        tap(pager, com.brirotix.gallery.R.id.action_remove_from_collection);
        androidx.fragment.app.DialogFragment confirm = dialog(pager, RemoveFromCollectionRequest.TAG);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirmed removal drops the pager to two pages.
        loaded(2);
    }

    @Test
    public void aMiDrivesViewerOffersRemovalAndCommentsWrittenAndDeleted() throws Exception {
        long drive = MiDriveActions.create(app(), "Trip");
        MiDriveActions.addItems(app(), drive, Long.MIN_VALUE, java.util.Arrays.asList(ids[0], ids[1], ids[2]));
        MiDriveServer.INSTANCE.drives.clear();
        // Mode 0x20 with the drive as container: the menu offers removal from the drive and the
        // comments button is shown.
        MediaPagerFragment pager = open(0x20, ids[0], drive);
        pager.showActionsDialog();
        ActionsDialog menu = dialog(pager, "ActionsDialog");
        assertTrue(menu.buttons.findViewById(com.brirotix.gallery.R.id.action_remove_from_midrive) != null);
        menu.dismiss();
        assertEquals(android.view.View.VISIBLE, pager.commentsButton.getVisibility());
        // Opening comments expands the layout and binds the comment list to the current item.
        pager.commentsButton.performClick();
        idle();
        assertTrue(pager.layout.isExpanded());
        assertEquals(android.view.View.VISIBLE, pager.getView().findViewById(
                com.brirotix.gallery.R.id.media_viewer_comments_layout).getVisibility());
        assertEquals(ids[0], pager.commentList.itemId);
        android.view.View panel = pager.commentList.getView();
        ((android.widget.EditText) panel.findViewById(com.brirotix.gallery.R.id.comments_field)).setText("Lovely");
        panel.findViewById(com.brirotix.gallery.R.id.comments_send).performClick();
        // A sent comment shows as one row: the account name, a colon and the text.
        runUntil(() -> pager.commentList.list.getChildCount() == 1);
        android.view.View row = pager.commentList.list.getChildAt(0);
        assertEquals("ann: Lovely", ((android.widget.TextView) row.findViewById(com.brirotix.gallery.R.id.comment_text)).getText().toString());
        row.findViewById(com.brirotix.gallery.R.id.comment_delete).performClick();
        idle();
        ((DeleteCommentDialog) pager.commentList.getChildFragmentManager().getFragments().get(0)).confirmButton.performClick();
        // Deletion goes through a confirm dialog; the back press then collapses the comments
        // instead of finishing the activity.
        runUntil(() -> pager.commentList.list.getChildCount() == 0);
        ((MediaViewerActivity) pager.getActivity()).onBackPressed();
        idle();
        assertTrue(!pager.layout.isExpanded() && !pager.getActivity().isFinishing());
    }

    @Test
    public void onlyTheMiDrivesViewerShowsComments() throws Exception {
        long drive = MiDriveActions.create(app(), "Trip");
        MiDriveActions.addItems(app(), drive, Long.MIN_VALUE, java.util.Arrays.asList(ids[0], ids[1], ids[2]));
        MiDriveServer.INSTANCE.drives.clear();
        // In mode 0x200 the comments button is gone.
        assertEquals(android.view.View.GONE, open(0x200, ids[0]).commentsButton.getVisibility());
        // A low-RAM device has no comments list: the button opens nothing.
        shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        MediaPagerFragment pager = open(0x20, ids[0], drive);
        pager.commentsButton.performClick();
        assertTrue(!pager.layout.isExpanded());
    }

    @Test
    public void removeFromMiDriveTakesTheItemOutOfTheCloudsDrive() throws Exception {
        long drive = MiDriveActions.create(app(), "Trip");
        MiDriveActions.addItems(app(), drive, Long.MIN_VALUE, java.util.Arrays.asList(ids[0], ids[1], ids[2]));
        MediaPagerFragment pager = open(0x20, ids[0], drive);
        tap(pager, com.brirotix.gallery.R.id.action_remove_from_midrive);
        androidx.fragment.app.DialogFragment confirm = dialog(pager, RemoveFromMiDriveRequest.TAG);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        loaded(2);
        // The drive on the fake server keeps two of its three items after removal.
        assertEquals(2, MiDriveServer.INSTANCE.drives.get(drive).getAsJsonArray("items").size());
        MiDriveServer.INSTANCE.drives.clear();
    }

    @Test
    public void menuProtectsAddsToTheLiveWallpaperAndManagesTags() throws Exception {
        // These three settings precede open(); the actions tapped below must be in the menu for
        // tap() to click them.
        app().getSharedPreferences("experiments", Context.MODE_PRIVATE).edit().putInt("variant", 1).commit();
        app().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit();
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LIVE_WALLPAPER, true);
        MediaPagerFragment pager = open(0x200, ids[0]);
        tap(pager, com.brirotix.gallery.R.id.action_add_to_live_wallpaper);
        // Adding to the live wallpaper stores the item id as a string in the individualItems set.
        assertTrue(app().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).getStringSet("individualItems", null)
                .contains(String.valueOf(ids[0])));

        tap(pager, com.brirotix.gallery.R.id.action_manage_tags);
        Intent tags = started(pager);
        assertEquals("com.brirotix.midrive.tags.EditTagsActivity", tags.getComponent().getClassName());

        tap(pager, com.brirotix.gallery.R.id.action_protect);
        androidx.fragment.app.DialogFragment protect = dialog(pager, ProtectDialog.TAG);
        ((android.app.AlertDialog) protect.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Protecting sets bit 4 of media_item_flags.
        assertEquals(4, value(ids[0], "media_item_flags") & 4);
    }

    @Test
    public void aSharedLinksItemIsKeptInTheAccount() throws Exception {
        com.google.gson.JsonObject shared = new com.google.gson.JsonObject();
        shared.addProperty("id", 1200);
        shared.addProperty("name", "sea.jpg");
        // The fake cloud server holds one item and a sharing link listing it; the activity opens
        // by link and key instead of ids.
        CloudServer.get().items.put(77L, shared);
        CloudServer.get().sharedLinks.put("https://share/x", java.util.Collections.singletonList(1200L));
        controller = Robolectric.buildActivity(MediaViewerActivity.class, new Intent(app(), MediaViewerActivity.class)
                .putExtra("sharingUrl", "https://share/x").putExtra("sharingKey", "k")).setup();
        try {
            MediaPagerFragment pager = loaded(1);
            // A shared-link item has no favorite button and the pager does not handle back.
            assertTrue(!pager.canHandleBack() && pager.favoriteButton.getVisibility() == android.view.View.GONE);
            pager.keepButton.performClick();
            idle();
            // Keeping waits for the child dialogs to close; the server then holds a second item.
            runUntil(() -> pager.getChildFragmentManager().getFragments().isEmpty());
            assertEquals(2, CloudServer.get().items.size());
        } finally {
            // The fake server's maps are cleared even when an assertion fails.
            CloudServer.get().items.clear();
            CloudServer.get().sharedLinks.clear();
        }
    }

    /**
     * The sw600dp qualifier gives a carousel with one holder per page; tapping holder 2 opens page
     * 2 and hides the bottom panel.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void theTabletCarouselListsThePagesAndOpensOne() throws Exception {
        MediaPagerFragment pager = open(0x200, ids[0]);
        assertEquals(3, pager.carousel.holders.size());
        pager.carousel.holders.get(2).view.performClick();
        idle();
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals(android.view.View.GONE, pager.bottomPanel.getVisibility());
    }
}
