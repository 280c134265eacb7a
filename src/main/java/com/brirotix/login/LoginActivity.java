/*
 * Hosts the login flow. onCreate inflates the layout, reuses or adds the root route fragment in
 * the child_route container, sets orientation by screen size, asks for startup permissions when
 * the app needs storage access, and then builds the Google sign-in client and the action bar. Back
 * presses and action bar updates go through the route fragment; when the fragment does not consume
 * a back press, the activity finishes. A dialog subscription is held in mSubscriptions from
 * onStart and cleared in onStop. Google connection failures are only logged.
 */
package com.brirotix.login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.brirotix.app.App;
import com.brirotix.app.AppActivity;
import com.brirotix.gallery.R;
import com.brirotix.notification.NotificationActivity;

import unnamed.AppNameUtils;
import unnamed.DeviceUtils;
import unnamed.DialogManager;
import unnamed.FailureResult;
import unnamed.Logger;
import unnamed.PermissionManager;
import unnamed.PermissionUtils;
import unnamed.RootFragment;
import unnamed.RouteFragment;
import unnamed.SubscriptionSet;
import unnamed.ViewFinder;
import unnamed.WelcomeDialogType;

public class LoginActivity extends NotificationActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "LoginActivity";

    /**
     * Built in initGoogleSignIn with auto-manage bound to this activity, so the client's
     * connection follows the activity lifecycle and its failures reach onConnectionFailed.
     */
    public GoogleApiClient mGoogleApiClient;

    public PermissionManager mPermissionManager;

    /**
     * Set in onCreate. onBackPressed uses it without a null check, so it must be assigned before
     * any back press is handled.
     */
    public RouteFragment mRouteFragment;
    /**
     * Filled in onStart and emptied in onStop, so each start holds only its own subscription.
     */
    public final SubscriptionSet mSubscriptions = new SubscriptionSet();

    private void setupActionBar() {
        setActionBarView(ViewFinder.find(this, R.id.action_bar));
        getActionBarView().setNavigationBtnClickListener(this::onNavigationClicked);

    }

    private void onNavigationClicked(View view) {
        onBackPressed();
    }

    @Override
    public void updateActionBar() {
        super.updateActionBar();
        // The guard skips binding while no route fragment has been assigned yet.
        if (mRouteFragment != null) mRouteFragment.bindActionBar(getActionBarView());
    }

    @Override
    public boolean shouldHandle(FailureResult failure) {
        // Failures of type 1 are never handled here; every other type falls back to the base
        // decision.
        return failure.getType() != 1 && super.shouldHandle(failure);
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public final void initGoogleSignIn() {
        // The true flag on requestServerAuthCode forces a code that can be exchanged for a refresh
        // token; the client id comes from a string resource.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.google_server_client_id), true)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void requestStartupPermissions() {
        // The done flag is set before the request, so the startup prompt is issued only while the
        // manager reports it as not yet done.
        if (!mPermissionManager.isStartupRequestDone()) {
            mPermissionManager.markStartupRequestDone();
            requestPermissionsWithRationale(
                    App.isLiteMode() ? AppActivity.LITE_PERMISSIONS : AppActivity.FULL_PERMISSIONS,
                    getString(R.string.permission_startup_rationale), true);
        }
    }

    @Override
    public void onBackPressed() {
        // When back is not allowed, the press is dropped before the route fragment sees it.
        if (!isBackAllowed()) {
            return;
        }

        // The route fragment gets the press first; only if it does not consume it does the
        // activity finish.
        if (mRouteFragment.handleBackPressed()) {
            return;
        } else {
            finish();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.error(TAG, "onConnectionFailed: %s", connectionResult.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        mPermissionManager = PermissionManager.get(this);

        // After a recreation the fragment manager restores the existing root, so a new one is
        // created only when none is attached to child_route.
        mRouteFragment = (RootFragment) getSupportFragmentManager().findFragmentById(R.id.child_route);
        if (mRouteFragment == null) {
            // Defaults to false when the launching intent does not carry the extra.
            boolean skipAutoUploadTip = getIntent().getBooleanExtra("skip_autoupload_tip", false);

            mRouteFragment = RootFragment.newInstance(skipAutoUploadTip);
            getSupportFragmentManager().beginTransaction().add(R.id.child_route, mRouteFragment, null).commit();
        }

        // Large screens may rotate freely; all other screens are locked to portrait.
        if (DeviceUtils.isLargeScreen(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (App.requiresStorageAccess())
            requestStartupPermissions();

        // Both run after setContentView, since setupActionBar looks up the action bar view in the
        // inflated layout.
        initGoogleSignIn();
        setupActionBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to the request with permissions_request_id. If storage permission is still
        // missing after the user answers, a dialog pointing to settings is shown, naming the app.
        if (requestCode == R.id.permissions_request_id && !PermissionUtils.hasStoragePermission(this)) {
            // Storage permission was denied: explain that it is required
            PermissionUtils.showSettingsDialog(this, getString(R.string.permission_storage_denied_dialog,
                    AppNameUtils.getAppName(this)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Subscribes to the activity's dialog manager with no welcome dialog type; errors are
        // logged and do not propagate.
        mSubscriptions.add(DialogManager.from(this).subscribe(WelcomeDialogType.NONE,
                ex -> Logger.exception(TAG, "unable to show Welcome dialog", ex)));
    }

    @Override
    public void onStop() {
        super.onStop();
        mSubscriptions.clear();
    }

}
