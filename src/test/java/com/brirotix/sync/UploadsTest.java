/*
 * Robolectric tests of uploading picked device files. The picker selects the two Camera items set
 * up before each test, and the upload queue holds their Uris. Queued uploads run only when the
 * test hands the started ActionService intents to the service itself. Network changes replace the
 * active network info and broadcast a connectivity change, so the wifi-only and roaming settings
 * decide when the queue drains. Other tests cover the picker returning a result instead of
 * queueing, the tablet panel and the upload settings screen, and the shared cloud server's items
 * are cleared after each test.
 */
package com.brirotix.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CollectionsDialogsTest.insert;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brirotix.gallery.R;
import com.brirotix.picker.FilePickerActivity;
import com.brirotix.sync.tasks.protect.ProtectMediaItemsParams;
import com.brirotix.ui.sidebar.SidebarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;

import unnamed.CloudClient;
import unnamed.CloudServer;
import unnamed.DatabaseManager;
import unnamed.FilePickerResults;
import unnamed.MediaSync;
import unnamed.PickerFolderFragment;
import unnamed.PickerFragment;
import unnamed.TabletUploadsFragment;
import unnamed.UploadPrefs;
import unnamed.UploadQueue;
import unnamed.UploadSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

    /**
     * The Uri of the first file is compared against the picker's results.
     */
    private final Uri u1 = Uri.fromFile(new File("/sdcard/DCIM/Camera/u1.jpg"));
    private long folderId;
    /**
     * These are the row ids of the two media items in insert order; index 0 is u1.jpg.
     */
    private final List<Long> mediaIds = new ArrayList<>();

    /** The device folder Camera with u1.jpg and u2.jpg, as the scanner writes them; an empty queue. */
    @Before
    public void cameraFolder() {
        // The queue comes from a static get and is shared across tests, so entries left by an
        // earlier test are completed until peek returns null.
        for (Uri left; (left = UploadQueue.get().peek()) != null; ) {
            UploadQueue.get().complete(left);
        }
        folderId = insert("device_folders", "device_folder_name", "Camera");
        for (String name : new String[]{"u1.jpg", "u2.jpg"}) {
            // The local ids are 70 and 71, one per file in order; the cloud keys uploads by them,
            // so item 70 is u1.jpg.
            long local = insert("local_items", "local_item_local_id", 70 + mediaIds.size(), "local_item_file_path", "/sdcard/DCIM/Camera/" + name);
            mediaIds.add(insert("media_items", "media_item_file_name", name, "media_item_local_file_path", "/sdcard/DCIM/Camera/" + name,
                    "media_item_local_item_id", local));
            insert("device_folder_items", "device_folder_item_device_folder_id", folderId,
                    "device_folder_item_media_item_id", mediaIds.get(mediaIds.size() - 1));
        }
    }

    /** The cloud stand-in is one for all tests: the uploads made here leave it. */
    @After
    public void clearCloud() {
        CloudServer.get().items.clear();
        CloudServer.get().changeLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Camera folder in the picker, selects all and taps Upload. */
    private FilePickerActivity pickAll(Intent picker, boolean forResult) {
        FilePickerActivity p = Robolectric.buildActivity(FilePickerActivity.class, picker).setup().get();
        if (forResult) {
            shadowOf(p).setCallingActivity(new ComponentName("com.brirotix.gallery", "Caller"));
        }
        ((PickerFragment) p.getCurrentFragment()).openFolder(folderId);
        PickerFolderFragment list = (PickerFolderFragment) p.getCurrentFragment().getCurrentFragment();
        assertTrue(list.getView().isClickable() && list.getView().getBackground() != null);
        list.selectAllItems();
        ((ViewGroup) list.getView()).getChildAt(0).performClick();
        assertTrue(p.isFinishing());
        return p;
    }

    private static void runStartedUploads() {
        // This drains every started service intent but runs only the upload-queue action,
        // synchronously; all other intents are discarded.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ActionService.ACTION_UPLOAD_QUEUE.equals(service.getAction())) {
                Robolectric.buildIntentService(ActionService.class, service).create().get().onHandleIntent(service);
            }
        }
    }

    /** The device's network becomes wifi, mobile or roaming (mobile abroad), and Android tells the app. */
    public static void network(String type) {
        // "wifi" maps to TYPE_WIFI and any other type to TYPE_MOBILE; the roaming flag is set only
        // for "roaming", so "mobile" means mobile without roaming.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        info.setRoaming(type.equals("roaming"));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The looper is idled so the broadcast receivers run before the caller continues.
        idle();
    }

    @Test
    public void pickedFilesAreUploadedBySyncServiceWithProgressAndListedWithTheirState() {
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("account", "ann").commit();
        SidebarActivity s = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        idle();
        s.getUploadButton().getView(s.getLayoutInflater()).performClick();
        pickAll(shadowOf(s).getNextStartedActivity(), false);
        List<Integer> progress = new ArrayList<>();
        // Each queue change records the progress bar value; across the two uploads the test
        // expects exactly 500 and then 0.
        UploadQueue.get().addListener(() -> progress.add(s.uploadProgressBar.getProgress()));
        // Robolectric's network is mobile: with "Upload over Wi-Fi only" the files wait for Wi-Fi.
        runStartedUploads();
        assertEquals(2, UploadQueue.get().size());
        network("wifi");
        runStartedUploads();
        assertEquals(List.of(500, 0), progress);
        assertEquals("u1.jpg", CloudServer.get().items.get(70L).get("name").getAsString());
        assertTrue(CloudServer.get().items.containsKey(71L));

        // Ann's other device uploads under its own local id (here this device's first item id); bob's item is not ann's.
        for (String other : new String[]{"{fileId:" + mediaIds.get(0) + ",mediaItem:{name:d2.jpg,account:ann}}", "{fileId:90,mediaItem:{account:bob}}"}) {
            CloudClient.call("upload", JsonParser.parseString(other).getAsJsonObject());
        }
        // The sync adds exactly one row: three media items in all, the two local ones plus d2.jpg,
        // which has no local path; the other account's upload is not added.
        MediaSync.run(s);
        SQLiteDatabase db = DatabaseManager.getInstance(s).getUserDatabase();
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "media_items"));
        assertEquals("d2.jpg", DatabaseUtils.stringForQuery(db, "SELECT media_item_file_name FROM media_items WHERE media_item_local_file_path IS NULL", null));

        s.openUploads();
        idle();
        // The uploads list is the view of the content fragment's current fragment, and its adapter
        // items are strings that join the name and the state.
        ListView uploads = (ListView) s.contentFragment.getCurrentFragment().getView();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < uploads.getAdapter().getCount(); i++) {
            rows.add(uploads.getAdapter().getItem(i));
        }
        assertTrue(rows.contains("u1.jpg · Uploaded"));
    }

    @Test
    public void startedForAResultThePickerHandsBackTheFilesAndTheirItems() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        Fragment f = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(f, "f").commitNow();
        FilePickerActivity.start(f);
        // start(f) launches the picker for a result from the fragment, and the launch is recorded
        // on the host's shadow; pickAll then sets a calling activity so that the picker returns a
        // result.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ShadowActivity p = shadowOf(pickAll(started.intent, true));
        assertEquals(Activity.RESULT_OK, p.getResultCode());
        List<Uri> files = FilePickerResults.getResult(p.getResultIntent()).getUris();
        // Both picked files come back with u1 among them, the protect params carry both media item
        // ids, and the queue stays empty.
        assertTrue(files.size() == 2 && files.contains(u1));
        ProtectMediaItemsParams params = p.getResultIntent().getParcelableExtra("protectParams");
        assertEquals(2, params.getIds().length);
        assertEquals(0, UploadQueue.get().size());
    }

    /**
     * The test runs with a smallest screen width of 600dp.
     */
    @Config(qualifiers = "sw600dp")
    @Test
    public void onTabletsThePanelPicksIntoTheQueueAndListsIt() {
        SidebarActivity s = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        idle();
        s.openFilePicker();
        idle();
        TabletUploadsFragment panel = s.getTabletUploadsFragment();
        assertTrue(panel.isPanelShown());
        assertNotNull(panel.getView().getBackground());
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        Uri t = Uri.fromFile(new File("/sdcard/t.jpg"));
        // The picker's result is delivered by hand with one device file; handling it queues that
        // Uri, which the panel then lists last as waiting.
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK, FilePickerResults.toIntent(
                new ArrayList<>(List.of(t)), FilePickerActivity.SOURCE_DEVICE));
        idle();
        assertEquals(List.of(t), UploadQueue.get().getPending());
        s.openUploads();
        idle();
        ListView queue = (ListView) panel.getView();
        assertEquals("t.jpg · Waiting", queue.getAdapter().getItem(queue.getCount() - 1));
        // Back closes the panel.
        s.onBackPressed();
        assertFalse(panel.isPanelShown());
    }

    @Test
    public void uploadSettingsShowTheirPrefsAndAChangeComesBackThroughTheNotification() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        DatabaseManager.getInstance(host).signIn("ann");
        UploadSettingsFragment f = new UploadSettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        // For the signed-in account, wifi-only starts on and while-roaming starts off; the click
        // then turns wifi-only off.
        assertTrue(f.wifiOnly.isChecked());
        assertFalse(f.whileRoaming.isChecked());
        f.wifiOnly.performClick();
        // With wifi-only off, roaming still holds the upload because while-roaming is off, while
        // plain mobile lets it through.
        network("roaming");
        UploadQueue.get().upload(host, List.of(u1));
        runStartedUploads();
        assertEquals(1, UploadQueue.get().size());
        network("mobile");
        runStartedUploads();
        assertEquals(0, UploadQueue.get().size());
        // The loaded settings object is kept so the test can show that a change to the prefs
        // replaces it: after idling, the fragment holds a new object with whileRoaming true.
        Object loaded = f.settings;
        f.whileRoaming.performClick();
        assertTrue(UploadPrefs.read(host).whileRoaming);
        idle();
        assertTrue(f.settings != loaded && f.settings.prefs.whileRoaming);
    }
}
