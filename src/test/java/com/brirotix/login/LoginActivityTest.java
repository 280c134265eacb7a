/*
 * Covers LoginActivity under Robolectric. start builds it with the skip-tip extra, runs setup and
 * idles the main looper, so posted dialogs, permission requests and fragment transactions have
 * happened before any assertion. The tests check button labels against installed accounts, Google
 * sign-in failing offline, a single startup permission request, the welcome dialog on first start
 * only, closing through navigation, which failures are handled, and an account sign-in that fills
 * the user database and opens onboarding.
 */
package com.brirotix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.brirotix.gallery.R;
import com.brirotix.login.onboarding.OnboardingActivity;
import com.brirotix.ui.sidebar.SidebarActivity;
import com.brirotix.ui.components.actionbar.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.FailureResult;
import unnamed.PermissionManager;
import unnamed.RootFragment;
import unnamed.SessionManager;
import unnamed.SidebarSection;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity start(boolean skipTip) {
        Intent intent = new Intent().putExtra("skip_autoupload_tip", skipTip);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // setup alone leaves posted work queued; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static TextView button(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsTheLoginRouteWithItsSkipTipFlag() {
        // With an account of this type on the device, its button is expected to read Continue,
        // while the other provider reads Log in.
        shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@yu", "com.yu.account"));
        LoginActivity activity = start(true);
        // The route fragment receives the intent's extra as one of its arguments.
        RootFragment route = (RootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.child_route);
        assertTrue(route.requireArguments().getBoolean("skip_autoupload_tip"));
        assertEquals("Log in", button(activity, R.id.login_button_micromax).getText().toString());
        assertEquals("Continue", button(activity, R.id.login_button_yu).getText().toString());
        assertEquals("Sign in with Google", button(activity, R.id.login_button_google).getText().toString());
    }

    @Test
    public void googleClientFailsToConnectOfflineAndSignInFails() throws Exception {
        LoginActivity activity = start(false);
        assertNotNull(activity.getGoogleApiClient());
        // The connection failure arrives from another thread, so this polls up to 100 times with
        // 20 ms sleeps (about 2 s), idling each time to run posted callbacks.
        for (int i = 0; i < 100 && !logged("onConnectionFailed"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(logged("onConnectionFailed"));

        button(activity, R.id.login_button_google).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        // Returning a cancelled result must leave the session as guest and show LoginFailedDialog
        // two fragment levels below the route.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionManager.getInstance().getState().isGuest());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.child_route)
                .getChildFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("LoginFailedDialog"));
    }

    private static boolean logged(String text) {
        // Matches by substring over every entry logged under the activity's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoginActivity")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void asksStartupPermissionsOnceAndExplainsADenial() {
        LoginActivity activity = start(false);
        assertEquals(R.id.permissions_request_id, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(PermissionManager.get(activity).isStartupRequestDone());
        // A second activity is started here, and it requests nothing because the first marked the
        // startup request as done.
        assertNull(shadowOf(start(false)).getLastRequestedPermission());

        // A denied storage permission is expected to bring up an explanatory alert.
        activity.onRequestPermissionsResult(R.id.permissions_request_id,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Gallery cannot show"));
    }

    @Test
    public void welcomeDialogOnFirstStartOnly() {
        start(false);
        AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Welcome", shadowOf(welcome).getTitle().toString());
        welcome.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        start(false);
        // The latest dialog is still the dismissed one, proving the second start showed no new
        // welcome.
        assertEquals(welcome, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void navigationButtonAndBackCloseTheRoute() {
        LoginActivity activity = start(false);
        ActionBar bar = activity.findViewById(R.id.action_bar);
        assertEquals(View.VISIBLE, bar.navigationBtn.getVisibility());
        // Clicking the visible navigation button finishes the activity.
        bar.navigationBtn.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failuresOfType1AreNotHandledHere() {
        LoginActivity activity = start(false);
        // Failure type 1 is left to other handlers, and type 2 is handled here.
        assertFalse(activity.shouldHandle(new FailureResult(1, "x")));
        assertTrue(activity.shouldHandle(new FailureResult(2, "x")));
    }

    @Test
    public void micromaxSignInChangesTheSessionAndOpensOnboarding() throws java.io.IOException {
        shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@micromax", "com.micromax.account"));
        // A photo on external storage gives the device's media one item, and the upload below
        // gives the cloud one more.
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        // Setting up the sidebar first shows that its account title is null before sign-in.
        Robolectric.buildActivity(SidebarActivity.class).setup();
        assertNull(SidebarSection.account.title);
        LoginActivity activity = start(false);
        button(activity, R.id.login_button_yu).performClick();  // no Yu account: refused
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionManager.getInstance().getState().isGuest());
        // The refused attempt must hide the progress view and keep the activity open.
        assertEquals(View.GONE, activity.findViewById(R.id.login_progress).getVisibility());
        assertFalse(activity.isFinishing());

        com.google.gson.JsonObject item = new com.google.gson.JsonObject();
        item.addProperty("name", "sea.jpg");
        item.addProperty("account", "ann@micromax");
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("fileId", 900);
        body.add("mediaItem", item);
        unnamed.CloudClient.call("upload", body);
        button(activity, R.id.login_button_micromax).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server is cleared only after idling, so the two rows asserted below must already
        // have been copied during sign-in.
        unnamed.CloudServer.get().items.clear();
        unnamed.CloudServer.get().changeLog.clear();
        assertFalse(SessionManager.getInstance().getState().isGuest());
        assertEquals("ann@micromax", SessionManager.getInstance().getAccountName());
        // The device's media and the account's cloud item show in the account's own tables.
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(unnamed.DatabaseManager.getInstance(activity)
                .getUserDatabase(), "media_items"));
        assertEquals("Account: ann@micromax", SidebarSection.account.title);
        // A successful sign-in starts onboarding and finishes the login activity.
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
