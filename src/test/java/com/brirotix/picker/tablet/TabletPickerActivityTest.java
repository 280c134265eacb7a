package com.brirotix.picker.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import unnamed.DatabaseManager;
import unnamed.PickerFolderFragment;
import unnamed.PickerFragment;
import unnamed.UploadQueue;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TabletPickerActivityTest {

    private TabletPickerActivity start(boolean mode3, Bundle actionBuilder) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        PickerFragment parent = new PickerFragment();
        host.getSupportFragmentManager().beginTransaction().add(parent, "p").commitNow();
        if (mode3) {
            TabletPickerActivity.startPickerMode3(parent, actionBuilder, "Trip");
        } else {
            TabletPickerActivity.startPickerMode5(parent, actionBuilder, "Trip");
        }
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        ActivityController<TabletPickerActivity> c = Robolectric.buildActivity(TabletPickerActivity.class, intent);
        return c.setup().get();
    }

    @Test
    public void hostsThePickerWithItsArgumentsAndListsTheDeviceFolders() {
        ContentValues folder = new ContentValues();
        folder.put("device_folder_name", "Camera");
        DatabaseManager.getInstance(Robolectric.setupActivity(Activity.class)).getUserDatabase().insert("device_folders", null, folder);
        Bundle actionBuilder = new Bundle();
        actionBuilder.putString("action", "add");
        TabletPickerActivity a = start(true, actionBuilder);

        PickerFragment f = (PickerFragment) a.getCurrentFragment();
        assertEquals(3, f.getArguments().getInt("mode"));
        assertEquals("add", f.getArguments().getBundle("actionBuilder").getString("action"));
        assertEquals("Trip", a.getActionBarView().getSidebarTitle().toString());
        assertEquals("Camera", ((ListView) ((ViewGroup) f.getView()).getChildAt(0)).getAdapter().getItem(0));

        a.getActionBarView().navigationBtn.performClick();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPickedFolderListsItsItemsAndTheSelectedOnesAreQueued() {
        SQLiteDatabase db = DatabaseManager.getInstance(Robolectric.setupActivity(Activity.class)).getUserDatabase();
        ContentValues row = new ContentValues();
        row.put("device_folder_name", "Camera");
        long folderId = db.insert("device_folders", null, row);
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            row = new ContentValues();
            row.put("media_item_file_name", name);
            row.put("media_item_local_file_path", "/sdcard/DCIM/" + name);
            long mediaId = db.insert("media_items", null, row);
            row = new ContentValues();
            row.put("device_folder_item_device_folder_id", folderId);
            row.put("device_folder_item_media_item_id", mediaId);
            db.insert("device_folder_items", null, row);
        }
        TabletPickerActivity a = start(true, null);
        ViewGroup root = (ViewGroup) a.getCurrentFragment().getView();
        ListView folders = (ListView) root.getChildAt(0);
        folders.performItemClick(folders, 0, 0);

        PickerFolderFragment list = (PickerFolderFragment) a.getCurrentFragment().getCurrentFragment();
        assertEquals(folderId, list.getFolderId());
        assertEquals("Camera", list.getFolderName());
        assertEquals(2, list.getItemCount());
        assertTrue(list.isLoaded());
        assertEquals("b.jpg", list.rows.get(1));
        list.selectAllItems();
        assertEquals(2, list.getSelection().ids.size());
        ((ViewGroup) list.getView()).getChildAt(0).performClick();
        assertTrue(UploadQueue.get().getPending().contains(Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFinishesWhenThePickerDeclines() {
        TabletPickerActivity a = start(false, null);
        assertEquals(5, a.getCurrentFragment().getArguments().getInt("mode"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
