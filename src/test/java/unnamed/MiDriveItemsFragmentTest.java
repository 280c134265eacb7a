/*
 * Robolectric tests for the phone layout of the drive items screen. Before each test, openDrive
 * creates a drive "Trip" holding two device media items, marks the intro as seen, builds
 * SidebarActivity and navigates to that drive's items route. The tests then tap views or push data
 * through CloudClient and MiDriveActions, and call idle to drain the main looper before asserting
 * on the fragment, its top bar and the started intents. The static helpers idle, mediaItem, drive,
 * message and open are also used by the tablet test through a static import. The helpers share
 * state through the MiDriveServer.INSTANCE.drives singleton.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brirotix.gallery.R;
import com.brirotix.ui.sidebar.SidebarActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiDriveItemsFragmentTest {

    /**
     * Id returned by drive(2), reused as the route argument and to load the drive's stored
     * counters.
     */
    long drive;
    SidebarActivity a;
    MiDriveItemsFragment f;

    /**
     * Work posted to the main looper, such as navigation commits and data callbacks, runs only
     * when the looper is drained here. That is why tests call idle after any action whose effect
     * is asynchronous.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A media item of the device, as the scanner writes it. */
    static long mediaItem(String name) {
        // The path is built under /sdcard/DCIM, the same folder the add-mode test later returns
        // from the picker for new.jpg.
        return CollectionsDialogsTest.insert("media_items", "media_item_file_name", name, "media_item_local_file_path", "/sdcard/DCIM/" + name);
    }

    /** A drive "Trip" on the cloud with that many items, brought onto the device. */
    static long drive(int items) {
        // Clears the server singleton's drives first, so drives created by an earlier call do not
        // stay in it.
        MiDriveServer.INSTANCE.drives.clear();
        long id = MiDriveActions.create(RuntimeEnvironment.getApplication(), "Trip");
        List<Long> ids = new ArrayList<>();
        // Names run p0.jpg, p1.jpg and so on; the info test expects the second row to start with
        // p1.jpg.
        for (int i = 0; i < items; i++) {
            ids.add(mediaItem("p" + i + ".jpg"));
        }
        MiDriveActions.addItems(RuntimeEnvironment.getApplication(), id, Long.MIN_VALUE, ids);
        return id;
    }

    /**
     * Sends a "hi" message from the given user through the cloud function, then syncs so the local
     * drive picks it up. Callers still call idle before checking the UI.
     */
    static void message(long drive, String user) {
        JsonObject m = new JsonObject();
        m.addProperty("driveId", drive);
        m.addProperty("text", "hi");
        m.addProperty("user", user);
        CloudClient.call("midrive_message", m);
        MiDriveActions.sync(RuntimeEnvironment.getApplication());
    }

    /**
     * Drains the looper so the navigated fragment is attached, then returns it with an unchecked
     * cast to the caller's type. A wrong type fails with ClassCastException at the caller's
     * assignment.
     */
    static <T> T open(SidebarActivity a, RouteContent route) {
        a.contentFragment.navigate(route);
        idle();
        return (T) a.contentFragment.getCurrentFragment();
    }

    @Before
    public void openDrive() {
        drive = drive(2);
        // With the intro marked as seen, MiDriveIntroDialog does not open over the screen;
        // theIntroShowsUntilGoneThrough clears the preferences to bring it back.
        new MiDrivePreferences(RuntimeEnvironment.getApplication()).setIntroShown();
        a = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        f = open(a, SettingsNavigator.INSTANCE.miDriveItem(drive, Long.MIN_VALUE));
    }

    /**
     * Reads from f's current view; requireView throws if f is not attached.
     */
    String text(int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void theScreenShowsTheDriveAndItsBarAndFollowsTheData() {
        assertEquals("Trip", text(R.id.mi_drive_items_title));
        assertEquals(2, f.getListView().getChildCount());
        assertEquals("Comments", text(R.id.mi_drive_top_bar_comments_text));
        assertEquals("2 new items", text(R.id.mi_drive_top_bar_add_text));
        assertEquals("Share this Mi Drive", text(R.id.mi_drive_top_bar_members_label));
        assertEquals(View.INVISIBLE, f.topBar.getUserLayout().getVisibility());
        assertTrue(f.topBar.isOpened());
        // An invite plus a message from that member turns the label into "Shared with", shows the
        // user layout and counts one unseen comment in both the label and the badge.
        MiDriveActions.invite(RuntimeEnvironment.getApplication(), drive, "friend");
        message(drive, "friend");
        idle();
        assertEquals("1 new comment", text(R.id.mi_drive_top_bar_comments_text));
        assertEquals(1, f.topBar.getCommentsBadge().getCount());
        assertEquals("Shared with", text(R.id.mi_drive_top_bar_members_label));
        assertEquals(View.VISIBLE, f.topBar.getUserLayout().getVisibility());
        // Selection mode closes the bar and removes it entirely (GONE, not INVISIBLE).
        f.setSelectionMode(true);
        idle();
        assertFalse(f.topBar.isOpened());
        assertEquals(View.GONE, f.topBar.getVisibility());
    }

    @Test
    public void newItemsShowOnceAndTheirLabelScrollsToThem() {
        // On the first visit both added items count as new, so the strip reads "2 new items".
        assertEquals(View.VISIBLE, f.newItemsLayout.getVisibility());
        assertEquals("2 new items", text(R.id.new_items_label));
        // After the tap, a refreshed label counts one item fewer: 2 becomes "1 more new item".
        f.newItemsLayout.performClick();
        f.updateNewItemsLabel();
        assertEquals("1 more new item", text(R.id.new_items_label));
        // Reopening the same drive shows no strip and the add text falls back to "Add items", so
        // items count as new only on the first visit.
        MiDriveItemsFragment again = open(a, SettingsNavigator.INSTANCE.miDriveItem(drive, Long.MIN_VALUE));
        assertEquals(View.GONE, again.newItemsLayout.getVisibility());
        assertEquals("Add items", ((TextView) again.requireView().findViewById(R.id.mi_drive_top_bar_add_text)).getText().toString());
    }

    @Test
    public void theIntroShowsUntilGoneThrough() {
        MiDrivePreferences prefs = new MiDrivePreferences(RuntimeEnvironment.getApplication());
        // Clearing the whole store also drops the intro flag set in openDrive, so the next open
        // shows the dialog.
        prefs.prefs().edit().clear().commit();
        f = open(a, SettingsNavigator.INSTANCE.miDriveItem(drive, Long.MIN_VALUE));
        MiDriveIntroDialog intro = (MiDriveIntroDialog) f.getChildFragmentManager().findFragmentByTag(MiDriveIntroDialog.TAG);
        ((android.app.AlertDialog) intro.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button must record the intro as seen; the reopened screen then adds no
        // dialog.
        assertFalse(prefs.shouldShowIntro());
        f = open(a, SettingsNavigator.INSTANCE.miDriveItem(drive, Long.MIN_VALUE));
        assertNull(f.getChildFragmentManager().findFragmentByTag(MiDriveIntroDialog.TAG));
    }

    @Test
    public void anItemTapOpensTheViewerOnItAndSelectionTogglesInstead() {
        // Row 1 is the second item. A plain tap starts the viewer with the drive id as containerId
        // and that item's mediaItemId as initContainerItemId.
        View row = f.getListView().getChildAt(1);
        row.performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals("com.brirotix.mediaviewer.MediaViewerActivity", viewer.getComponent().getClassName());
        assertEquals(drive, viewer.getLongExtra("containerId", 0));
        assertEquals((long) f.getItems().get(1).mediaItemId, viewer.getLongExtra("initContainerItemId", 0));
        row.findViewById(R.id.mi_drive_item_picture).performClick();
        // The picture and the open button each start the viewer, with different mediaViewerMode
        // values.
        assertEquals(0x20, shadowOf(a).getNextStartedActivity().getIntExtra("mediaViewerMode", 0));
        row.findViewById(R.id.mi_drive_item_open).performClick();
        assertEquals(0x200, shadowOf(a).getNextStartedActivity().getIntExtra("mediaViewerMode", 0));
        row.findViewById(R.id.mi_drive_item_info).performClick();
        idle();
        // The info button navigates to a screen whose root view is a TextView beginning with the
        // file name.
        assertTrue(((TextView) a.contentFragment.getCurrentFragment().getView()).getText().toString().startsWith("p1.jpg"));
        // After going back, f and row are looked up again rather than reusing the earlier
        // references.
        a.contentFragment.handleNavigationClick();
        f = (MiDriveItemsFragment) a.contentFragment.getCurrentFragment();
        row = f.getListView().getChildAt(1);
        f.setSelectionMode(true);
        // In selection mode, taps start no activity and each tap toggles the same item. Row then
        // picture leaves the selection empty, and a third tap selects it again, giving size 1.
        row.performClick();
        row.findViewById(R.id.mi_drive_item_picture).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(f.getSelection().isEmpty());
        row.performClick();
        assertEquals(1, f.getSelection().size());
    }

    @Test
    public void commentsAndMembersOpenTheirScreens() {
        // Without an invite, a message from "friend" still counts as an unseen comment. Opening
        // the comments screen resets unseenComments to 0 and lists one entry.
        message(drive, "friend");
        f.topBar.getCommentsButton().performClick();
        idle();
        MiDriveCommentsFragment comments = (MiDriveCommentsFragment) a.contentFragment.getCurrentFragment();
        assertEquals(0, MiDrive.load(RuntimeEnvironment.getApplication(), drive).unseenComments);
        assertEquals(1, ((android.view.ViewGroup) comments.requireView().findViewById(R.id.mi_drive_comments_list)).getChildCount());
        a.contentFragment.handleNavigationClick();
        f = (MiDriveItemsFragment) a.contentFragment.getCurrentFragment();
        f.topBar.getMembersButton().performClick();
        idle();
        DrawerMembersFragment members = (DrawerMembersFragment) a.contentFragment.getCurrentFragment();
        // With no members yet, the members screen opens in share mode. After an invite leaves one
        // pending invitation, reopening it passes share=false.
        assertTrue(members.getBooleanArg("share", false));
        ((TextView) members.requireView().findViewById(R.id.mi_drive_members_field)).setText("friend");
        members.requireView().findViewById(R.id.mi_drive_members_invite).performClick();
        assertEquals(1, MiDrive.load(RuntimeEnvironment.getApplication(), drive).pendingInvitationCount);
        a.contentFragment.handleNavigationClick();
        f = (MiDriveItemsFragment) a.contentFragment.getCurrentFragment();
        f.topBar.getMembersButton().performClick();
        idle();
        assertFalse(a.contentFragment.getCurrentFragment().getBooleanArg("share", false));
    }

    @Test
    public void addModePicksPicturesIntoTheDrive() {
        // The add-items button enters add mode and shows the card; tapping the card starts the
        // file picker for a result.
        f.topBar.getAddItemsButton().performClick();
        assertTrue(f.isAddMode());
        View card = f.requireView().findViewById(R.id.mi_drive_items_add_text_card_host);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.brirotix.picker.FilePickerActivity", pick.getComponent().getClassName());
        // The row for new.jpg is inserted before the result arrives, so the returned file URI has
        // a media item with that path.
        mediaItem("new.jpg");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, FilePickerResults.toIntent(
                new ArrayList<>(java.util.Arrays.asList(Uri.fromFile(new java.io.File("/sdcard/DCIM/new.jpg")))), 0));
        idle();
        // The pick adds the item both to the fragment (3 items) and to the server's JSON for the
        // drive, then leaves add mode and hides the card.
        assertEquals(3, f.getItemCount());
        assertEquals(3, MiDriveServer.INSTANCE.drives.get(drive).getAsJsonArray("items").size());
        assertFalse(f.isAddMode());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void theBarMovesTheListAndClosesOnScrollAndTheAddButtonShowsWhenClosed() {
        // The bar must have a laid-out height. While the bar is open, the list container is pushed
        // down by exactly that height, and it returns to 0 once the bar closes.
        int h = f.topBar.getHeight();
        assertTrue(h > 0);
        assertEquals(h, f.getListContainer().getTranslationY(), 0);
        assertEquals(View.GONE, f.addButton.getVisibility());
        // Scrolling with these values closes the bar. The add button appears only after
        // onDataChanged runs with the bar closed, and tapping it enters add mode.
        f.onListScrolled(1, 10, 100, true, 50);
        assertFalse(f.topBar.isOpened());
        assertEquals(0, f.getListContainer().getTranslationY(), 0);
        f.onDataChanged();
        assertEquals(View.VISIBLE, f.addButton.getVisibility());
        f.addButton.performClick();
        assertTrue(f.isAddMode());
    }

    @Test
    public void aShareRunsOnTheAddButtonAndEndsWithTheChooser() {
        // With the bar closed, the share action starts a chooser and disables addButton. A
        // REQUEST_SHARE result re-enables the button and shows the "Items shared" toast.
        f.topBar.setOpened(false);
        f.itemsPresenter.getActionButtons().getView(a.getLayoutInflater()).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(f.addButton.isEnabled());
        f.onActivityResult(ShareActions.REQUEST_SHARE, Activity.RESULT_OK, null);
        assertTrue(f.addButton.isEnabled());
        assertEquals("Items shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLongPressSelectsAndTheSelectionGoesToANewAlbumFromTheBarAndTheFlowNamesAMove() {
        // Long-pressing row 1 and then row 0 ends in selection mode with only item 0 selected.
        f.getListView().getChildAt(1).performLongClick();
        f.getListView().getChildAt(0).performLongClick();
        idle();
        assertTrue(f.isSelectionMode());
        assertEquals(1, f.getSelection().size());
        assertEquals(f.getItems().get(0).id, f.getSelection().get(0).id);
        View action = f.commentsPresenter.getActionButtons().getView(a.getLayoutInflater());
        // The comments presenter's action view must sit inside the action bar's actions container.
        // Its click opens a dialog whose view is the name field.
        assertEquals(action.getParent(), f.getActionBar().actions);
        action.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) shadowOf(dialog).getView()).setText("Best");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the collections table holds one row, the album "Best".
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(DatabaseManager.getInstance(
                RuntimeEnvironment.getApplication()).getUserDatabase(), CollectionColumns.SCHEMA.name));
        // Moving the first item into collection 1, "Best", with f as the callback leaves one item
        // in the drive and a toast naming the album.
        AlbumActions.moveItems(RuntimeEnvironment.getApplication(), new MediaCollection(1, "Best"), f.getItems().subList(0, 1), f);
        idle();
        assertEquals(1, f.getItemCount());
        assertEquals("Your items are in the album Best", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesOneModeAtATimeAndUpGoesToTheDrives() {
        // The root screen is placed under the drive screen first, so up from the drive lands on
        // MiDriveListFragment.
        a.contentFragment.navigateRoot("root", SettingsNavigator.INSTANCE.rootScreen());
        f = open(a, SettingsNavigator.INSTANCE.miDriveItem(drive, Long.MIN_VALUE));
        f.setSelectionMode(true);
        f.setAddMode(true);
        // Back leaves add mode first and keeps selection; a second back leaves selection. Both
        // return true as handled.
        assertTrue(f.onBackPressed());
        assertFalse(f.isAddMode());
        assertTrue(f.isSelectionMode());
        assertTrue(f.onBackPressed());
        assertFalse(f.isSelectionMode());
        assertTrue(f.onNavigateUp());
        idle();
        assertTrue(a.contentFragment.getCurrentFragment() instanceof MiDriveListFragment);
    }
}
