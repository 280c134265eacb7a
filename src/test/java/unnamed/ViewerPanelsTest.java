/*
 * Drives the viewer's panels and loaders inside Robolectric activities. The comment list works
 * against CloudServer's comment map, and the metadata panel is tested with caption editing and a
 * delete action in an action bar. IntentItemLoader and ItemIdsLoader build MediaViewerData from
 * intents, files and ids. Rx io work runs synchronously between setUp and tearDown, and idle()
 * flushes the main looper after each UI step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CollectionsDialogsTest.insert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirotix.notification.NotificationActivity;
import com.brirotix.ui.components.actionbar.ActionBar;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ViewerPanelsTest {

    Context context;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // Work put on Schedulers.io() runs on the calling thread instead, so loads and server
        // calls finish inside the test. tearDown resets the plugins so this does not carry into
        // other tests.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        context = RuntimeEnvironment.getApplication();
        db = DatabaseManager.getInstance(context).getUserDatabase();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Writes 2048 zero bytes so the file has a known size, which the metadata panel is expected to
     * show as 2.0 kB. Missing parent folders are made first.
     */
    static File file(String path) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    /**
     * Runs every task queued on the main looper, so clicks that post dialogs, fragment changes or
     * list updates have taken effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shaped as CloudServer stores a comment. Its comments call matches on itemId and adds the map
     * key as id.
     */
    static JsonObject comment(long itemId, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("itemId", itemId);
        c.addProperty("text", text);
        c.addProperty("user", "ann");
        return c;
    }

    @Test
    public void commentsListTheItemsCommentsAndDeleteOneAfterConfirmation() {
        // Comments 41 and 42 belong to item 900 and comment 43 to item 901, so the list for item
        // 900 shows two rows. CloudServer keeps insertion order, so the second row is comment 42.
        CloudServer.get().comments.put(41L, comment(900, "first"));
        CloudServer.get().comments.put(42L, comment(900, "second"));
        CloudServer.get().comments.put(43L, comment(901, "other item"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommentListFragment comments = new CommentListFragment();
        comments.setItem(900, 1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
        idle();
        assertEquals(2, comments.list.getChildCount());
        FragmentManager fm = comments.getChildFragmentManager();

        // Delete opens a DeleteCommentDialog as the only child fragment. Cancelling closes it and
        // leaves both rows.
        comments.list.getChildAt(1).findViewById(com.brirotix.gallery.R.id.comment_delete).performClick();
        idle();
        ((DeleteCommentDialog) fm.getFragments().get(0)).cancelButton.performClick();
        idle();
        assertTrue(fm.getFragments().isEmpty());
        assertEquals(2, comments.list.getChildCount());

        // Confirming this time removes comment 42 from CloudServer, closes the dialog and leaves
        // one row.
        comments.list.getChildAt(1).findViewById(com.brirotix.gallery.R.id.comment_delete).performClick();
        idle();
        ((DeleteCommentDialog) fm.getFragments().get(0)).confirmButton.performClick();
        idle();
        assertFalse(CloudServer.get().comments.containsKey(42L));
        assertTrue(fm.getFragments().isEmpty());
        assertEquals(1, comments.list.getChildCount());
    }

    /** The metadata panel in an activity with an action bar; the bar it fills. */
    static ActionBar show(MetaDataFragment panel) {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ActionBar bar = new ActionBar(activity, null);
        activity.setActionBarView(bar);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        idle();
        return bar;
    }

    @Test
    public void metadataShowsTheItemEditsItsCaptionAndDeletesIt() throws IOException {
        // The row points at the real file and carries the caption old and coordinates 48.85 and
        // 2.35, which the panel shows to five decimals. The first bar action is expected to be
        // visible.
        File f = file("DCIM/Camera/a.jpg");
        long id = insert("media_items", "state", 10, "media_item_local_file_path", f.getPath(),
                "media_item_caption", "old", "media_item_latitude", 48.85, "media_item_longitude", 2.35);
        MetaDataFragment panel = new MetaDataFragment();
        panel.setLocalItem(f.getPath());
        ActionBar bar = show(panel);
        assertEquals("old", panel.metadata_caption_content.getText().toString());
        assertEquals("2.0 kB", panel.metadata_file_size.getText().toString());
        assertEquals("48.85000, 2.35000", panel.metadata_location_content.getText().toString());
        assertEquals(View.VISIBLE, bar.actions.getChildAt(0).getVisibility());

        // Done with an unchanged or blank caption sends nothing; a new one is trimmed and stored.
        panel.metadata_caption_edit.setText(" old ");
        panel.metadata_caption_edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        panel.metadata_caption_edit.setText("  new ");
        panel.metadata_caption_edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("new", value("media_item_caption", id));
        assertEquals("new", panel.metadata_caption_content.getText().toString());

        // The first action asks in an AlertDialog. Its positive button deletes the file and sets
        // the STATE_DELETED bit, which is checked by masking so other state bits do not matter.
        bar.actions.getChildAt(0).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(f.exists());
        assertEquals(MediaItemFields.STATE_DELETED, Integer.parseInt(value("state", id)) & MediaItemFields.STATE_DELETED);
    }

    @Test
    public void metadataOffersNoDeleteInASharedLinkAndNoLocationWithoutCoordinates() {
        // A cloud-only item opened by cloud id in shared-link mode. The delete action is hidden,
        // and with no coordinates the location shows the no-location string.
        insert("media_items", "state", 10, "media_item_cloud_id", 900);
        MetaDataFragment panel = new MetaDataFragment();
        panel.setItemId(900);
        panel.setSharedLinkMode(true);
        ActionBar bar = show(panel);
        assertEquals(View.GONE, bar.actions.getChildAt(0).getVisibility());
        assertEquals(context.getString(com.brirotix.gallery.R.string.metadata_no_location),
                panel.metadata_location_content.getText().toString());
    }

    /**
     * Only the id is bound; the column name is pasted into the SQL. stringForQuery reads the first
     * column of the first row and throws if there is none.
     */
    String value(String column, long id) {
        return android.database.DatabaseUtils.stringForQuery(db, "SELECT " + column + " FROM media_items WHERE media_item_id=?",
                new String[] {String.valueOf(id)});
    }

    @Test
    public void viewIntentOnAFileOpensItsFolderAtThatItem() throws IOException {
        // a.jpg and b.jpg share DCIM/Camera, while c.jpg sits in Pictures. a.jpg gets a
        // modification time of 1000 ms, and the loader is expected to list it first.
        File first = file("DCIM/Camera/a.jpg");
        File tapped = file("DCIM/Camera/b.jpg");
        first.setLastModified(1000);
        file("Pictures/c.jpg");
        insert("media_items", "state", 10, "media_item_cloud_id", 5); // a cloud item: no folder item
        MediaScanner.scan(context);

        // Viewing b.jpg yields only its folder's two files, with initialItemId pointing at b.jpg
        // itself.
        MediaViewerData data = new IntentItemLoader(context, new Intent(Intent.ACTION_VIEW, Uri.fromFile(tapped))).loadInBackground();
        assertEquals(2, data.getItemCount());
        assertEquals(first.getPath(), data.groups.get(0).items.get(0).getMediaItem().getLocalPath());
        assertEquals(tapped.getPath(), data.getItem(data.initialItemId).getMediaItem().getLocalPath());

        // The camera's review and the preview aliases open the camera folder after the camera page.
        Intent alias = new Intent().setClassName(context, IntentItemLoader.CAMERA_ACTIVITY_NAMES[0]);
        // Both intents are expected to give three items: the two camera files plus a first item
        // with id Long.MIN_VALUE.
        for (Intent camera : new Intent[] {new Intent("com.android.camera.action.REVIEW"), alias}) {
            MediaViewerData preview = new IntentItemLoader(context, camera).loadInBackground();
            assertEquals(3, preview.getItemCount());
            assertEquals(Long.MIN_VALUE, preview.groups.get(0).items.get(0).getId());
        }
    }

    @Test
    public void givenIdsLoadInTheirOrderAndADeletionShowsAsRemoved() {
        // The ids are given as b then a, and the loader is expected to keep that order.
        long a = insert("media_items", "state", 10);
        long b = insert("media_items", "state", 10);
        ItemIdsLoader loader = new ItemIdsLoader(context, new long[] {b, a});
        MediaViewerData data = loader.loadInBackground();
        assertEquals(b, data.groups.get(0).items.get(0).getId());
        assertEquals(a, data.groups.get(0).items.get(1).getId());

        // A third row outside the id list is added, and b gets bit 8192 in its state. Reloading
        // from the old data yields one item and reports a removal, so the new row is not picked
        // up.
        insert("media_items", "state", 10);
        db.execSQL("UPDATE media_items SET state = state | 8192 WHERE media_item_id = ?", new Object[] {b});
        MediaViewerData after = loader.loadInBackground(data, 0);
        assertEquals(1, after.getItemCount());
        assertTrue(after.isRemoved());
    }

    @Test
    public void aForeignUriShowsOnePageAndOtherIntentsNothing() {
        // A content URI from another authority is expected to give type 13 and one item named
        // x.png. ACTION_SEND gives no content. For a path-less URI of type image/jpeg,
        // buildDisplayName gives Untitled.jpeg.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://other/pics/x.png"), "image/png");
        MediaViewerData data = new IntentItemLoader(context, intent).loadInBackground();
        assertEquals(13, data.getType());
        assertEquals(1, data.getItemCount());
        assertEquals("x.png", data.groups.get(0).items.get(0).getMediaItem().getDisplayName());
        assertFalse(new IntentItemLoader(context, new Intent(Intent.ACTION_SEND)).loadInBackground().hasContent());
        assertEquals("Untitled.jpeg", new IntentItemLoader(context, intent).buildDisplayName(Uri.parse("content://a"), "image/jpeg"));
    }
}
