/*
 * Robolectric tests for the account settings screen, hosted in a SidebarContentFragment attached
 * to the content view of a bare AppActivity with its own ActionBar. signIn() writes the same
 * account values to the "session" preferences and to ProfileServer. open() builds the activity,
 * attaches the account section, drains the looper and stores the controller, content fragment, bar
 * and settings fragment in fields; the view helpers read those fields, so open() must run first.
 * Actions go through click, toggle and press, each of which drains the main looper afterwards.
 * Around each test the IO scheduler is swapped for a trampoline, so IO-scheduled work runs inline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brirotix.accountsettings.items.AccountSettingsSwitchItem;
import com.brirotix.app.AppActivity;
import com.brirotix.gallery.R;
import com.brirotix.picker.FilePickerActivity;
import com.brirotix.sync.ActionService;
import com.brirotix.ui.components.ContentFrame;
import com.brirotix.ui.components.actionbar.ActionBar;
import com.brirotix.ui.sidebar.SidebarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsFragmentTest {
    /**
     * These four fields are set by open() and stay null until it runs.
     */
    private ActivityController<AppActivity> controller;
    private SidebarContentFragment content;
    private ActionBar bar;
    private AccountSettingsFragment f;

    @Before
    public void setUp() {
        // Work subscribed on Schedulers.io() now runs at once on the subscribing thread, so
        // loading and saving done on IO is finished when idle() returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores the default scheduler handlers so other test classes get real schedulers.
        RxJavaPlugins.reset();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps the local session and the server profile in agreement for one fixed account key. A
     * null email or phone is stored as given, which the phone-only test relies on.
     */
    private static void signIn(String email, String phone, String name, boolean premium) {
        app().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("account", "ann")
                .putString("email", email).putString("phone", phone).putString("display_name", name)
                .putBoolean("premium", premium).commit();
        ProfileServer.getInstance().putProfile("ann", new ProfileServer.Profile(email, phone, name, premium));
    }

    /**
     * The transaction that adds the settings fragment is posted, so the looper is drained before
     * getCurrentFragment() is read and cast.
     */
    private void open() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        content = SidebarContentFragment.attach(controller.get().getSupportFragmentManager(), android.R.id.content,
                SettingsNavigator.section(SidebarSection.account, false));
        bar = new ActionBar(controller.get(), null);
        content.attachActionBar(bar);
        idle();
        f = (AccountSettingsFragment) content.getCurrentFragment();
    }

    private void openSignedIn() {
        signIn("ann@example.com", null, "Ann", false);
        open();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The return type is inferred from the caller, so a wrong expected type fails with
     * ClassCastException; requireView() throws if the fragment has no view.
     */
    private <T extends View> T view(int id) {
        return f.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Toggles the switch inside the settings item rather than clicking the item, so the switch's
     * own change handling runs.
     */
    private void toggle(int id) {
        ((AccountSettingsSwitchItem) view(id)).getSwitchView().toggle();
        idle();
    }

    private boolean checked(int id) {
        return ((AccountSettingsSwitchItem) view(id)).getSwitchView().isChecked();
    }

    private ShadowActivity activity() {
        return shadowOf(controller.get());
    }

    /**
     * Makes implicit intents for the action resolvable by registering an activity whose class name
     * is the action string. Its filter carries the action, the default category and, if given, a
     * MIME type. The default category is needed because startActivity treats implicit intents as
     * carrying it, so a filter without it would not match.
     */
    private static void resolvable(String action, String type) throws Exception {
        ComponentName c = new ComponentName("com.android.system", action);
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        pm.addIntentFilterForActivity(c, filter);
    }

    /**
     * Writes a real 8 by 8 PNG to the cache directory under the given name; the bytes are PNG even
     * when the name ends in .jpg, as in the camera and crop steps.
     */
    private static File png(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Looks only in the settings fragment's child fragment manager; the email notice lives in the
     * parent manager and is found through getParentFragmentManager() instead.
     */
    private Fragment dialog(String tag) {
        return f.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The fragment must already hold a shown AlertDialog, or there is no button to click.
     */
    private static void press(Fragment dialog, int button) {
        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * With the signed-in default profile, the header shows email and name and the plan is free.
     * The container's layout flags have the bit of value 2 set, and the header image is fully
     * opaque at the top. The bar title is the display name with one action, and
     * account_settings_shown is logged.
     */
    @Test
    public void fillsHeaderRowsAndPhoneToolbarOnStart() {
        openSignedIn();
        assertEquals("ann@example.com", text(R.id.account_user_email));
        assertEquals("Ann", text(R.id.account_user_name));
        assertEquals("Version 1.0", text(R.id.account_application_version));
        assertEquals("Free plan", text(R.id.account_plan_name));
        ContentFrame.LayoutParams lp = (ContentFrame.LayoutParams) view(R.id.account_settings_container).getLayoutParams();
        assertEquals(2, lp.flags & 2);
        assertEquals(1f, view(R.id.action_bar_background_image).getAlpha(), 0f);
        assertEquals("Ann", bar.getSidebarTitle().toString());
        assertEquals(1, bar.actions.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("account_settings_shown")));
    }

    @Test
    public void sidebarOpensAccountSettings() {
        SidebarActivity sidebar = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        idle();
        sidebar.openAccountSettings();
        idle();
        SidebarContentFragment main = (SidebarContentFragment) sidebar.getSupportFragmentManager().findFragmentByTag(SidebarContentFragment.TAG);
        assertTrue(main.getCurrentFragment() instanceof AccountSettingsFragment);
    }

    /**
     * An account with no email shows its phone number prefixed with "+" in the email line, and a
     * later account update must not raise the email changed dialog.
     */
    @Test
    public void phoneOnlyAccountShowsPlusPhoneAndRaisesNoEmailNotice() {
        signIn(null, "4915112345", "Ann", false);
        open();
        assertEquals("+4915112345", text(R.id.account_user_email));
        LocalBroadcaster.getInstance().broadcast("ACTION_ACCOUNT_UPDATED");
        idle();
        assertNull(f.getParentFragmentManager().findFragmentByTag(EmailChangedDialogFragment.TAG));
    }

    /**
     * The server profile changes under the open screen, and a pause and resume reloads it. The
     * screen then shows the new email, raises the email changed dialog in the parent manager and
     * turns the email change notice setting off.
     */
    @Test
    public void changedEmailIsNoticedOnce() {
        signIn("a@x", null, "Ann", false);
        open();
        ProfileServer.getInstance().putProfile("ann", new ProfileServer.Profile("b@x", null, "Ann", false));
        controller.pause().resume();
        idle();
        assertEquals("b@x", text(R.id.account_user_email));
        assertNotNull(f.getParentFragmentManager().findFragmentByTag(EmailChangedDialogFragment.TAG));
        assertFalse(SettingsRepository.get(app()).isEmailChangeNoticeEnabled());
    }

    /**
     * For a guest on phone, signed-in rows are hidden, guest and general rows shown, backup and
     * wallpaper hidden and no toolbar action added. After a premium account is stored and a login
     * state change is broadcast, the signed-in rows appear and the skip-login and security rows
     * go.
     */
    @Test
    public void rowsForGuestAndSignedInOnPhone() {
        open();
        int[] signedInOnly = {R.id.account_settings_user_info, R.id.account_plan_info, R.id.account_upload_settings,
                R.id.account_logout, R.id.account_suggestions_switch};
        for (int id : signedInOnly) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        int[] shown = {R.id.skip_login_info_section, R.id.square_grid, R.id.refer_friend, R.id.account_security_settings,
                R.id.account_privacy_and_contact_permissions, R.id.account_settings_separator_3, R.id.account_contact_us,
                R.id.account_help, R.id.account_settings_policy_section, R.id.powered_section, R.id.account_license_info,
                R.id.account_license_key, R.id.account_notification_settings, R.id.account_camera_shortcut_switch};
        for (int id : shown) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(View.GONE, view(R.id.account_backup_settings).getVisibility());
        assertEquals(View.GONE, view(R.id.account_wallpaper_settings).getVisibility());
        assertEquals(0, bar.actions.getChildCount());

        signIn("ann@example.com", null, "Ann", true);
        LocalBroadcaster.getInstance().broadcast(SessionManager.ACTION_LOGIN_STATE_CHANGED);
        idle();
        for (int id : signedInOnly) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(View.GONE, view(R.id.skip_login_info_section).getVisibility());
        assertEquals(View.GONE, view(R.id.account_security_settings).getVisibility());
    }

    /**
     * The sw600dp qualifier gives the tablet layout. It hides the profile, plan, upload, logout,
     * grid, invite, security and suggestions rows along with the header image and overlay, and
     * uses the plain section title.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void rowsAndToolbarOnTablet() {
        open();
        int[] gone = {R.id.account_settings_user_info, R.id.account_plan_info, R.id.account_upload_settings,
                R.id.account_logout, R.id.square_grid, R.id.refer_friend, R.id.account_security_settings,
                R.id.account_suggestions_switch, R.id.action_bar_background_image, R.id.action_bar_background_overlay};
        for (int id : gone) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, view(R.id.account_privacy_and_contact_permissions).getVisibility());
        assertEquals("Account", bar.getSidebarTitle().toString());
    }

    /**
     * Each of the three actions reloads the name while resumed; after pause() an update broadcast
     * leaves the third name on screen.
     */
    @Test
    public void refreshesOnTheThreeBroadcastsOnlyWhileResumed() {
        openSignedIn();
        String[] names = {"Bea", "Cid", "Dan"};
        String[] actions = {"ACTION_USERPIC_UPDATED", "ACTION_ACCOUNT_UPDATED", "ACTION_STORAGE_INFO_UPDATED"};
        for (int i = 0; i < 3; i++) {
            app().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("display_name", names[i]).commit();
            LocalBroadcaster.getInstance().broadcast(actions[i]);
            idle();
            assertEquals(names[i], text(R.id.account_user_name));
        }
        controller.pause();
        app().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("display_name", "Eve").commit();
        LocalBroadcaster.getInstance().broadcast("ACTION_ACCOUNT_UPDATED");
        idle();
        assertEquals("Dan", text(R.id.account_user_name));
    }

    /**
     * The line reads "license_key: " followed by the stored key, or "unlicensed" when none is
     * stored, and is reloaded on ACTION_ACCOUNT_UPDATED.
     */
    @Test
    public void licenseKeyLine() {
        open();
        assertEquals("license_key: unlicensed", text(R.id.account_license_key));
        app().getSharedPreferences(KeyValueStore.PREFERENCES, Context.MODE_PRIVATE).edit().putString("license_key", "ABC").commit();
        LocalBroadcaster.getInstance().broadcast("ACTION_ACCOUNT_UPDATED");
        idle();
        assertEquals("license_key: ABC", text(R.id.account_license_key));
    }

    /**
     * Tips start on. Turning them off saves at once, while turning them on shows a dialog whose
     * positive button saves and requests POST_NOTIFICATIONS. Cancelling that dialog instead leaves
     * the switch off.
     */
    @Test
    public void tipsSwitchWithItsDialogAndPermission() {
        open();
        assertTrue(checked(R.id.account_tips));
        toggle(R.id.account_tips);
        assertFalse(SettingsRepository.get(app()).areTipsEnabled());
        toggle(R.id.account_tips);
        press(dialog("TIP_DIALOG_TAG"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(SettingsRepository.get(app()).areTipsEnabled());
        assertEquals("android.permission.POST_NOTIFICATIONS", activity().getLastRequestedPermission().requestedPermissions[0]);
        toggle(R.id.account_tips);
        toggle(R.id.account_tips);
        ((DialogFragment) dialog("TIP_DIALOG_TAG")).getDialog().cancel();
        idle();
        assertFalse(checked(R.id.account_tips));
    }

    /**
     * Each switch writes its own store: suggestions to sync settings, the grid to a bit in the
     * user settings flags, and onboarding to the permission manager. Once the logout row has been
     * tapped, a further grid toggle leaves both the switch and the stored bit as they were.
     */
    @Test
    public void settingSwitchesStoreAndLogoutDialogGuardsThem() {
        openSignedIn();
        toggle(R.id.account_suggestions_switch);
        assertTrue(new SyncSettings(controller.get()).isSuggestionsDisabled());
        toggle(R.id.square_grid);
        assertTrue(BitFlags.isSet(UserStore.from(app()).getUserSettings().getValue().getFlags(), 26, false));
        toggle(R.id.onboarding_switch);
        assertFalse(PermissionManager.get(app()).isOnboardingEnabled());

        click(R.id.account_logout);
        toggle(R.id.square_grid);
        assertTrue(checked(R.id.square_grid));
        assertTrue(BitFlags.isSet(UserStore.from(app()).getUserSettings().getValue().getFlags(), 26, false));
    }

    /**
     * Without overlay permission the switch stays off and the overlay settings screen is started
     * for result. Once drawing over other apps is allowed and RESULT_OK arrives, the switch and
     * the stored setting turn on.
     */
    @Test
    public void cameraShortcutAsksForOverlayAndTakesTheResult() {
        open();
        toggle(R.id.account_camera_shortcut_switch);
        assertFalse(checked(R.id.account_camera_shortcut_switch));
        assertFalse(CameraShortcutSettings.getInstance().isEnabled());
        ShadowActivity.IntentForResult asked = activity().getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        activity().receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(checked(R.id.account_camera_shortcut_switch));
        assertTrue(CameraShortcutSettings.getInstance().isEnabled());
    }

    /**
     * The plan and upload rows open their own fragments. The next four rows open screens whose
     * root view is a TextView starting with the expected title, the last being an
     * UnavailableScreenFragment. handleNavigationClick returns to the settings before each row,
     * and the toolbar's first action opens the edit account screen.
     */
    @Test
    public void opensEachSubScreen() {
        openSignedIn();
        click(R.id.account_plan_info);
        assertTrue(content.getCurrentFragment() instanceof PlanInfoFragment);
        content.handleNavigationClick();
        idle();
        click(R.id.account_upload_settings);
        assertTrue(content.getCurrentFragment() instanceof UploadSettingsFragment);
        int[] rows = {R.id.refer_friend, R.id.account_security_settings,
                R.id.account_privacy_and_contact_permissions, R.id.account_backup_settings};
        String[] titles = {"Invite a friend", "Security", "Privacy and contact permissions", "Backup"};
        for (int i = 0; i < rows.length; i++) {
            content.handleNavigationClick();
            idle();
            click(rows[i]);
            assertTrue(((TextView) content.getCurrentFragment().requireView()).getText().toString().startsWith(titles[i]));
        }
        assertTrue(content.getCurrentFragment() instanceof UnavailableScreenFragment);
        content.handleNavigationClick();
        idle();
        bar.actions.getChildAt(0).performClick();
        idle();
        assertTrue(((TextView) content.getCurrentFragment().requireView()).getText().toString().startsWith("Edit account"));
    }

    /**
     * Notification settings is made resolvable first so the row can start it, and its intent names
     * this app's package. Wallpaper goes through a chooser, and each link row opens its web
     * address as intent data. Contact us carries the support mail address as the scheme-specific
     * part.
     */
    @Test
    public void systemSettingsAndLinkRows() throws Exception {
        resolvable(Settings.ACTION_APP_NOTIFICATION_SETTINGS, null);
        open();
        click(R.id.account_notification_settings);
        Intent notification = activity().getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        assertEquals(app().getPackageName(), notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        click(R.id.account_wallpaper_settings);
        assertEquals(Intent.ACTION_CHOOSER, activity().getNextStartedActivity().getAction());
        int[] links = {R.id.powered_section, R.id.account_terms_conditions, R.id.account_privacy_policy,
                R.id.account_license_info, R.id.account_help};
        String[] urls = {"https://www.brirotix.com", "https://www.brirotix.com/terms", "https://www.brirotix.com/privacy",
                "https://www.brirotix.com/license", "https://help.brirotix.com/gallery"};
        for (int i = 0; i < links.length; i++) {
            click(links[i]);
            assertEquals(Uri.parse(urls[i]), activity().getNextStartedActivity().getData());
        }
        click(R.id.account_contact_us);
        assertEquals("support@brirotix.com", activity().getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    /**
     * The row starts ActionService with ACTION_COLLECT_SUPPORT_BUNDLE, and the test runs that
     * command itself. It expects a chooser wrapping a send intent whose stream is a content URI
     * for a bundle file with data in it.
     */
    @Test
    public void bugReportSendsTheSupportBundle() throws Exception {
        open();
        click(R.id.account_bug_report);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_COLLECT_SUPPORT_BUNDLE", start.getAction());
        ActionService service = Robolectric.buildService(ActionService.class, start).create().startCommand(0, 1).get();
        Intent chooser = null;
        // Polls at most 100 times, 50 ms apart, about 5 s in all, waiting for the service to start
        // the chooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            chooser = shadowOf(service).getNextStartedActivity();
        }
        // The chooser carries the real send intent in EXTRA_INTENT; the bundle URI's last segment
        // names the file that SupportBundles.getFile reads.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri bundle = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.brirotix.gallery/support-bundles/" + bundle.getLastPathSegment(), bundle.toString());
        assertTrue(SupportBundles.getFile(app(), bundle.getLastPathSegment()).length() > 0);
    }

    /**
     * Log in opens the login activity, and while a login is in progress the button shows progress.
     * A refused code hides it and shows LoginFailedDialog, while an issued code signs in and shows
     * the account rows. Confirming logout clears the active user id to Long.MIN_VALUE and brings
     * back the guest rows with no toolbar actions.
     */
    @Test
    public void logInShowsProgressThenRowsAndLogOutTheGuestRows() {
        open();
        click(R.id.log_in_button_layout);
        assertEquals("com.brirotix.login.LoginActivity", activity().getNextStartedActivity().getComponent().getClassName());
        SettingsRepository.get(app()).setLoginInProgress(true);
        LocalBroadcaster.getInstance().broadcast(LoginFlow.ACTION_LOGIN_STARTED);
        idle();
        assertEquals(View.VISIBLE, view(R.id.log_in_button_progress).getVisibility());
        LoginFlow.signIn(LoginFlow.PROVIDER_MICROMAX, "refused");
        idle();
        assertEquals(View.GONE, view(R.id.log_in_button_progress).getVisibility());
        assertNotNull(dialog("LoginFailedDialog"));
        LoginFlow.signIn(LoginFlow.PROVIDER_MICROMAX, AccountServer.getInstance().issueCode("ann"));
        idle();
        assertEquals(View.VISIBLE, view(R.id.account_settings_user_info).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.account_logout).getVisibility());

        click(R.id.account_logout);
        press(dialog(LogoutDialogFragment.TAG), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Long.MIN_VALUE, DatabaseManager.getInstance(app()).getActiveUserId());
        assertEquals(View.GONE, view(R.id.account_logout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.skip_login_info_section).getVisibility());
        assertEquals(0, bar.actions.getChildCount());
    }

    /**
     * Opens the avatar menu and clicks the item at the index; the tests use 0 for the picker, 1
     * for the camera and 2 for removal.
     */
    private void chooseAvatarOption(int item) {
        click(R.id.account_edit_avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * No camera or crop activity is registered here, so a picked image goes up unchanged. An empty
     * pick shows a read-failure toast. A second choice from the latest dialog with one PNG uploads
     * it, fills the header image and leaves no progress dialog.
     */
    @Test
    public void avatarChosenWithoutCropperGoesUpAsIsAndShows() throws Exception {
        openSignedIn();
        ProfileServer.getInstance().removeAvatar("ann");
        chooseAvatarOption(0);
        ShadowActivity.IntentForResult picker = activity().getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        activity().receiveResult(picker.intent, Activity.RESULT_OK, FilePickerResults.toIntent(new ArrayList<>(), 0));
        idle();
        assertEquals("The picture could not be read", ShadowToast.getTextOfLatestToast());

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        activity().receiveResult(activity().getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                FilePickerResults.toIntent(new ArrayList<>(Arrays.asList(Uri.fromFile(png("pick.png")))), 0));
        idle();
        assertNotNull(ProfileServer.getInstance().getAvatar("ann"));
        assertNotNull(((ImageView) view(R.id.action_bar_background_image)).getDrawable());
        assertNull(dialog(AvatarDialogs.PROGRESS_TAG));
    }

    /**
     * Camera and crop are made resolvable and are started with request codes 1 and 2, and the test
     * writes the file each result expects before sending it. A cancelled crop deletes the camera
     * file and uploads nothing, while an accepted crop uploads. Confirmed removal clears the
     * server and session avatar. The last round writes no files before either result and ends in
     * the upload failure toast.
     */
    @Test
    public void avatarTakeCropRemoveCancelAndFailure() throws Exception {
        resolvable(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
        resolvable("com.android.camera.action.CROP", "image/*");
        signIn("ann@example.com", null, "Ann", false);
        ProfileServer.getInstance().removeAvatar("ann");
        open();
        chooseAvatarOption(1);
        ShadowActivity.IntentForResult camera = activity().getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        png("avatar_camera.jpg");
        activity().receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        ShadowActivity.IntentForResult crop = activity().getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        activity().receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(new File(app().getCacheDir(), "avatar_camera.jpg").exists());
        assertNull(ProfileServer.getInstance().getAvatar("ann"));

        chooseAvatarOption(1);
        activity().receiveResult(activity().getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        crop = activity().getNextStartedActivityForResult();
        png("avatar_crop.jpg");
        activity().receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
        assertNotNull(ProfileServer.getInstance().getAvatar("ann"));

        chooseAvatarOption(2);
        press(dialog(AvatarDialogs.REMOVE_TAG), AlertDialog.BUTTON_POSITIVE);
        assertNull(ProfileServer.getInstance().getAvatar("ann"));
        assertNull(SessionManager.getInstance().getAvatarInfo().getBitmap());

        chooseAvatarOption(1);
        activity().receiveResult(activity().getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        activity().receiveResult(activity().getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("The photo could not be uploaded", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scrolling half the skip-login header height, then pausing and resuming, leaves the header
     * image at about half opacity, within 0.05. For example, a 200 px range scrolled to 100 gives
     * 0.5, against 1 at the top.
     */
    @Test
    public void headerFadesOnScroll() {
        open();
        int range = f.getResources().getDimensionPixelOffset(R.dimen.account_settings_skip_login_info_height);
        ((ScrollView) view(R.id.account_settings_scrollable_panel)).scrollTo(0, range / 2);
        controller.pause().resume();
        idle();
        assertEquals(0.5f, view(R.id.action_bar_background_image).getAlpha(), 0.05f);
    }

    /**
     * With the scroll-to-camera flag set before opening, the layout pass of the scroll panel
     * consumes it, so the flag reads false afterwards.
     */
    @Test
    public void scrollsToCameraRowWhenPending() {
        SettingsRepository.get(app()).setScrollToCameraShortcutPending(true);
        open();
        view(R.id.account_settings_scrollable_panel).requestLayout();
        idle();
        assertFalse(SettingsRepository.get(app()).isScrollToCameraShortcutPending());
    }
}
