/*
 * Robolectric tests for the gallery's sidebar activity. They drive it through intent extras, key
 * and click handlers, local broadcasts, event-bus events and the lifecycle, then check fragments,
 * views, started intents, section counts and analytics log lines. Each test starts activities with
 * launch(), which records the controller in a static list so the @After method can pause, stop and
 * destroy them. idle() drains the main looper after any step that posts work. Session state is
 * written straight into the "session" preferences by session(), and analytics are read back from
 * log entries tagged "Analytics".
 */
package com.brirotix.ui.sidebar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.brirotix.gallery.R;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class SidebarActivityTest {

    /**
     * Application for this test run, used to write preferences, read strings and reach system
     * services.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every event delivered to on() while this test object is registered on the app event bus, in
     * delivery order.
     */
    final List<Object> posted = new ArrayList<>();

    /**
     * Taking Object as the parameter lets this one subscriber receive any event type posted while
     * it is registered, so tests can assert on order and count.
     */
    @Subscribe
    public void on(Object event) {
        posted.add(event);
    }

    /**
     * Runs all tasks queued on the main looper, so fragment transactions, broadcasts and other
     * posted work finish before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Controllers of every activity started in the current test; static so the static launch()
     * helper can add to it.
     */
    static final List<ActivityController<SidebarActivity>> launched = new ArrayList<>();

    /** A test's activities end with it: an activity left alive would still get the next tests' messages. */
    @After
    public void destroyActivities() {
        for (ActivityController<SidebarActivity> c : launched) {
            c.pause().stop().destroy();
        }
        launched.clear();
    }

    /**
     * Builds the activity with the given intent (null for none) and moves it through create, start
     * and resume via setup(). It then registers the controller for teardown and drains the looper,
     * so startup work has run before the activity is returned.
     */
    static SidebarActivity launch(Intent intent) {
        ActivityController<SidebarActivity> c = Robolectric.buildActivity(SidebarActivity.class, intent).setup();
        launched.add(c);
        idle();
        return c.get();
    }

    /**
     * Collects the messages of all log entries tagged "Analytics", in log order; tests check them
     * with contains or frequency.
     */
    static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            events.add(item.msg);
        }
        return events;
    }

    /**
     * Writes the account and its confirmed flag with commit(), which writes synchronously, so the
     * activity sees them on its next read.
     */
    void session(String account, boolean confirmed) {
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("account", account).putBoolean("confirmed", confirmed).commit();
    }

    /**
     * A launch with no intent must broadcast ACTION_LAUNCH_WITH_CLEAR_STATE and start the
     * free-storage refresh service. It must also turn a stored pending dialog into a shown dialog
     * fragment with that tag and clear the stored value.
     */
    @Test
    public void freshLaunchBroadcastsStartsSyncAndShowsPendingDialog() {
        List<String> actions = new ArrayList<>();
        // The listener is registered only around launch(), so the recorded actions come from
        // startup alone.
        LocalBroadcaster.Listener l = (a, e) -> actions.add(a);
        LocalBroadcaster.getInstance().register(l);
        PermissionManager pm = new PermissionManager(app);
        // Stored before launch so startup finds it; afterwards getPendingDialog() returns null and
        // a DialogFragment tagged "upload_limit" exists.
        pm.setPendingDialog("upload_limit");
        SidebarActivity a = launch(null);
        LocalBroadcaster.getInstance().unregister(l);
        assertTrue(actions.contains("ACTION_LAUNCH_WITH_CLEAR_STATE"));
        assertEquals("ACTION_REFRESH_FREE_STORAGE_INFO", shadowOf(a).getNextStartedService().getAction());
        assertNull(pm.getPendingDialog());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("upload_limit") instanceof DialogFragment);
        // The home screen has its own bar with the add and camera buttons; the main bar has no actions over it.
        assertEquals(View.VISIBLE, a.contentFragment.getCurrentFragment().getView().findViewById(R.id.action_add).getVisibility());
        // On the home screen the upload button's view has no parent; in the uploads test it sits
        // in the action bar's actions instead.
        assertNull(a.getUploadButton().getView(a.getLayoutInflater()).getParent());
    }

    /**
     * Each recognised extra is posted as an event and also acted on: the favorite flag is written,
     * the collection chooser gets the ids and the media viewer is started for result.
     */
    @Test
    public void intentExtrasArePostedOnTheEventBusAndActed() {
        android.database.sqlite.SQLiteDatabase db = DatabaseManager.getInstance(app).getUserDatabase();
        // The row for item 42 must exist so the favorite action has something to update; the test
        // later expects media_item_favorite to be 1.
        db.execSQL("INSERT INTO media_items (media_item_id, state) VALUES (42, 10)");
        AppEventBus.get().register(this);
        Intent intent = new Intent().putExtra("ADD_TO_FAVORITE", 42L).putExtra("OPEN_MEDIA_VIEWER", 7L).putExtra("ADD_TO_COLLECTION", 42L);
        SidebarActivity a = launch(intent);
        AppEventBus.get().unregister(this);
        assertEquals(42L, ((AddToFavoriteEvent) posted.get(0)).id);
        assertEquals(7L, ((OpenMediaViewerEvent) posted.get(2)).id);
        // Three extras give three events; the favorite event comes first and the media-viewer
        // event third, carrying id 7 from OPEN_MEDIA_VIEWER.
        assertEquals(3, posted.size());
        // Launching registers the activity itself on the bus.
        assertTrue(AppEventBus.get().isRegistered(a));
        assertEquals(1, android.database.DatabaseUtils.longForQuery(db, "SELECT media_item_favorite FROM media_items WHERE media_item_id = 42", null));
        assertArrayEquals(new long[] {42L}, ((CollectionChooserFragment) a.getSupportFragmentManager()
                .findFragmentByTag(CollectionChooserFragment.TAG)).getArguments().getLongArray("items"));
        assertEquals(7L, shadowOf(a).getNextStartedActivityForResult().intent.getLongExtra("initContainerItemId", 0));
        // A later launch with CLOSE_ACTIVITY closes this one.
        launch(new Intent().putExtra("CLOSE_ACTIVITY", true));
        assertTrue(a.isFinishing());
    }

    /**
     * The sidebar row count tracks drive mode and the low-RAM flag. It is 10 at launch, and 11
     * once drive mode is 1, with the drive row at adapter position 5. Once the device reports low
     * RAM and drive mode returns to 0 it is 9, one fewer than the starting 10.
     */
    @Test
    public void sidebarRowsFollowMusicAndDriveMode() {
        SidebarActivity a = launch(null);
        assertEquals(10, a.sectionCount);
        AppServices.from(a).accountState().setDriveMode(1);
        // The drive-mode change is applied through posted work, so the looper must be drained
        // before sectionCount is read.
        idle();
        assertEquals(11, a.sectionCount);
        assertEquals(SidebarSection.miDrive, a.sidebarListView.getAdapter().getItem(5));
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        AppServices.from(a).accountState().setDriveMode(0);
        idle();
        assertEquals(9, a.sectionCount);
    }

    /**
     * A menu key-up enters navigation mode, opens the sidebar and shows the dim overlay; clicking
     * the action-bar title leaves it and logs GalleryButtonClicked.
     */
    @Test
    public void menuKeyAndTitleClickOpenAndCloseTheSidebar() {
        SidebarActivity a = launch(null);
        a.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(a.isInNavigationMode());
        assertTrue(a.isSidebarOpen());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sidebar_dim).getVisibility());
        a.getActionBarView().sidebarTitle.performClick();
        assertFalse(a.isInNavigationMode());
        assertFalse(a.isSidebarOpen());
        assertTrue(analytics().contains("GalleryButtonClicked"));
    }

    /**
     * Outside navigation mode onSectionSelected leaves the section at all; only after
     * toggleNavigation does a selection take effect. Clicking list position 1 selects photos and
     * leaves navigation mode. Moving from discover to favorites logs both DiscoverEntered and a
     * DiscoverLeft entry.
     */
    @Test
    public void pickingASectionNavigatesAndLogs() {
        SidebarActivity a = launch(null);
        a.onSectionSelected(SidebarSection.photos);
        assertEquals(SidebarSection.all, a.getCurrentSection());
        a.toggleNavigation();
        a.sidebarListView.performItemClick(null, 1, 1);
        assertFalse(a.isInNavigationMode());
        assertEquals(SidebarSection.photos, a.getCurrentSection());
        a.toggleNavigation();
        a.onSectionSelected(SidebarSection.discover);
        a.toggleNavigation();
        a.onSectionSelected(SidebarSection.favorites);
        assertEquals(SidebarSection.favorites, a.getCurrentSection());
        List<String> events = analytics();
        assertTrue(events.contains("GalleryPhotoVideoTabsSwitched"));
        assertTrue(events.contains("GallerySidebarSwitched"));
        assertTrue(events.contains("DiscoverEntered"));
        assertTrue(events.contains("DiscoverLeft:0"));
    }

    /**
     * With the default session the upload button opens the file picker directly. Once an
     * unconfirmed account is stored, openFilePicker shows the sidebar dialog instead. Opening
     * uploads moves the upload button into the action bar's actions.
     */
    @Test
    public void uploadButtonsOpenThePickerOrTheUploads() {
        SidebarActivity a = launch(null);
        a.getUploadButton().getView(a.getLayoutInflater()).performClick();
        assertEquals(com.brirotix.picker.FilePickerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        session("ann@example.com", false);
        a.openFilePicker();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(SidebarDialogFragment.TAG));
        a.getUploadQueueButton().getView(a.getLayoutInflater()).performClick();
        assertTrue(a.contentFragment.isShowing(UploadFragment.class));
        assertSame(a.getUploadButton().getView(a.getLayoutInflater()).getParent(), a.getActionBarView().actions);
    }

    /**
     * The first camera press shows the camera dialog. checkActivities(true) makes starting an
     * intent with no matching activity fail, so the next openCameraOrDialog call, finding no
     * camera app, shows the camera_not_found toast.
     */
    @Test
    public void cameraButtonOpensTheDialogThenTheCameraOrAToast() {
        SidebarActivity a = launch(null);
        a.getCameraButton().getView(a.getLayoutInflater()).performClick();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(CameraDialogFragment.TAG));
        shadowOf(app).checkActivities(true);
        a.openCameraOrDialog();
        assertEquals(app.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(analytics().contains("CameraFromTabAll"));
    }

    /**
     * Two queued uploads show the progress bar, while the counter stays hidden and the camera
     * button shown. After an unconfirmed account is stored and views are invalidated, the counter
     * reads "2" and the camera button is gone. The confirmation layout then shows and the
     * orientation is locked to portrait.
     */
    @Test
    public void uiRefreshShowsQueueBannerAndCameraByState() {
        SidebarActivity a = launch(null);
        UploadQueue.get().addAll(List.of(android.net.Uri.parse("file:///a.jpg"), android.net.Uri.parse("file:///b.jpg")));
        idle();
        assertEquals(View.VISIBLE, a.uploadProgressBar.getVisibility());
        assertEquals(View.GONE, a.getUploadQueueCounter().getVisibility());
        assertEquals(View.VISIBLE, a.cameraButton.getView(a.getLayoutInflater()).getVisibility());
        session("ann@example.com", false);
        a.invalidateViews();
        assertEquals("2", a.getUploadQueueCounter().getText().toString());
        assertEquals(View.VISIBLE, a.getUploadQueueCounter().getVisibility());
        assertEquals(View.GONE, a.cameraButton.getView(a.getLayoutInflater()).getVisibility());
        assertEquals(View.VISIBLE, a.accountConfirmationLayout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Completes both URIs this test added to the queue before the test ends.
        UploadQueue.get().complete(android.net.Uri.parse("file:///a.jpg"));
        UploadQueue.get().complete(android.net.Uri.parse("file:///b.jpg"));
    }

    /**
     * Back presses unwind in order. The first leaves navigation mode but keeps the uploads screen,
     * the second leaves that screen without finishing, and only the third finishes the activity.
     */
    @Test
    public void backClosesTheSidebarThenTheScreenThenTheActivity() {
        SidebarActivity a = launch(null);
        a.toggleNavigation();
        a.openUploads();
        a.onBackPressed();
        assertFalse(a.isInNavigationMode());
        assertTrue(a.contentFragment.isShowing(UploadFragment.class));
        a.onBackPressed();
        assertFalse(a.contentFragment.isShowing(UploadFragment.class));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Messages arrive either through the broadcaster or directly via onMessage. Open videos
     * switches the section and join drive shows a dialog tagged join_mi_drive. Open media view
     * starts the media viewer for result, music switches to the music section, and uploads shows
     * the upload screen.
     */
    @Test
    public void messagesNavigateAndOpenScreens() {
        SidebarActivity a = launch(null);
        LocalBroadcaster.getInstance().sendMessage(R.id.message_open_videos, null);
        idle();
        assertEquals(SidebarSection.videos, a.getCurrentSection());
        Bundle drive = new Bundle();
        drive.putString("name", "Trip");
        drive.putString("owner", "Bo");
        a.onMessage(R.id.message_join_mi_drive, drive);
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("join_mi_drive"));
        a.onMessage(R.id.message_open_media_view, drive);
        assertEquals("com.brirotix.mediaviewer.MediaViewerActivity",
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        a.onMessage(R.id.message_open_music_player, null);
        assertEquals(SidebarSection.music, a.getCurrentSection());
        a.onMessage(R.id.message_open_uploads, null);
        assertTrue(a.contentFragment.isShowing(UploadFragment.class));
    }

    /**
     * The account row's title is rebuilt as "Account: " followed by the stored account name, once
     * the preferences are refreshed and ACTION_ACCOUNT_UPDATED is broadcast.
     */
    @Test
    public void broadcastsUpdateTheAccountRow() {
        SidebarActivity a = launch(null);
        session("Ann", true);
        a.preferences.refresh();
        LocalBroadcaster.getInstance().broadcast("ACTION_ACCOUNT_UPDATED");
        idle();
        assertEquals("Account: Ann", SidebarSection.account.title);
    }

    /**
     * The startup permission request is made once. A second requestStoragePermission issues no new
     * request, the startup step is marked done and the storage permission stays pending. A pause
     * and resume without a grant clears the pending state and leaves an alert dialog showing.
     */
    @Test
    public void startupRequestOnceThenSettingsPromptAfterDenial() {
        SidebarActivity a = launch(null);
        // The welcome dialog comes first; closing it asks for the startup permissions, once.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        Object first = shadowOf(a).getLastRequestedPermission();
        assertEquals(R.id.permissions_request_id, shadowOf(a).getLastRequestedPermission().requestCode);
        a.requestStoragePermission();
        // The same object as before means no second permission request was recorded.
        assertSame(first, shadowOf(a).getLastRequestedPermission());
        assertTrue(PermissionManager.get(a).isStartupRequestDone());
        assertTrue(new StoragePermission(a).isPending());
        a.onPause();
        a.onResume();
        assertFalse(new StoragePermission(a).isPending());
        assertNotNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A change notified on the media content URI makes the activity show the storage change
     * fragment once the looper is drained.
     */
    @Test
    public void mediaStoreChangesShowTheStorageNotice() {
        SidebarActivity a = launch(null);
        a.getContentResolver().notifyChange(MediaContract.Media.CONTENT_URI, null);
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(StorageChangeFragment.TAG));
    }

    /**
     * Gestures are accepted by default. They are refused while a tip shown with the last argument
     * true is on screen, and again while in navigation mode. Dimming keeps the camera button
     * visible.
     */
    @Test
    public void gesturesAndDimGates() {
        SidebarActivity a = launch(null);
        TouchGesture swipe = new TouchGesture(0, 300);
        assertTrue(a.canHandleGesture(swipe));
        a.showTip(null, TipFragment.newInstance("tip"), "tip", true);
        idle();
        assertFalse(a.canHandleGesture(swipe));
        a.dismissTipFragment();
        idle();
        assertTrue(a.canHandleGesture(swipe));
        a.onDimChanged(new DimEvent(true));
        assertTrue(a.isDimmed());
        assertEquals(View.VISIBLE, a.cameraButton.getView(a.getLayoutInflater()).getVisibility());
        a.toggleNavigation();
        assertFalse(a.canHandleGesture(swipe));
    }

    /**
     * findFragment and dismissFragment look fragments up by tag with a null first argument;
     * dismissing a tag that matches nothing must not throw.
     */
    @Test
    public void fragmentHelpersFindAndDismiss() {
        SidebarActivity a = launch(null);
        a.showTip(null, TipFragment.newInstance("tip"), "tip", false);
        idle();
        assertNotNull(a.findFragment(null, "tip"));
        a.dismissFragment(null, "tip");
        assertNull(a.findFragment(null, "tip"));
        a.dismissFragment(null, "none");
    }

    /**
     * Built without launch() so recreate() can be called on this controller, but still added to
     * launched for teardown. Navigation mode survives recreation, and setIntent reads miDriveId.
     * An intent without that extra resets the id to Long.MIN_VALUE.
     */
    @Test
    public void navigationModeAndMiDriveIdSurviveAsState() {
        ActivityController<SidebarActivity> c = Robolectric.buildActivity(SidebarActivity.class).setup();
        launched.add(c);
        c.get().toggleNavigation();
        c.recreate();
        assertTrue(c.get().isInNavigationMode());
        c.get().setIntent(new Intent().putExtra("miDriveId", 5L));
        assertEquals(5L, c.get().miDriveState.miDriveId);
        c.get().setIntent(new Intent().putExtra("other", 1));
        assertEquals(Long.MIN_VALUE, c.get().miDriveState.miDriveId);
    }

    /**
     * APP_RESUMED is logged once for the first resume, not again when the activity is recreated,
     * and once more for a plain pause and resume, giving counts of 1, 1 and 2.
     */
    @Test
    public void resumeIsTrackedUnlessRecreating() {
        ActivityController<SidebarActivity> c = Robolectric.buildActivity(SidebarActivity.class).setup();
        launched.add(c);
        assertEquals(1, java.util.Collections.frequency(analytics(), "APP_RESUMED"));
        c.recreate();
        assertEquals(1, java.util.Collections.frequency(analytics(), "APP_RESUMED"));
        c.pause().resume();
        assertEquals(2, java.util.Collections.frequency(analytics(), "APP_RESUMED"));
    }
}
