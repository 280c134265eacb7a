/*
 * Robolectric tests of the dialogs and fragments around collections, device folders and storage
 * access, each hosted in SidebarActivity with a signed-in account. Rows are seeded straight into
 * the user database through insert, and a fragment is opened through its static show method. shown
 * idles the main looper before looking the fragment up, so a null result means it was dismissed or
 * never stayed. Results are read back from views, the database, preferences, PendingResults or
 * started intents.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;
import com.brirotix.ui.sidebar.SidebarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CollectionsDialogsTest {
    SidebarActivity activity;
    FragmentManager fm;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // The account is signed in before the user database is fetched and the activity is built.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).signIn("ann");
        db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getUserDatabase();
        activity = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
    }

    /** A row of the signed-in user's database, from column and value pairs. */
    public static long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getUserDatabase().insertOrThrow(table, null, values);
    }

    int state(long item) {
        return (int) android.database.DatabaseUtils.longForQuery(db, "SELECT state FROM media_items WHERE media_item_id=?",
                new String[]{String.valueOf(item)});
    }

    <T extends androidx.fragment.app.Fragment> T shown(Class<T> type) {
        // Idling first commits pending shows and dismissals, so a dismissed dialog is no longer
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentLookup.find(fm, type);
    }

    @Test
    public void offlineWarningPicksItsBodyAndCanBeTurnedOff() {
        // With a count of 1 the single-item body text is shown, along with the don't-warn-again
        // box.
        ProtectOfflineDialog.showDialog(fm, 1);
        ProtectOfflineDialog d = shown(ProtectOfflineDialog.class);
        assertEquals(activity.getString(R.string.protect_offline_dialog_body_one), d.messageView.getText().toString());
        assertTrue(d.checkBox.isShown());
        d.checkBox.setChecked(true);
        d.positiveButton.performClick();
        assertNull(shown(ProtectOfflineDialog.class));
        // Confirming with the box checked stores the warning as disabled.
        assertFalse(new ProtectionPreferences(activity).isWarningEnabled());

        // Turned off: the next one goes before it shows.
        ProtectOfflineDialog.showDialog(fm, 3);
        assertNull(shown(ProtectOfflineDialog.class));
    }

    @Test
    public void removeFolderDeletesTheFolderItemsOnConfirmAndNothingOnCancel() {
        // Starting from state 10 lets the later checks show that the deleted bit is ORed in while
        // the other bits stay.
        long item = insert("media_items", "state", 10);
        long folder = insert("device_folders", "device_folder_name", "Camera");
        insert("device_folder_items", "device_folder_item_device_folder_id", folder, "device_folder_item_media_item_id", item);
        ActionBuilder action = new ActionBuilder().setFolderId(folder).setFolderName("Camera");

        RemoveFolderDialog.showDialog("t", fm, action, null);
        // Cancelling closes the dialog and leaves the item's state at 10.
        shown(RemoveFolderDialog.class).negativeButton.performClick();
        assertNull(shown(RemoveFolderDialog.class));
        assertEquals(10, state(item));

        RemoveFolderDialog.showDialog("t", fm, action, null);
        RemoveFolderDialog d = shown(RemoveFolderDialog.class);
        assertTrue(d.hintView.isShown() && d.checkBox.isShown());
        d.positiveButton.performClick();
        assertNull(shown(RemoveFolderDialog.class));
        // Confirming marks the folder's item deleted, giving 10 | STATE_DELETED.
        assertEquals(10 | MediaItemFields.STATE_DELETED, state(item));
    }

    @Test
    public void storagePermissionAsksThenRunsTheActionOrExplains() {
        long item = insert("media_items", "state", 10);
        ActionBuilder action = new ActionBuilder().setItems(new long[]{item});
        // No storage volume for the path: the dialog goes at once.
        StoragePermissionDialog.show(fm, "/nowhere/DCIM", action);
        assertNull(shown(StoragePermissionDialog.class));

        // An SD card: the system prompt is asked for and the dialog stays hidden meanwhile.
        File sd = new File("/storage/1234-5678");
        // A removable, non-primary, mounted volume at /storage/1234-5678 is registered, so the
        // DCIM path under it belongs to a known SD card.
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "1234-5678", sd, "SD", android.os.Process.myUserHandle(), "mounted").setIsPrimary(false).setIsRemovable(true).build());
        StoragePermissionDialog.show(fm, "/storage/1234-5678/DCIM", action);
        StoragePermissionDialog d = shown(StoragePermissionDialog.class);
        assertEquals(View.GONE, d.getView().getVisibility());

        // Granted: the action runs.
        d.onRequestPermissionsResult(10026, new String[0], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(10 | MediaItemFields.STATE_DELETED, state(item));

        // The user picks a tree that does not hold the path: wrong folder; "continue" opens the picker.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/9999-0000%3APictures");
        // The tree's volume id 9999-0000 differs from the card's 1234-5678, so the pick is
        // rejected as the wrong folder.
        d.onActivityResult(10022, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals(activity.getString(R.string.grant_permission_dialog_title_wrong_folder), d.titleView.getText().toString());
        d.positiveButton.performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Declined: no cancel button, "okay" closes.
        d.onActivityResult(10022, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, d.negativeButton.getVisibility());
        assertEquals(activity.getString(R.string.grant_permission_dialog_okay), d.positiveButton.getText().toString());
        d.positiveButton.performClick();
        assertNull(shown(StoragePermissionDialog.class));

        // Denied permission: dismissed.
        StoragePermissionDialog.show(fm, "/storage/1234-5678/DCIM", action);
        shown(StoragePermissionDialog.class).onRequestPermissionsResult(10026, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shown(StoragePermissionDialog.class));
    }

    @Test
    public void createCollectionNeedsANameAndHandsTheCollectionBack() {
        CreateCollectionDialog.showCreateDialog(fm, "req-1");
        CreateCollectionDialog d = shown(CreateCollectionDialog.class);
        View create = d.getView().findViewById(R.id.create_collection_button);
        // The create button starts disabled and stays so for a whitespace-only name, and a click
        // then leaves the dialog open. The name is trimmed, so " Trip " enables the button and is
        // saved as Trip.
        assertFalse(create.isEnabled());
        d.nameInput.setText("   ");
        create.performClick();
        assertFalse(create.isEnabled());
        assertNotNull(shown(CreateCollectionDialog.class));
        d.nameInput.setText(" Trip ");
        assertTrue(create.isEnabled());
        create.performClick();
        assertNull(shown(CreateCollectionDialog.class));
        // The new collection is handed back through PendingResults under the request key the
        // dialog was opened with.
        MediaCollection c = (MediaCollection) PendingResults.getInstance().get("req-1");
        assertEquals("Trip", c.getName());
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "collections", "name=?", new String[]{"Trip"}));

        CreateCollectionDialog.showCreateDialog(fm, "req-2");
        ((com.brirotix.ui.components.actionbar.ActionBar) shown(CreateCollectionDialog.class).getView()
                .findViewById(R.id.action_bar)).navigationBtn.performClick();
        assertNull(shown(CreateCollectionDialog.class));
        assertFalse(PendingResults.getInstance().has("req-2"));
    }

    @Test
    public void summaryLoaderCountsProtectedItemsAndReadsTheQuestion() throws Exception {
        // Only non-deleted items count, one protected and one not; the deleted protected item is
        // left out of both counts.
        insert("media_items", "state", 10, "media_item_flags", ProtectedStats.FLAG_PROTECTED);
        insert("media_items", "state", 10, "media_item_flags", 0);
        insert("media_items", "state", MediaItemFields.STATE_DELETED, "media_item_flags", ProtectedStats.FLAG_PROTECTED);
        ProtectedSummary s = new ProtectedSummaryLoader(activity).loadValue(null, 0);
        assertEquals(1, s.protectedCount);
        assertEquals(1, s.unprotectedCount);
        assertTrue(s.hasProtectedItems);
        // This test stores no security question, so the flag is false.
        assertFalse(s.hasSecQuestion);
    }

    @Test
    public void selectionFragmentBuildsRestoresSavesAndBindsItsViews() {
        Bundle args = new Bundle();
        args.putLongArray("ids", new long[]{1, 2, 3});
        // The builder sets the given bundle as the fragment's arguments.
        SelectionFragment f = (SelectionFragment) SelectionFragment.newBuilder().arg(args).build();
        assertArrayEquals(new long[]{1, 2, 3}, f.getArguments().getLongArray("ids"));
        fm.beginTransaction().add(android.R.id.content, f).commitNow();
        assertNotNull(f.selectionBarText);
        // The selection bar stays hidden while nothing is selected. Select-all takes every id from
        // the arguments and shows the count.
        assertEquals(View.GONE, f.selectionBar.getVisibility());
        f.selectAllButton.performClick();
        assertEquals(3, f.selection.size());
        assertEquals("3 selected", f.selectionBarText.getText().toString());

        Bundle out = new Bundle();
        f.onSaveInstanceState(out);
        SelectionFragment g = new SelectionFragment();
        // The saved bundle restores the same three ids into a fresh fragment that is never
        // attached.
        g.restoreSelection(out);
        assertEquals(new HashSet<>(java.util.Arrays.asList(1L, 2L, 3L)), g.selection);
        fm.beginTransaction().remove(f).commitNow();
        // After removal the view lookup returns null, so the fragment no longer holds its views.
        assertNull(f.internalFindViewById(R.id.select_all));
    }

    @Test
    public void addToCollectionChoosesOrCreatesAndTheCreatedOneTakesTheItems() {
        long item = insert("media_items", "state", 10);
        MediaItem m = new MediaItem();
        m.put(MediaItemFields.ID, item);
        AddToCollectionAction add = new AddToCollectionAction().setItems(java.util.Collections.singletonList(m)).setScreen(Screen.home());

        // No collections: the empty bar, the list hidden, and New collection makes the first one with the items.
        add.start(activity, fm);
        CollectionChooserFragment chooser = shown(CollectionChooserFragment.class);
        assertEquals(View.GONE, chooser.getContentView().getVisibility());
        chooser.getView().findViewById(R.id.button_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The create dialog opened from the chooser is the chooser's child, not the activity's.
        CreateCollectionDialog d = FragmentLookup.find(chooser.getChildFragmentManager(), CreateCollectionDialog.class);
        d.nameInput.setText("Beach");
        d.getView().findViewById(R.id.create_collection_button).performClick();
        // Completing creation closes the chooser and links the item to the new collection.
        assertNull(shown(CollectionChooserFragment.class));
        long beach = android.database.DatabaseUtils.longForQuery(db, "SELECT _id FROM collections WHERE name='Beach'", null);
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "collection_items",
                "collection_id=? AND media_item_id=?", new String[]{String.valueOf(beach), String.valueOf(item)}));

        long trip = insert("collections", "name", "Trip", "state", 0);
        // State 128 keeps a collection out of the chooser's list, which shows only Beach and Trip.
        insert("collections", "name", "Hidden", "state", 128);
        add.start(activity, fm);
        chooser = shown(CollectionChooserFragment.class);
        assertEquals(java.util.Arrays.asList("Beach", "Trip"), chooser.collectionNames);

        // Blocked account: no create dialog.
        activity.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("blocked", true).commit();
        chooser.getView().findViewById(R.id.button_create).performClick();
        assertNull(shown(CreateCollectionDialog.class));
        assertNotNull(shown(BlockedAccountDialog.class));
        activity.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("blocked", false).commit();

        // Picking a listed collection adds to it.
        chooser.addTo(trip);
        assertNull(shown(CollectionChooserFragment.class));
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(db, "collection_items", "media_item_id=?",
                new String[]{String.valueOf(item)}));
    }

    @Test
    public void deviceFoldersSectionListsFoldersAndOpensOne() {
        insert("device_folders", "device_folder_name", "Camera");
        insert("device_folders", "device_folder_name", "Alarms");
        // Folders are listed by name, Alarms before Camera, although Camera was inserted first.
        activity.selectSection(SidebarSection.deviceFolders);
        SidebarContentFragment content = SidebarActivity.getContentController(activity);
        shadowOf(Looper.getMainLooper()).idle();
        FoldersFragment folders = (FoldersFragment) content.getChildFragmentManager().findFragmentById(R.id.sidebar_screens);
        assertEquals(java.util.Arrays.asList("Alarms", "Camera"), folders.folderNames);

        db.delete("device_folders", "device_folder_name=?", new String[]{"Alarms"});
        // onFolderRemoved reloads the list from the database, dropping the deleted row.
        folders.onFolderRemoved();
        assertEquals(java.util.Arrays.asList("Camera"), folders.folderNames);

        // The folder has no items: its grid opens and closes itself, back to the list.
        folders.openFolder(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.getCurrentFragment() instanceof FoldersFragment);
    }
}
