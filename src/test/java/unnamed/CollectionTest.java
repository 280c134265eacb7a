/*
 * Robolectric tests of CollectionFragment inside SidebarActivity. setUp seeds two camera photos,
 * signs an account in, creates a collection named Trip holding one of them, and navigates the
 * sidebar content to that collection. The tests then drive the screen through its item callbacks,
 * action dialogs and child dialog fragments, checking the list, the header, database rows and
 * started activities. The helpers idle the main looper after each step, so fragment transactions
 * and loads finish before anything is checked.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.DeviceFolderTest.cameraPhotos;
import static unnamed.DeviceFolderTest.idle;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;
import com.brirotix.ui.sidebar.SidebarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    final Application app = RuntimeEnvironment.getApplication();
    SidebarActivity activity;
    SQLiteDatabase db;
    MediaCollection trip;
    CollectionFragment screen;

    @Before
    public void setUp() throws Exception {
        cameraPhotos("a.jpg", "b.jpg");
        // The session account is written before the user database is opened and the collection is
        // created.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("account", "ann").commit();
        db = DatabaseManager.getInstance(app).getUserDatabase();
        trip = CollectionActions.createCollection(app, "r", "Trip");
        // Only a.jpg is added, leaving the other camera photo outside the collection.
        CollectionActions.addItems(app, trip.getId(), new long[]{itemId("a.jpg")});
        activity = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putLong("folderId", trip.getId());
        args.putString("folderName", "Trip");
        SidebarActivity.getContentController(activity).navigate(new RouteContent("unnamed.CollectionFragment", args));
        screen = (CollectionFragment) SidebarActivity.getContentController(activity).getCurrentFragment();
        // Lets the navigation transaction and the screen's loads finish before any test reads its
        // state.
        idle();
    }

    long itemId(String file) {
        return DatabaseUtils.longForQuery(db, "SELECT media_item_id FROM media_items WHERE media_item_file_name=?", new String[]{file});
    }

    <T> T shown(Class<T> type) {
        idle();
        // Dialogs the screen opens are its child fragments, so they are looked up in its child
        // fragment manager.
        return FragmentLookup.find(screen.getChildFragmentManager(), type);
    }

    /** The action's button in the actions dialog the screen shows, clicked. */
    void click(int id) {
        shown(ActionsDialog.class).buttons.findViewById(id).performClick();
        idle();
    }

    void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void collectionShowsItsItemsAddsItemsAndOpensTheViewer() {
        assertEquals(1, screen.items.size());
        assertEquals("Trip · 1 item", screen.header.view.getText().toString());
        screen.onItemSelected(screen.items.get(0));
        // Selecting an item starts the viewer with mode flag 0x10 in the mediaViewerMode extra.
        assertEquals(0x10, shadowOf(activity).getNextStartedActivity().getIntExtra("mediaViewerMode", 0));
        assertEquals(1, new ClusterItemLoader(app, trip.getId()).loadInBackground().getItemCount());

        // A blocked account can't add; otherwise the picked items join the collection.
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("blocked", true).commit();
        // getView(null) returns the add-items button. Clicking it while the session is blocked
        // shows the blocked-account dialog in the parent fragment manager instead of the picker.
        screen.addItemsView.getView(null).performClick();
        idle();
        assertNotNull(FragmentLookup.find(screen.getParentFragmentManager(), BlockedAccountDialog.class));
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putBoolean("blocked", false).commit();
        screen.addItemsView.getView(null).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first picker entry is checked and confirmed, which adds one item to the collection.
        shadowOf(picker).clickOnItem(0);
        positive(picker);
        assertEquals(2, screen.items.size());

        // The item the viewer shows is focused when the screen shows again.
        screen.onItemSelected(screen.items.get(1));
        Robolectric.buildActivity(com.brirotix.mediaviewer.MediaViewerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        // Long.MIN_VALUE means no item is waiting for focus: returning from the viewer sets a
        // pending id, and onScreenVisible consumes it.
        assertNotEquals(Long.MIN_VALUE, screen.pendingFocusItemId);
        screen.onScreenVisible();
        assertEquals(Long.MIN_VALUE, screen.pendingFocusItemId);
    }

    @Test
    public void selectionAndMoreDialogActOnTheCollection() {
        // A press starts multi-selection with that item, and the selection actions include
        // removing it from the collection.
        screen.onItemPress(screen.items.get(0), 0, 0);
        screen.showActions(screen.getSelectionActions());
        click(R.id.action_remove_from_collection);
        positive((AlertDialog) shown(CollectionEdits.class).getDialog());
        assertEquals(0, screen.items.size());
        assertFalse(screen.isMultiSelectionMode());

        screen.moreButton.getView(null).performClick();
        click(R.id.action_rename);
        DialogFragment rename = shown(CollectionEdits.class);
        ((EditText) rename.getDialog().findViewById(R.id.collection_name)).setText("Holiday");
        positive((AlertDialog) rename.getDialog());
        assertEquals("Holiday", screen.header.getInfo().name);

        screen.moreButton.getView(null).performClick();
        click(R.id.action_remove);
        positive((AlertDialog) shown(CollectionEdits.class).getDialog());
        // Removal sets the REMOVED bit in the collection's state while the row stays, and the
        // screen navigates away from the collection.
        assertEquals(CollectionEdits.REMOVED, DatabaseUtils.longForQuery(db, "SELECT state FROM collections WHERE _id=?",
                new String[]{String.valueOf(trip.getId())}) & CollectionEdits.REMOVED);
        assertFalse(SidebarActivity.getContentController(activity).getCurrentFragment() instanceof CollectionFragment);
    }
}
