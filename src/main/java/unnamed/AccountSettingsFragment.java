/*
 * Account settings screen: binds the views of account_settings_master, shows or hides each
 * optional row by guest status, phone or tablet, build flags and license flags, and routes row
 * taps to other screens, system settings, a service or URLs. The lifecycle drives it:
 * onActivityCreated builds the helpers, onViewCreated binds views and click handlers, onStart
 * attaches the photo controller, login listener, result delegate and account-state subscription,
 * onStop undoes these, and onResume re-binds the switches from stored settings. Each account-state
 * emission is posted to the main thread, rebuilds the visibility rules, adjusts the container
 * layout, reapplies visibility and refreshes the user header. Avatar editing loops between
 * PhotoSyncController, the callback classes and activity results with request codes 1 (camera), 2
 * (crop) and 10009 (picker). Five switch listeners write settings, and all but the camera one undo
 * a toggle while a logout dialog is present.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.accountsettings.items.AccountSettingsItem;
import com.brirotix.accountsettings.items.AccountSettingsOpenScreenItem;
import com.brirotix.accountsettings.items.AccountSettingsSwitchItem;
import com.brirotix.accountsettings.items.info.AccountSettingsUserInfoView;
import com.brirotix.accountsettings.items.plan.AccountSettingsPlanInfo;
import com.brirotix.app.App;
import com.brirotix.gallery.R;
import com.brirotix.picker.FilePickerActivity;
import com.brirotix.sync.ActionService;
import com.brirotix.ui.components.ContentFrame;
import com.brirotix.ui.components.Switch;
import com.brirotix.util.text.Text;

@SuppressWarnings("SyntheticAccessor")
public final class AccountSettingsFragment extends BaseFragment
                                     implements DialogHost.Listener {

    /**
     * Drives the avatar flow. It gets pictureCallbacks in onStart, is told to stop in onStop, and
     * its state is carried across recreation through the saved-instance Bundle.
     */
    private final PhotoSyncController photoSyncController = PhotoSyncModule.getController();
    /**
     * Read by refreshUserInfo to decide whether the email-changed notice may still be shown.
     */
    private final SettingsRepository settingsRepository = SettingsRepository.get(AppContext.get());
    private final SessionManager sessionManager = SessionManager.getInstance();
    private final LicenseManager licenseManager = LicenseManager.getInstance();

    /**
     * Sheet of avatar choices; its error state is refreshed by the controller through
     * AvatarCallbacks.updatePicker.
     */
    private final AvatarPicker avatarPicker = new AvatarPicker(this);
    private final ProfileImageCallbacks avatarListener = new ProfileImageCallbacks();
    private final AvatarCallbacks pictureCallbacks = new AvatarCallbacks();
    /**
     * Action-bar edit button; setupToolbar adds it only on phones for non-guest sessions, and a
     * tap opens the edit-account screen.
     */
    private final ActionButtons editButton = new ActionButtons(
            R.layout.action_edit,
            this::onActionButtonClick
    );
    /**
     * Results reach handleActivityResult through this delegate only between start() in onStart and
     * stop() in onStop.
     */
    private final ActivityResultDelegate activityResultDelegate = new ActivityResultDelegate(this::handleActivityResult);

    /**
     * Holds the account-state subscription made in onStart; clear() in onStop drops it, so no
     * state is delivered while stopped.
     */
    private final SubscriptionSet subscriptions = new SubscriptionSet();

    private ScrollView scrollablePanel;
    private AccountSettingsOpenScreenItem bugReportItem;
    private AccountSettingsItem logoutItem;
    private AccountSettingsUserInfoView userInfoView;
    private AccountSettingsPlanInfo planInfo;
    private ImageView actionBarBackgroundImage;
    private ImageView actionBarBackgroundOverlay;
    private View accountSettingsContainer;
    /**
     * Built in onActivityCreated together with permissionHelper and accountState; the switch binds
     * in onResume and the visibility rules read them, so they must not be used before that.
     */
    private SyncSettings syncSettings;
    private SettingsRepository settingsManager;

    private PermissionHelper permissionHelper;

    private View logInButtonLayout;
    private View policySection;
    private View termsConditionsView;
    private View poweredSection;
    private View privacyPolicyView;
    private View licenseInfoView;
    private TextView licenseKeyText;

    private AccountState accountState;
    private AccountSettingsOpenScreenItem uploadSettingsItem;
    private AccountSettingsOpenScreenItem wallpaperSettingsItem;
    private AccountSettingsOpenScreenItem referFriendItem;
    private AccountSettingsSwitchItem accountTipsSwitch;
    private AccountSettingsSwitchItem squareGridSwitch;
    private AccountSettingsSwitchItem onboardingSwitch;
    private AccountSettingsSwitchItem suggestionsSwitch;
    private AccountSettingsOpenScreenItem backupSettingsItem;
    private AccountSettingsOpenScreenItem securitySettingsItem;
    private AccountSettingsSwitchItem cameraShortcutSwitch;
    private AccountSettingsOpenScreenItem notificationSettingsItem;
    private AccountSettingsOpenScreenItem helpItem;
    private AccountSettingsOpenScreenItem contactUsItem;
    private AccountSettingsOpenScreenItem privacyPermissionsItem;
    private View logInButtonProgress;
    private View skipLoginInfoSection;
    /**
     * Scroll ranges for the header fade, in pixels, loaded from dimension resources by
     * updateVisibility; updateScrollAlpha uses skipLoginInfoHeight for guests and userInfoHeight
     * otherwise. Both stay 0 until updateVisibility has run.
     */
    private int userInfoHeight;
    private int skipLoginInfoHeight;
    private TextView appVersionText;
    private View separatorOne;
    private View separatorTwo;
    private View separatorThree;

    /**
     * Computed in updateVisibility and applied to the action bar by setupToolbar.
     */
    private CharSequence sideBarTitle;
    private BackupSwitchListener backupSwitchListener = new BackupSwitchListener();
    private SuggestionsSwitchListener suggestionsSwitchListener = new SuggestionsSwitchListener();
    private CameraShortcutSwitchListener cameraSwitchListener = new CameraShortcutSwitchListener();
    private SquareGridSwitchListener squareGridSwitchListener = new SquareGridSwitchListener();
    private OnboardingSwitchListener onboardingSwitchListener = new OnboardingSwitchListener();
    /**
     * Replaced with a fresh instance whenever the account may have changed, because the guest flag
     * is read only once, in its constructor.
     */
    private VisibilityState visibilityState = new DefaultVisibilityState();

    /**
     * Handles the tips switch (accountTipsSwitch) together with a permission check.
     * listenerEnabled is the one-shot flag that the dialog callbacks use to choose between asking
     * for the permission and enabling directly.
     */
    private class BackupSwitchListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Stays true until the tip dialog is answered positively or negatively once; while it is
         * true, a positive answer requests the permission instead of enabling.
         */
        private boolean listenerEnabled = true;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Tracking runs before the logout check, so toggles that get undone are still counted.
            SettingsAnalytics.trackSettingChanged();
            Switch switchView = accountTipsSwitch.getSwitchView();
            // While a logout dialog is present the toggle is undone and nothing is written; the
            // same guard opens the suggestions, square-grid and onboarding handlers.
            if (hasLogoutDialog()) {
                switchView.setCheckedSilently(!isChecked);
                return;
            }
            // Turning the switch off disables the helper at once. Turning it on enables directly
            // only if the permission is already held; otherwise the tip dialog is shown, and the
            // answer comes back in onDialogPositive, onDialogNegative or onDialogCancelled.
            if (!switchView.isChecked()) {
                permissionHelper.disable();
            } else {
                if (!permissionHelper.hasPermission(getActivity())) {
                    TipDialog.builder()
                       .build()
                       .show(getChildFragmentManager(), "TIP_DIALOG_TAG");
                } else {
                    permissionHelper.enable();
                }
            }
        }

        /**
         * Called from onResume, so the switch is recomputed from the permission state and the tips
         * preference each time the screen comes back.
         */
        public void bind() {
            boolean havePermission = permissionHelper.hasPermission(getActivity());
            Boolean tipsEnabled = getAppPreferences().areTipsEnabled();
            Switch switchView = accountTipsSwitch.getSwitchView();
            switchView.setOnCheckedChangeListener(backupSwitchListener);
            switchView.setCheckedSilently(!havePermission && tipsEnabled);
            switchView.setOnCheckedChangeListener(backupSwitchListener);
        }
    }

    /**
     * The stored value is the inverse of the switch: checked means suggestions are not disabled.
     */
    private class SuggestionsSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingsAnalytics.trackSettingChanged();
            Switch switchView = suggestionsSwitch.getSwitchView();
            if (hasLogoutDialog()) {
                switchView.setCheckedSilently(!isChecked);
                return;
            }
            // Only turning it off is reported as an event. Example: unchecking tracks the event
            // and stores disabled = true; checking stores false and tracks nothing.
            if (!isChecked) {
                EventTracker.trackSuggestionsDisabled();
            }
            syncSettings.setSuggestionsDisabled(!isChecked);
        }

        /**
         * Called from onResume; copies the stored value, inverted, into the switch and attaches
         * this handler.
         */
        public void bind() {
            Switch switchView = suggestionsSwitch.getSwitchView();
            switchView.setCheckedSilently(!syncSettings.isSuggestionsDisabled());
            switchView.setOnCheckedChangeListener(suggestionsSwitchListener);
        }
    }

    /**
     * The square-grid option is one entry of the user-settings flag set, addressed by the constant
     * 26L; set writes it and isSet reads it with false as the third argument.
     */
    private class SquareGridSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingsAnalytics.trackSettingChanged();
            Switch switchView = squareGridSwitch.getSwitchView();
            if (hasLogoutDialog()) {
                switchView.setCheckedSilently(!isChecked);
                return;
            }
            // Writes straight into the flags object that the user store's current settings value
            // returns.
            BitFlags.set(UserStore.from(getContext()).getUserSettings().getValue().getFlags(),
                    26L,
                    isChecked
            );
        }

        public void bind() {
            Switch switchView = squareGridSwitch.getSwitchView();
            switchView.setCheckedSilently(BitFlags.isSet(UserStore.from(getContext()).getUserSettings().getValue().getFlags(), 26L, false));
            switchView.setOnCheckedChangeListener(squareGridSwitchListener);
        }
    }

    /**
     * Mirrors PermissionManager's onboarding flag one to one, with no inversion.
     */
    private class OnboardingSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingsAnalytics.trackSettingChanged();
            Switch switchView = onboardingSwitch.getSwitchView();
            if (hasLogoutDialog()) {
                switchView.setCheckedSilently(!isChecked);
                return;
            }
            // Each accepted toggle goes to PermissionManager at once.
            PermissionManager.get(getContext()).setOnboardingEnabled(isChecked);
        }

        public void bind() {
            Switch switchView = onboardingSwitch.getSwitchView();
            switchView.setCheckedSilently(PermissionManager.get(getContext()).isOnboardingEnabled());
            switchView.setOnCheckedChangeListener(onboardingSwitchListener);
        }
    }

    /**
     * Has no logout-dialog guard. After each toggle the switch is set to the value actually
     * stored, so it can be on only if the permission request reports success.
     */
    private class CameraShortcutSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingsAnalytics.trackCameraShortcutChanged(isChecked);
            Context context = getContext();
            // Without a context the toggle is ignored: tracking has already run, but neither the
            // setting nor the switch is corrected.
            if (context == null) {
                return;
            }
            // The && short-circuits, so turning it off never calls request. Example: the user
            // turns it on and request returns false, so the setting and the switch both end up
            // off; the REQUEST_OVERLAY or REQUEST_NOTIFICATIONS result in onActivityResult can
            // turn them on later.
            boolean newValue = isChecked && CameraShortcutPermissions.request(context, getFragmentManager());
            CameraShortcutSettings.getInstance().setEnabled(newValue);
            cameraShortcutSwitch.getSwitchView().setCheckedSilently(newValue);
        }

        /**
         * Called from onResume; passes this, which is the same object as the cameraSwitchListener
         * field.
         */
        public void bind() {
            boolean value = CameraShortcutSettings.getInstance().isEnabled();
            Switch switchView = cameraShortcutSwitch.getSwitchView();
            switchView.setCheckedSilently(value);
            switchView.setOnCheckedChangeListener(this);
        }
    }

    /**
     * One rule per optional row; each method returns a View visibility constant that
     * updateVisibility passes to setVisibility.
     */
    private interface VisibilityState {

        int suggestionsVisible();

        int separatorThreeVisible();

        int userInfoVisible();

        int contactUsVisible();

        int logoutVisible();

        int helpVisible();

        int planInfoVisible();

        int backupVisible();

        int skipLoginVisible();

        int privacyPermissionsVisible();

        int referFriendVisible();

        int licenseInfoVisible();

        int squareGridVisible();

        int notificationVisible();

        int cameraShortcutVisible();

        int securityVisible();

        int uploadVisible();

        int wallpaperVisible();

        int licenseKeyVisible();

        int poweredVisible();

        int policyVisible();
    }

    /**
     * Combines the cached guest flag, phone or tablet, build flags, feature toggles and
     * licenseManager flags; every method returns View.VISIBLE or View.GONE.
     */
    private class DefaultVisibilityState implements VisibilityState {

        /**
         * Captured at construction and never re-read, which is why loginListener and
         * onAccountStateChanged build a new instance.
         */
        private boolean freeAccount;

        DefaultVisibilityState() {
            freeAccount = SessionManager.getInstance().getState().isGuest();
        }

        @Override
        public int cameraShortcutVisible() {
            // Shown unconditionally by these rules.
            return View.VISIBLE;
        }

        @Override
        public int backupVisible() {
            // Passes false, so these rules always hide the backup row.
            return toVisibility(false);
        }

        @Override
        public int referFriendVisible() {
            return toVisibility(isReferFriendEnabled());
        }

        @Override
        public int squareGridVisible() {
            return toVisibility(isPhone());
        }

        @Override
        public int suggestionsVisible() {
            // Example: a signed-in session on a phone gives VISIBLE; a guest session, or any
            // tablet, gives GONE.
            return toVisibility(!freeAccount && isPhone());
        }

        @Override
        public int uploadVisible() {
            return toVisibility(!freeAccount);
        }

        @Override
        public int wallpaperVisible() {
            return WallpaperSettings.isSupported(getContext()) ? View.VISIBLE : View.GONE;
        }

        @Override
        public int securityVisible() {
            boolean premium = SessionManager.getInstance().getState().isPremium();
            // Premium status is read fresh on each call, unlike freeAccount. Example: cloud
            // accounts supported, a phone and no premium give VISIBLE; premium gives GONE.
            return toVisibility(App.isCloudAccountSupported() && isPhone() && !premium);
        }

        @Override
        public int logoutVisible() {
            return toVisibility(!freeAccount);
        }

        @Override
        public int poweredVisible() {
            return toVisibility(licenseManager.isPoweredByEnabled());
        }

        @Override
        public int separatorThreeVisible() {
            // Uses the same three checks as the refer-friend, privacy-permissions and contact-us
            // rows, so the separator is shown whenever any of them is. Example: on a tablet with
            // the privacy section off and contact-us on, it stays VISIBLE.
            return toVisibility(isReferFriendEnabled()
                    || isPrivacySectionEnabled()
                    || licenseManager.isContactUsEnabled());
        }

        @Override
        public int helpVisible() {
            return toVisibility(licenseManager.isHelpEnabled());
        }

        @Override
        public int privacyPermissionsVisible() {
            return toVisibility(isPrivacySectionEnabled());
        }

        @Override
        public int planInfoVisible() {
            return toVisibility(!freeAccount);
        }

        @Override
        public int contactUsVisible() {
            return toVisibility(licenseManager.isContactUsEnabled());
        }

        @Override
        public int notificationVisible() {
            // Always VISIBLE.
            return toVisibility(true);
        }

        @Override
        public int skipLoginVisible() {
            // Dereferences accountState, which is assigned in onActivityCreated; only a guest
            // session with account state 1 shows the skip-login section.
            return toVisibility(freeAccount && accountState.getState() == 1);
        }

        @Override
        public int userInfoVisible() {
            return toVisibility(!freeAccount);
        }

        @Override
        public int licenseKeyVisible() {
            // Decided by build type alone; updateLicenseKey fills the text only when this has made
            // it visible.
            return App.isLicenseBuild() ? View.VISIBLE : View.GONE;
        }

        @Override
        public int licenseInfoVisible() {
            return toVisibility(licenseManager.isLicenseInfoEnabled());
        }

        private boolean isTablet() {
            return DeviceUtils.isTablet(getContext());
        }

        private boolean isPhone() {
            return !isTablet();
        }

        private boolean isReferFriendEnabled() {
            // Off on tablets, on builds without cloud-account support, and when App's edition
            // check is true.
            return App.isCloudAccountSupported() && isPhone() && !App.isBrirotixEdition();
        }

        private boolean isPrivacySectionEnabled() {
            // Needs all three: the edition check false, cloud-account support, and the feature
            // toggle on.
            return !App.isBrirotixEdition() && App.isCloudAccountSupported() && FeatureToggles.isPrivacySectionEnabled();
        }

        private int toVisibility(boolean visible) {
            return visible ? View.VISIBLE : View.GONE;
        }

        @Override
        public int policyVisible() {
            return toVisibility(licenseManager.isPolicySectionEnabled());
        }

    }

    /**
     * Login broadcasts; registered in onStart and unregistered in onStop, and its dialogs go to
     * the child fragment manager.
     */
    private final LocalBroadcaster.Listener loginListener = new LoginEventListener() {
        @Override
        public FragmentManager getDialogFragmentManager() {
            return getChildFragmentManager();
        }

        @Override
        public boolean isHostActive() {
            return isActive();
        }

        @Override
        public void onLoginFailed() {
            // Recomputes the progress indicator from session state, which hides it once no login
            // is in progress.
            updateLoginButtonVisibility();
        }

        @Override
        public void onLoginStarted() {
            // Shown directly here; updateLoginButtonVisibility hides it again after failure or
            // success.
            logInButtonProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoginSucceeded() {
            updateLoginButtonVisibility();
            // New rules are built before updateVisibility so it reads the now signed-in session
            // instead of the cached guest flag.
            visibilityState = new DefaultVisibilityState();
            updateVisibility();
        }
    };

    /**
     * View side of PhotoSyncController: the controller calls these to start activities and to show
     * or hide dialogs. It is attached in onStart.
     */
    private class AvatarCallbacks implements AvatarView {

        @Override
        public void openFilePicker() {
            FilePickerActivity.start(AccountSettingsFragment.this);
        }

        @Override
        public void openCropper(Uri source, Uri output) {
            // Request code 2 matches the crop case in handleActivityResult; if the crop cannot be
            // started, the controller is told that cropping this source failed.
            AvatarDialogs.startCrop(getActivity(), 2, source, output,
                    uri -> handleCropFailed(source));
        }

        private void handleCropFailed(Uri source) {
            photoSyncController.onCropFailed(source);
        }

        @Override
        public void showRemoveConfirmation() {
            // Confirming the dialog asks the controller to remove the avatar.
            AvatarDialogs.showRemoveDialog(getChildFragmentManager(), this::handleRemoveAvatar);
        }

        private void handleRemoveAvatar(View v) {
            photoSyncController.removeAvatar();
        }

        @Override
        public void openCamera(Uri croppedUri) {
            // Request code 1 matches the camera case in handleActivityResult; a camera that fails
            // to start is reported to the controller as a cancelled photo.
            AvatarDialogs.startCamera(getActivity(),
                  croppedUri,
                  1,
                  this::handleCameraFailed);
        }

        private void handleCameraFailed(Void v) {
            photoSyncController.onPhotoCancelled();
        }

        @Override
        public void showUploadFailed() {
            AvatarDialogs.showUploadFailed();
        }

        @Override
        public void showProgress(float progress) {
            // The progress dialog lives in the child fragment manager, the same one hideProgress
            // looks in.
            AvatarDialogs.showProgress(getChildFragmentManager(), progress);
        }

        @Override
        public void updatePicker(boolean error) {
            avatarPicker.update(error);
        }

        @Override
        public void showPickFailed() {
            AvatarDialogs.showPickFailed();
        }

        @Override
        public void showRemoveFailed() {
            AvatarDialogs.showRemoveFailed();
        }

        @Override
        public void hideProgress() {
            AvatarDialogs.hideProgress(getChildFragmentManager());
        }
    }

    /**
     * Field initializers run before the constructor body, so both avatarPicker and avatarListener
     * already exist when they are linked here.
     */
    public AccountSettingsFragment() {
        avatarPicker.setListener(avatarListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These helpers need the activity, so they are built here rather than as fields; the
        // switch binds in onResume and the visibility rules depend on them.
        syncSettings = new SyncSettings(getActivity());
        permissionHelper = new PermissionHelper(getActivity());
        settingsManager = getComponents().settings();
        accountState = getComponents().accountState();

        // Only a recreated fragment restores the controller's state, which was written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            photoSyncController.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResultDelegate.onActivityResult(requestCode, resultCode, data);
        // These codes come back from the camera shortcut permission flow. The setting
        // and the switch are both set to whatever handleResult reports. The delegate still sees
        // these results first.
        if (requestCode == CameraShortcutPermissions.REQUEST_OVERLAY
                || requestCode == CameraShortcutPermissions.REQUEST_NOTIFICATIONS) {
            boolean enabled = CameraShortcutPermissions.handleResult(getContext(), getFragmentManager(), requestCode);
            CameraShortcutSettings.getInstance().setEnabled(enabled);
            cameraShortcutSwitch.getSwitchView().setCheckedSilently(enabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_settings_master, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-reads the stored values into all five switches, so changes made
        // elsewhere show up.
        backupSwitchListener.bind();
        suggestionsSwitchListener.bind();
        cameraSwitchListener.bind();
        squareGridSwitchListener.bind();
        onboardingSwitchListener.bind();
        sessionManager.refresh();
        // Posting defers the fade update until the panel's queued work, such as layout, has run.
        scrollablePanel.post(() -> updateScrollAlpha());

        // The layout listener clears this flag after it has scrolled, so the scroll happens once
        // per request.
        if (getAppPreferences().isScrollToCameraShortcutPending()) {
            setupLayoutListener();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onActivityCreated.
        photoSyncController.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        photoSyncController.attach(pictureCallbacks);

        LocalBroadcaster.getInstance().register(loginListener);
        activityResultDelegate.start();
        // Emissions are handed to runOnMainThread, which reposts them to the main thread.
        subscriptions.add(accountState.observeState()
                .subscribe(this::runOnMainThread));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown mirrors onStart: the subscription and delegate stop first, then the login
        // listener and controller.
        subscriptions.clear();
        activityResultDelegate.stop();

        LocalBroadcaster.getInstance().unregister(loginListener);
        photoSyncController.onStop();
    }

    /** Added to the window's observer with each view; onDestroyView takes it off again. */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::updateScrollAlpha;

    @Override
    public void onDestroyView() {
        // Removed before super.onDestroyView while userInfoView still points at this view tree;
        // onViewCreated adds the listener again for the next view.
        userInfoView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because setupClickListeners dereferences the fields it fills.
        bindViews(view);
        setupClickListeners();
    }

    private void onAccountStateChanged(Integer state) {
        // New rules come first so that updateContainerLayout, through updateVisibility, applies
        // current guest status.
        visibilityState = new DefaultVisibilityState();
        updateContainerLayout(state);
    }

    /**
     * Moves the state update onto the main thread through MainThreadExecutor.
     */
    private void runOnMainThread(Integer state) throws Exception {
        // Each state is posted rather than handled inline, since handling it touches views.
        MainThreadExecutor.getInstance().execute(() -> onAccountStateChanged(state));
    }

    @Override
    public void onBroadcastReceived(String broadcastAction, Bundle extras) {
        super.onBroadcastReceived(broadcastAction, extras);
        // All three actions do the same thing; while not resumed the refresh is skipped.
        switch (broadcastAction) {
            case "ACTION_USERPIC_UPDATED": {
                if (isResumed()) {
                    refreshUserInfo();
                }
                break;
            }
            case "ACTION_ACCOUNT_UPDATED": {
                if (isResumed()) {
                    refreshUserInfo();
                }
                break;
            }
            case "ACTION_STORAGE_INFO_UPDATED": {
                if (isResumed()) {
                    refreshUserInfo();
                }
                break;
            }
        }
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Phones get the title, no background resource and, for non-guests only, the edit button;
        // tablets get the title only.
        if (!DeviceUtils.isTablet(getContext())) {
            getActionBar().setSidebarTitle(sideBarTitle);
            getActionBar().setBackgroundResource(0);
            if (!sessionManager.getState().isGuest()) {
                getActionBar().setActionButtons(editButton);
            }
        } else {
            getActionBar().setSidebarTitle(sideBarTitle);
        }

        // These two rows are marked activated when isScreenShown reports their screens as shown.
        planInfo.setActivated(isScreenShown(PlanInfoFragment.class));
        uploadSettingsItem.setActivated(isScreenShown(UploadSettingsFragment.class));
    }

    @Override
    public void onScreenVisible() {
        super.onScreenVisible();
        ((ScreenTracker) ServiceRegistry.getInstance().get(TrackerKeys.screenTracker())).onAccountSettingsShown();
    }

    @Override
    public boolean showsBackButton() {
        return false;
    }

    /**
     * executePendingTransactions runs first so that a logout dialog that was just committed is
     * already findable by its tag.
     */
    public boolean hasLogoutDialog() {
        FragmentManager fm = getChildFragmentManager();
        fm.executePendingTransactions();
        Fragment fragment = fm.findFragmentByTag(LogoutDialogFragment.TAG);

        return fragment != null;
    }

    @Override
    public void onDialogPositive(DialogHost host, String dialogTag) {
        // dialogTag is not checked, so any dialog reporting to this host acts on the tips flow.
        // The first positive answer requests the permission and clears the flag; later positive
        // answers enable directly.
        if (backupSwitchListener.listenerEnabled) {
            permissionHelper.requestPermission();
            backupSwitchListener.listenerEnabled = false;
        } else {
            permissionHelper.enable();
        }
    }

    @Override
    public void onDialogCancelled(DialogHost host, String dialogTag) {
        // Cancelling only turns the tips switch off; permissionHelper is not touched.
        accountTipsSwitch.getSwitchView().setCheckedSilently(false);
    }

    @Override
    public void onDialogNegative(DialogHost host, String dialogTag) {
        // A negative answer still enables the helper and clears the flag, so a later positive
        // answer enables directly.
        permissionHelper.enable();
        backupSwitchListener.listenerEnabled = false;
    }


    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 10009 is the picker result, read with FilePickerResults; 1 and 2 are the codes passed in
        // openCamera and openCropper. Other codes go to the superclass handler, not to this
        // class's override.
        switch (requestCode) {
            case 10009: {
                handleImagePicked(resultCode, data);
                break;
            }
            case 1: {
                handleCameraResult(resultCode, data);
                break;
            }
            case 2: {
                handleCropResult(resultCode, data);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void handleImagePicked(int resultCode, Intent data) {
        // Any result other than RESULT_OK counts as a cancelled pick.
        if (resultCode == Activity.RESULT_OK) {
            PickerResult pickerResult = FilePickerResults.getResult(data);
            long sourceId = FilePickerResults.getSourceId(data);
            // The picked result and its source id are wrapped together for the controller.
            photoSyncController.onImagePicked(PickedImage.create(pickerResult, sourceId));
        } else {
            photoSyncController.onPickCancelled();
        }
    }

    private void handleCameraResult(int resultCode, Intent data) {
        // The intent data is not read; only the outcome is passed to the controller.
        if (resultCode == Activity.RESULT_OK) {
            photoSyncController.onPhotoTaken();
        } else {
            photoSyncController.onPhotoCancelled();
        }
    }

    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            photoSyncController.onCropped();
        } else {
            photoSyncController.onCropCancelled();
        }
    }

    public String getPhoneNumberText() {
        String phone = sessionManager.getUserProfile().getPhoneNumber();
        // Example: "15551234" becomes "+15551234", "+4412" is returned unchanged, and null is
        // returned as null.
        if (phone != null && !phone.startsWith("+")) {
            phone = "+" + phone;
        }
        return phone;
    }

    private void bindViews(View rootView) {
        // Fills every view field; it must run before setupClickListeners, updateVisibility or any
        // switch bind touches them.
        actionBarBackgroundImage = ViewFinder.find(rootView, R.id.action_bar_background_image);
        actionBarBackgroundOverlay = ViewFinder.find(rootView, R.id.action_bar_background_overlay);
        logInButtonLayout = ViewFinder.find(rootView, R.id.log_in_button_layout);
        logInButtonProgress = ViewFinder.find(rootView, R.id.log_in_button_progress);
        accountSettingsContainer = rootView.findViewById(R.id.account_settings_container);
        scrollablePanel = ViewFinder.find(rootView, R.id.account_settings_scrollable_panel);

        userInfoView = ViewFinder.find(rootView, R.id.account_settings_user_info);
        planInfo = ViewFinder.find(rootView, R.id.account_plan_info);
        skipLoginInfoSection = ViewFinder.find(rootView, R.id.skip_login_info_section);

        referFriendItem = ViewFinder.find(rootView, R.id.refer_friend);

        accountTipsSwitch = ViewFinder.find(rootView, R.id.account_tips);
        squareGridSwitch = ViewFinder.find(rootView, R.id.square_grid);
        onboardingSwitch = ViewFinder.find(rootView, R.id.onboarding_switch);
        suggestionsSwitch = ViewFinder.find(rootView, R.id.account_suggestions_switch);
        cameraShortcutSwitch = ViewFinder.find(rootView, R.id.account_camera_shortcut_switch);
        notificationSettingsItem = ViewFinder.find(rootView, R.id.account_notification_settings);

        uploadSettingsItem = ViewFinder.find(rootView, R.id.account_upload_settings);
        wallpaperSettingsItem = ViewFinder.find(rootView, R.id.account_wallpaper_settings);
        securitySettingsItem = ViewFinder.find(rootView, R.id.account_security_settings);
        backupSettingsItem = ViewFinder.find(rootView, R.id.account_backup_settings);

        contactUsItem = ViewFinder.find(rootView, R.id.account_contact_us);
        privacyPermissionsItem = ViewFinder.find(rootView, R.id.account_privacy_and_contact_permissions);
        helpItem = ViewFinder.find(rootView, R.id.account_help);
        bugReportItem = ViewFinder.find(rootView, R.id.account_bug_report);
        logoutItem = ViewFinder.find(rootView, R.id.account_logout);

        separatorOne = ViewFinder.find(rootView, R.id.account_settings_separator_1);
        separatorTwo = ViewFinder.find(rootView, R.id.account_settings_separator_2);
        separatorThree = ViewFinder.find(rootView, R.id.account_settings_separator_3);
        policySection = ViewFinder.find(rootView, R.id.account_settings_policy_section);
        termsConditionsView = ViewFinder.find(rootView, R.id.account_terms_conditions);
        privacyPolicyView = ViewFinder.find(rootView, R.id.account_privacy_policy);
        poweredSection = ViewFinder.find(rootView, R.id.powered_section);
        appVersionText = ViewFinder.find(rootView, R.id.account_application_version);
        licenseInfoView = ViewFinder.find(rootView, R.id.account_license_info);
        licenseKeyText = ViewFinder.find(rootView, R.id.account_license_key);
    }

    private void setupClickListeners() {
        // Each row goes to a small wrapper that calls the matching open or show method.
        logInButtonLayout.setOnClickListener(this::onLoginClick);
        referFriendItem.setOnClickListener(this::onReferFriendClick);
        planInfo.setOnClickListener(this::onPlanClick);
        notificationSettingsItem.setOnClickListener(this::onNotificationClick);

        uploadSettingsItem.setOnClickListener(this::onUploadClick);
        wallpaperSettingsItem.setOnClickListener(this::onWallpaperClick);

        securitySettingsItem.setOnClickListener(this::onSecurityClick);
        backupSettingsItem.setOnClickListener(this::onBackupClick);

        contactUsItem.setOnClickListener(this::onContactUsClick);
        privacyPermissionsItem.setOnClickListener(this::onPrivacyPermissionsClick);
        helpItem.setOnClickListener(this::onHelpClick);
        bugReportItem.setOnClickListener(this::onBugReportClick);
        logoutItem.setOnClickListener(this::onLogoutClick);

        // Added once per created view; onDestroyView removes it.
        userInfoView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        userInfoView.setOnEditAvatarClickListener(this::onEditAvatarClick);

        poweredSection.setOnClickListener(this::onPoweredClick);
        termsConditionsView.setOnClickListener(this::onTermsClick);
        privacyPolicyView.setOnClickListener(this::onPrivacyPolicyClick);
        licenseInfoView.setOnClickListener(this::onLicenseClick);
    }


    private void onContactUsClick(View v) {
        openContactUs();
    }

    private void onPrivacyPermissionsClick(View view) {
        openPrivacyPermissions();
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    private void onBugReportClick(View view) {
        sendSupportBundle();
    }

    private void onLogoutClick(View view) {
        showLogoutDialog();
    }

    private void onEditAvatarClick(View view) {
        editAvatar();
    }

    private void onPoweredClick(View view) {
        openUrl(licenseManager.getPoweredByUrl());
    }

    private void onTermsClick(View view) {
        openUrl(licenseManager.getTermsUrl());
    }

    private void onPrivacyPolicyClick(View view) {
        openUrl(licenseManager.getPrivacyPolicyUrl());
    }

    private void onLicenseClick(View view) {
        openUrl(licenseManager.getLicenseInfoUrl());
    }

    private void onLoginClick(View view) {
        openLogin();
    }

    private void onReferFriendClick(View view) {
        openReferFriend();
    }

    private void onPlanClick(View view) {
        openPlanScreen();
    }

    private void onNotificationClick(View view) {
        openNotificationSettings();
    }

    private void onUploadClick(View view) {
        openUploadSettings();
    }

    private void onWallpaperClick(View view) {
        openWallpaperSettings();
    }

    private void onSecurityClick(View view) {
        openSecuritySettings();
    }

    private void onActionButtonClick(View view) {
        openEditAccount();
    }

    private void onBackupClick(View view) {
        openBackupSettings();
    }

    private void openPlanScreen() {
        // Returns without navigating while the fragment is not active; the wallpaper, security,
        // login, URL, logout and avatar openers have no such guard.
        if (!isActive()) {
            return;
        }
        openScreen(SettingsNavigator.Screens.plan());
    }

    private void openNotificationSettings() {
        if (!isActive()) {
            return;
        }
        Intent intent = new Intent();
        // API 26 and later open the per-app notification screen, which takes the package through
        // EXTRA_APP_PACKAGE; older versions fall back to the app details screen, addressed by a
        // package: URI.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        }
        // Opens the settings screen in a separate task that is kept out of recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // If no activity can handle the intent, nothing happens instead of startActivity throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
    }

    private void sendSupportBundle() {
        if (!isActive()) {
            return;
        }
        // Only sends the collect request to ActionService; the work happens in the service.
        getContext().startService(new Intent(getContext(), ActionService.class)
                                  .setAction("ACTION_COLLECT_SUPPORT_BUNDLE"));
    }


    private void openBackupSettings() {
        if (!isActive()) {
            return;
        }
        openScreen(SettingsNavigator.Screens.backup());
    }

    private void openUploadSettings() {
        if (!isActive()) {
            return;
        }
        openScreen(SettingsNavigator.Screens.uploadSettings());
    }

    private void openReferFriend() {
        if (!isActive()) {
            return;
        }
        openScreen(SettingsNavigator.Screens.referFriend());
    }

    private void openWallpaperSettings() {
        WallpaperSettings.open(getContext());
    }

    private void openSecuritySettings() {
        openScreen(SettingsNavigator.Screens.security());
    }

    private void openLogin() {
        LoginFlow.start(getActivity(), getChildFragmentManager());
    }

    private void openPrivacyPermissions() {
        if (!isActive()) {
            return;
        }
        openScreen(SettingsNavigator.Screens.privacyPermissions());
    }

    private void openHelp() {
        if (!isActive()) {
            return;
        }
        SupportPages.openHelp(getActivity(), licenseManager);
    }

    private void openContactUs() {
        if (!isActive()) {
            return;
        }
        SupportPages.openContactUs(getContext(), licenseManager);
    }

    private void openEditAccount() {
        if (!isActive()) {
            return;
        }
        openScreen(SettingsNavigator.Screens.editAccount());
    }

    private void openUrl(String url) {
        // All four link rows arrive here with URLs supplied by licenseManager.
        LinkOpener.open(getActivity(), Uri.parse(url));
    }

    private void showLogoutDialog() {
        // Shown in the child fragment manager, where hasLogoutDialog looks for it by tag.
        LogoutDialogFragment.showDialog(getChildFragmentManager());
    }

    private void updateLoginButtonVisibility() {
        // Example: a guest session with a login in progress gives VISIBLE; a signed-in session
        // gives GONE whatever the repository flag says.
        boolean loggingIn = sessionManager.getState().isGuest()
                            && SettingsRepository.get(getActivity()).isLoginInProgress();
        logInButtonProgress.setVisibility(loggingIn ? View.VISIBLE : View.GONE);
    }

    private void editAvatar() {
        // Starts the avatar flow; the controller answers through AvatarCallbacks and the
        // avatarPicker.
        photoSyncController.showAvatarOptions();
    }

    /**
     * State 0 is a signed-in account. Bit 2 of the container's layout flags is set in that case
     * and cleared otherwise; for example, flags 5 become 7, and 7 becomes 5. The params
     * object is changed in place, so requestLayout is needed for the change to apply.
     */
    private void updateContainerLayout(int state) {
        boolean signedIn = state == 0;
        ContentFrame.LayoutParams lp = (ContentFrame.LayoutParams) accountSettingsContainer.getLayoutParams();
        if (signedIn) {
            lp.flags |= ContentFrame.FLAG_BELOW_ACTION_BAR;
        } else {
            lp.flags &= ~ContentFrame.FLAG_BELOW_ACTION_BAR;
        }
        accountSettingsContainer.requestLayout();
        // This refresh runs before the opacity is forced, so nothing inside it overrides the value
        // set below; updateScrollAlpha also returns early in state 0.
        updateVisibility();
        // For this state the header is forced fully opaque instead of following the scroll fade.
        if (signedIn) {
            setHeaderAlpha(1.0f);
        }
    }

    private void setHeaderAlpha(float alpha) {
        // The image and its overlay always fade together.
        actionBarBackgroundImage.setAlpha(alpha);
        actionBarBackgroundOverlay.setAlpha(alpha);
    }

    private void setAvatarBitmap(Bitmap bitmap) {
        // The header background shows the current avatar bitmap and is reset on each refresh.
        actionBarBackgroundImage.setImageBitmap(bitmap);
    }

    private void updateScrollAlpha() {
        final int state = accountState.getState();
        // In state 0 the fade is skipped and the header keeps the opacity set by
        // updateContainerLayout.
        if (state == 0) {
            return;
        }

        final boolean freeAccount = sessionManager.getState().isGuest();
        // Both alphas come from the same scroll offset and range; how they are mapped is decided
        // in AccountSettingsUtils.
        final int range = freeAccount ? skipLoginInfoHeight : userInfoHeight;
        float userInfoAlpha = AccountSettingsUtils.getUserInfoAlpha(scrollablePanel.getScrollY(), range);
        float headerAlpha = AccountSettingsUtils.getHeaderAlpha(scrollablePanel.getScrollY(), range);
        userInfoView.setComponentsAlpha(userInfoAlpha);
        setHeaderAlpha(headerAlpha);
    }

    private void refreshUserInfo() {
        final SessionManager.UserProfile userSession = sessionManager.getUserProfile();
        final SessionManager.AvatarInfo userAvatar = sessionManager.getAvatarInfo();
        final String newMail = userSession.getEmail();

        // Computed before setUserEmail, since it compares the shown value with the new one using
        // the same phone-number fallback. Example: shown "a@x", new "b@x" is a change; an empty
        // shown value, as on the first fill, is not.
        boolean isEmailChange = !TextUtils.isEmpty(userInfoView.getUserEmail())
                                && !userInfoView.getUserEmail().equals(TextUtils.isEmpty(newMail) ? getPhoneNumberText() : newMail);
        Bitmap bitmap = userAvatar.getBitmap();
        userInfoView.setUserName(userSession.getDisplayName(), userSession.name(), userAvatar.isAvailable());
        userInfoView.setUserEmail(TextUtils.isEmpty(newMail) ? getPhoneNumberText() : newMail);
        userInfoView.setAvatarImage(userAvatar.getImageSource(), bitmap);
        // Avatar editing is offered only when an avatar is available and only on phones.
        userInfoView.setEditAvatarEnabled(userAvatar.isAvailable() && !DeviceUtils.isTablet(getContext()));
        setAvatarBitmap(bitmap);

        planInfo.refresh();
        updateScrollAlpha();
        // The notice is disabled before the dialog is shown, so it appears at most once.
        if (isEmailChange && settingsRepository.isEmailChangeNoticeEnabled()) {
            settingsRepository.disableEmailChangeNotice();
            EmailChangedDialogFragment.showDialog(getFragmentManager(), true);
        }
        // Depends on licenseKeyText's visibility, which updateVisibility sets before it calls this
        // method.
        updateLicenseKey();
    }

    private void updateLicenseKey() {
        if (licenseKeyText.getVisibility() == View.VISIBLE) {
            String key = KeyValueStore.get(requireContext(), "license_key");
            // Example: a stored key "ABC" shows "license_key: ABC"; a null or empty one shows
            // "license_key: unlicensed".
            key = StringUtils.isNullOrEmpty(key) ? "unlicensed" : key;
            licenseKeyText.setText(String.format("%s: %s", "license_key", key));
        }
    }

    private void updateVisibility() {
        // The heights are loaded first because refreshUserInfo, at the end, runs updateScrollAlpha
        // with them.
        userInfoHeight = getResources()
                         .getDimensionPixelOffset(R.dimen.account_settings_user_info_height);
        skipLoginInfoHeight = getResources()
                         .getDimensionPixelOffset(R.dimen.account_settings_skip_login_info_height);

        // Every row reads the current visibilityState, so a stale instance shows stale rows.
        suggestionsSwitch.setVisibility(visibilityState.suggestionsVisible());
        squareGridSwitch.setVisibility(visibilityState.squareGridVisible());
        userInfoView.setVisibility(visibilityState.userInfoVisible());
        skipLoginInfoSection.setVisibility(visibilityState.skipLoginVisible());
        cameraShortcutSwitch.setVisibility(visibilityState.cameraShortcutVisible());
        planInfo.setVisibility(visibilityState.planInfoVisible());
        referFriendItem.setVisibility(visibilityState.referFriendVisible());
        uploadSettingsItem.setVisibility(visibilityState.uploadVisible());
        wallpaperSettingsItem.setVisibility(visibilityState.wallpaperVisible());
        notificationSettingsItem.setVisibility(visibilityState.notificationVisible());
        backupSettingsItem.setVisibility(visibilityState.backupVisible());
        logoutItem.setVisibility(visibilityState.logoutVisible());
        securitySettingsItem.setVisibility(visibilityState.securityVisible());
        contactUsItem.setVisibility(visibilityState.contactUsVisible());
        privacyPermissionsItem.setVisibility(visibilityState.privacyPermissionsVisible());
        policySection.setVisibility(visibilityState.policyVisible());
        poweredSection.setVisibility(visibilityState.poweredVisible());
        licenseInfoView.setVisibility(visibilityState.licenseInfoVisible());
        helpItem.setVisibility(visibilityState.helpVisible());
        separatorThree.setVisibility(visibilityState.separatorThreeVisible());

        appVersionText.setText(getString(R.string.account_settings_version, BuildInfo.getVersionName()));
        // Set before refreshUserInfo runs, because updateLicenseKey checks this visibility.
        licenseKeyText.setVisibility(visibilityState.licenseKeyVisible());
        helpItem.setText(licenseManager.getHelpTitle());
        // One of two labels, chosen by the two edition checks.
        cameraShortcutSwitch.setText(Text.get(
                (App.isBrirotixEdition() || App.isBrirotixPartnerEdition() )
                    ? TextKey.SETTINGS_SHORTCUT_OPTION_NAME_BRIROTIX
                    : TextKey.SETTINGS_SHORTCUT_OPTION_NAME));

        // Phones take the title from the display name and restyle the header; tablets use a
        // default title resource for that case and hide both header images.
        if (!DeviceUtils.isTablet(requireContext())) {
            sideBarTitle = AccountSettingsUtils.getTitle(sessionManager.getUserProfile().getDisplayName());
            applyFreeAccountStyle();
        } else {
            sideBarTitle = AccountSettingsUtils.getTitleOrDefault(sessionManager.getUserProfile().getDisplayName(), R.string.account_settings_empty_title);
            actionBarBackgroundImage.setVisibility(View.GONE);
            actionBarBackgroundOverlay.setVisibility(View.GONE);
        }
        // The bar takes the new title.
        invalidateViews();

        refreshUserInfo();
    }

    private void applyFreeAccountStyle() {
        // Applied on every phone refresh, whatever the account type.
        actionBarBackgroundImage.setBackgroundResource(R.color.account_plan_free);
        actionBarBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        actionBarBackgroundOverlay.setBackgroundResource(R.color.account_settings_user_info_overlay);
    }

    // Scrolls to the camera shortcut switch once after the next layout pass.
    private void setupLayoutListener() {
        scrollablePanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When inactive it returns before removing itself, so it stays attached and tries
                // again on the next layout.
                if (!isActive()) {
                    return;
                }
                // The flag is cleared first, so later resumes do not add another listener.
                getAppPreferences().setScrollToCameraShortcutPending(false);
                scrollablePanel.removeOnLayoutChangeListener(this);
                // The scroll target is the switch's bottom edge; the highlight follows the scroll.
                scrollablePanel.scrollTo(0, cameraShortcutSwitch.getBottom());
                cameraShortcutSwitch.highlight();
            }
        });
    }

    /**
     * Forwards the avatarPicker choices to the controller unchanged; it is set as the picker's
     * listener in the constructor.
     */
    private class ProfileImageCallbacks implements AvatarPicker.Listener {
        @Override
        public void onChoosePhoto() {
            photoSyncController.choosePhoto();
        }

        @Override
        public void onTakePhoto() {
            photoSyncController.takePhoto();
        }

        @Override
        public void remove() {
            photoSyncController.requestRemove();
        }
    }
}
