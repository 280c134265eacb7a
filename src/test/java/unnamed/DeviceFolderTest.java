/*
 * Drives the device-folder screen of the sidebar activity end to end under Robolectric. Setup
 * grants storage permissions, writes and scans two Camera photos, stores a session account, then
 * opens the device-folders section and its "Camera" folder and keeps the resulting fragment. The
 * helpers idle, shown, act and positive step the main looper and click through the folder's child
 * dialogs as a user would. flags reads media_items rows back from the same user database the app
 * writes to. Each test checks the folder's items, selection, actions and dialogs against that
 * database and against the fragment the content controller shows.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.brirotix.gallery.R;
import com.brirotix.ui.sidebar.SidebarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceFolderTest {
    /**
     * The Robolectric application, used for permission grants, preferences and the database.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<SidebarActivity> controller;
    SidebarActivity activity;
    SQLiteDatabase db;
    DeviceFolderFragment folder;

    @Before
    public void setUp() throws Exception {
        // Permissions are granted before the activity is built, so the folder screen has storage
        // access from its first resume; lostStorageAccessClosesTheFolder later denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The files must exist and be scanned before the activity is set up, so the Camera folder
        // and its two items are there when the folders list loads.
        cameraPhotos("a.jpg", "b.jpg");
        // commit writes the account name synchronously, so the activity built next already sees it
        // in the "session" preferences.
        app.getSharedPreferences("session", android.content.Context.MODE_PRIVATE).edit().putString("account", "ann").commit();
        db = DatabaseManager.getInstance(app).getUserDatabase();
        controller = Robolectric.buildActivity(SidebarActivity.class).setup();
        activity = controller.get();
        activity.selectSection(SidebarSection.deviceFolders);
        // Right after the section is selected, the current content fragment is expected to be the
        // folders list; the cast fails setup otherwise.
        FoldersFragment folders = (FoldersFragment) SidebarActivity.getContentController(activity).getCurrentFragment();
        // indexOf returns -1 when no "Camera" folder was found, so this depends on the scan in
        // cameraPhotos having produced that folder.
        folders.openFolder(folders.folderNames.indexOf("Camera"));
        folder = (DeviceFolderFragment) SidebarActivity.getContentController(activity).getCurrentFragment();
        // Lets the folder's loaders finish, so each test starts with the folder's items filled in.
        idle();
    }

    /** Photos of these names in DCIM/Camera, as the scanner finds them. */
    public static void cameraPhotos(String... names) throws Exception {
        // Files go under the Robolectric external storage root, in DCIM/Camera.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                out.write(new byte[100]);
            }
        }
        // One scan runs after all files are written, so a single call picks up every name passed
        // in.
        MediaScanner.scan(RuntimeEnvironment.getApplication());
    }

    /** App time in steps that let the loaders' background work run. */
    static void idle() {
        // Forty 25 ms steps advance app time by one second in total. The 2 ms real sleep between
        // steps gives work on background threads time to post its results before the next step
        // runs the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    <T> T shown(Class<T> type) {
        // Idles first, so a dialog shown by the previous click has been committed before the
        // lookup.
        idle();
        // Only the folder's child fragment manager is searched, so this finds dialogs the folder
        // shows as its own children.
        return FragmentLookup.find(folder.getChildFragmentManager(), type);
    }

    /** Opens the actions dialog and clicks the action's button, as the user does. */
    void act(com.brirotix.ui.components.actions.ActionsDescriptor actions, int id) {
        folder.showActions(actions);
        // The action's button is found by its view id inside the dialog's buttons view; if shown
        // or findViewById returns null, the click throws.
        shown(ActionsDialog.class).buttons.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks the positive AlertDialog button of the folder's child dialog of this type, then idles
     * so the confirmed action reaches the database.
     */
    void positive(Class<? extends androidx.fragment.app.DialogFragment> type) {
        ((android.app.AlertDialog) shown(type).getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    long flags(long item, String column) {
        // COALESCE turns a NULL column into 0, so an unset flag reads as 0. The column name is
        // pasted into the SQL text, while the item id is bound as an argument.
        return DatabaseUtils.longForQuery(db, "SELECT COALESCE(" + column + ", 0) FROM media_items WHERE media_item_id=?",
                new String[]{String.valueOf(item)});
    }

    @Test
    public void folderShowsItsItemsOpensTheViewerAndActsOnTheSelection() {
        // Two items, one for each photo written in setUp.
        assertEquals(2, folder.items.size());
        assertTrue(folder.header.view.getText().toString().startsWith("Camera"));
        MediaItem first = folder.items.get(0);
        // A plain selection outside selection mode starts the viewer; the intent carries the
        // item's media id, not its row id.
        folder.onItemSelected(first);
        android.content.Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(first.getMediaId(), viewer.getLongExtra("initContainerItemId", -1));
        // Building the viewer from the captured intent checks that these extras are enough to open
        // it with its delete button shown.
        com.brirotix.mediaviewer.MediaViewerActivity shown = Robolectric.buildActivity(
                com.brirotix.mediaviewer.MediaViewerActivity.class, viewer).setup().get();
        idle();
        assertEquals(android.view.View.VISIBLE, shown.pagerFragment.deleteButton.getVisibility());

        // A press starts multi-selection with this item.
        folder.onItemPress(first, 0, 0);
        assertTrue(folder.isMultiSelectionMode());
        act(folder.getSelectionActions(), R.id.action_favorite_add);
        // The favorite column now reads 1, and the action also ended selection mode.
        assertEquals(1, flags(first.getId(), "media_item_favorite"));
        assertFalse(folder.isMultiSelectionMode());

        // Selection mode ended with the favorite action, so the item is pressed again; saving on
        // the device asks for confirmation first.
        folder.onItemPress(first, 0, 0);
        act(folder.getSelectionActions(), R.id.action_save_on_device);
        positive(DownloadToDeviceDialog.class);
        assertEquals(1, flags(first.getId(), "media_item_desired_state"));

        // No item is pressed again before this action.
        act(folder.getSelectionActions(), R.id.action_protect);
        positive(ProtectDialog.class);
        idle();
        // media_item_flags must equal FLAG_PROTECTED exactly, and the protected item drops out of
        // the folder, leaving one of the two.
        assertEquals(ProtectedStats.FLAG_PROTECTED, flags(first.getId(), "media_item_flags"));
        assertEquals(1, folder.items.size());
        assertFalse(folder.isMultiSelectionMode());

        // Back leaves the selection first.
        folder.onItemPress(folder.items.get(0), 0, 0);
        // true means the folder consumed the back press by ending the selection.
        assertTrue(folder.onBackPressed());
        assertFalse(folder.isMultiSelectionMode());

        // The protected item leaves the home grid too, all and favorites.
        activity.selectSection(SidebarSection.all);
        idle();
        // The all section counts one item: of the two photos, the protected one is left out.
        assertEquals(1, HomeFragmentTest.find(activity.getSupportFragmentManager()).getTotalCount());
        activity.selectSection(SidebarSection.favorites);
        idle();
        // Favorites counts zero, because the only favorite is the item that was protected.
        assertEquals(0, HomeFragmentTest.find(activity.getSupportFragmentManager()).getTotalCount());
    }

    @Test
    public void folderActionsHeaderFocusAndSelfClose() {
        // Read up front, to query the folder's row in device_folders after the actions.
        long folderId = folder.getFolderId();
        // Hiding runs without a dialog; starting auto-upload needs the StartUploadingDialog
        // confirmed.
        act(folder.getFolderActions(), R.id.action_make_invisibility);
        act(folder.getFolderActions(), R.id.action_start_auto_upload);
        positive(StartUploadingDialog.class);
        idle();
        long state = DatabaseUtils.longForQuery(db, "SELECT device_folder_state FROM device_folders WHERE device_folder_id=?",
                new String[]{String.valueOf(folderId)});
        // Only the bits under the 0x60 mask are compared, so other state bits do not affect the
        // check; both the hidden and the sync-enabled bit must be set.
        assertEquals(DeviceFolderTable.STATE_HIDDEN | DeviceFolderTable.STATE_SYNC_ENABLED, state & 0x60);
        // Once hidden, the folder's actions offer the make-visible layout in place of the hide
        // action.
        assertTrue(folder.getFolderActions().actions.contains(R.layout.act_make_visibility));

        folder.header.view.performClick();
        // The header tap opens a details dialog whose text reports both items.
        assertTrue(shown(DetailsDialog.class).requireArguments().getString("details").contains("Items: 2"));

        // A focus request waits for its item.
        Bundle focus = new Bundle();
        // The focus target is the second item, known to the folder when the message arrives.
        focus.putLong("FOCUS_MEDIA_ITEM_ID", folder.items.get(1).getMediaId());
        LocalBroadcaster.getInstance().sendMessage(R.id.message_focus_media_item, focus);
        idle();
        // Long.MIN_VALUE means no focus is pending; after the broadcast the id stays pending, and
        // onItemsLoaded consumes it and resets the field.
        assertNotEquals(Long.MIN_VALUE, folder.pendingFocusId);
        folder.onItemsLoaded();
        assertEquals(Long.MIN_VALUE, folder.pendingFocusId);

        // Removing the folder with its device items asks, deletes them, and the emptied folder closes.
        folder.onItemPress(folder.items.get(0), 0, 0);
        // Removing the folder goes through DeleteFromDeviceDialog, confirmed through its own
        // positiveButton field rather than an AlertDialog button.
        act(folder.getSelectionActions(), R.id.action_remove_folder);
        DeleteFromDeviceDialog dialog = shown(DeleteFromDeviceDialog.class);
        dialog.positiveButton.performClick();
        idle();
        // No media_items row may be left with bit 8192 of state clear after the removal.
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM media_items WHERE (state & 8192) = 0", null));
        // The emptied folder closed itself, so the content controller shows the folders list
        // again, without "Camera".
        FoldersFragment folders = (FoldersFragment) SidebarActivity.getContentController(activity).getCurrentFragment();
        assertFalse(folders.folderNames.contains("Camera"));
    }

    @Test
    public void lostStorageAccessClosesTheFolder() {
        // Revokes both storage permissions granted in setUp.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A pause and resume cycle is the trigger here; after it the content controller must show
        // the folders list instead of the device folder.
        controller.pause().resume();
        idle();
        assertTrue(SidebarActivity.getContentController(activity).getCurrentFragment() instanceof FoldersFragment);
    }
}
