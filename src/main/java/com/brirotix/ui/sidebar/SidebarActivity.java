/*
 * Runs the main sidebar screen. A content fragment shows the current section, phones list the
 * sections in a sidebar list view, tablets put a custom layout into the action bar, and the action
 * bar carries camera, upload and upload-queue buttons. A boolean navigation mode decides whether
 * the sidebar is open: the menu key, the gallery title and back toggle it, enterNavigationLayout
 * and exitNavigationLayout apply the dimming and the list or custom layout, and the flag is saved
 * and restored with the instance state. onCreate wires views and managers in a fixed order, then
 * hands the launch extras to ExtrasDispatcher, which turns them into bus events before the
 * activity itself joins the bus. onStart and onStop bracket the drive-mode subscription, onResume
 * and onPause bracket the music listener and the media-store observer, and onUpdateViews
 * recomputes what is visible from the upload queue size, device type and session state.
 */
package com.brirotix.ui.sidebar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirotix.app.App;
import com.brirotix.app.AppActivity;
import com.brirotix.mediaviewer.MediaViewerActivity;
import com.brirotix.music.player.MusicPlayerActivity_;
import com.brirotix.picker.FilePickerActivity;
import com.brirotix.sync.ActionService;
import com.brirotix.ui.components.ContentFrame;
import com.brirotix.ui.components.ProgressBar;
import com.brirotix.ui.components.TextView;
import com.brirotix.ui.components.actionbar.ActionBar;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

import unnamed.AccountSettingsFragment;
import unnamed.AccountState;
import unnamed.ActionBarBase;
import unnamed.ActionButtons;
import unnamed.ActivityHelper;
import unnamed.ActivityRegistry;
import unnamed.AddToCollectionEvent;
import unnamed.AddToCollectionRequest;
import unnamed.AddToFavoriteEvent;
import unnamed.AlphaAnimations;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AppEventBus;
import unnamed.AppHolder;
import unnamed.AppNameUtils;
import unnamed.AppServices;
import unnamed.AppFragment;
import unnamed.BlockingFragment;
import unnamed.CameraDialogFragment;
import unnamed.ChangeSource;
import unnamed.CloseActivityEvent;
import unnamed.CustomLayout;
import unnamed.DialogLauncher;
import unnamed.DialogManager;
import unnamed.DimAnimator;
import unnamed.DimEvent;
import unnamed.DiscoverTracker;
import unnamed.DeviceUtils;
import unnamed.ExtraHandler;
import unnamed.Feature;
import unnamed.FavoriteRequest;
import unnamed.FragmentLookup;
import unnamed.FragmentSearch;
import unnamed.HandlerProvider;
import unnamed.ListContext;
import unnamed.ListSource;
import unnamed.LocalBroadcaster;
import unnamed.Logger;
import unnamed.MainHandler;
import unnamed.MediaContract;
import unnamed.MediaTipsController;
import unnamed.MusicController;
import unnamed.MusicPlayerBar;
import unnamed.OpenMediaViewerEvent;
import unnamed.PendingNotice;
import unnamed.PendingNoticeDialog;
import unnamed.PermissionManager;
import unnamed.PermissionUtils;
import unnamed.PhoneScroller;
import unnamed.ProgressProvider;
import unnamed.ResumeTracker;
import unnamed.Screen;
import unnamed.SectionListAdapter;
import unnamed.SessionManager;
import unnamed.SettingsNavigator;
import unnamed.SettingsRepository;
import unnamed.SidebarAdapter;
import unnamed.SidebarCallbacks;
import unnamed.SidebarContentFragment;
import unnamed.SidebarDialogFragment;
import unnamed.SidebarIntentBuilder;
import unnamed.SidebarSection;
import unnamed.StorageChangeFragment;
import unnamed.StoragePermission;
import unnamed.SubscriptionSet;
import unnamed.TabAnalytics;
import unnamed.TabletScroller;
import unnamed.TabletUploadsFragment;
import unnamed.TextChecks;
import unnamed.TextCompare;
import unnamed.TipFragment;
import unnamed.TitleFormatter;
import unnamed.TouchGesture;
import unnamed.UploadFragment;
import unnamed.UploadHelper;
import unnamed.ViewFinder;

public final class SidebarActivity extends MediaContainerActivity implements ActivityRegistry.Listener {

    /**
     * Visible only while preferences ask for account confirmation and no blocking fragment is
     * present; a click opens the sidebar dialog through clickListener.
     */
    public View accountConfirmationLayout;
    /**
     * Created lazily by enterNavigationLayout on tablets only, so it stays null on phones and
     * every caller null-checks it.
     */
    public CustomLayout customLayout;
    public ContentFrame contentFrame;
    public FrameLayout sidebarContent;
    public ViewGroup actionBarOverlay;
    public DimAnimator dimAnimator;
    /**
     * Last dim state taken from a DimEvent; while true, onUpdateViews shows the camera button.
     */
    public boolean dimmed;

    public SettingsRepository preferences;

    public AccountState accountState;
    public MediaTipsController tipsController;
    public MusicController musicController;
    public StoragePermission storagePermissionState;
    public final SessionManager sessionManager;
    public final ExtrasDispatcher extrasDispatcher;
    public ContentObserver mediaStoreObserver;
    /**
     * True while the sidebar is open; restored from and saved under "isInNavigationMode", and
     * every layout change goes through enterNavigationMode or exitNavigationMode so flag and
     * layout agree.
     */
    public boolean navigationMode;
    /**
     * Phone-only memory that the player screen was open at the previous updateMusicPlayerBar call,
     * so leaving it while music still plays reopens it.
     */
    public boolean musicWasOpen;

    public ProgressBar uploadProgressBar;
    /**
     * Number of entries, dividers included, in the last loaded list; the sidebar opening animation
     * receives it.
     */
    public int sectionCount;
    public SidebarContentFragment contentFragment;

    public MusicPlayerBar musicPlayerBar;
    public ViewStub musicPlayerBarStub;
    /**
     * Starts as an empty source so notifyChanged calls made before setupListAdapter binds the list
     * still have a target; setupListAdapter replaces it with the bound source.
     */
    public ListSource<List<SidebarSection>> sidebarItems;

    public ActionButtons cameraButton;
    public ActionButtons uploadQueueButton;
    public ActionButtons uploadButton;

    public TextView uploadQueueCounter;
    public UploadHelper uploadHelper;
    public SidebarListView sidebarListView;
    public SidebarAdapter sidebarAdapter;
    /**
     * Holds the id read from launch extras by readMiDriveId.
     */
    public MiDriveState miDriveState;

    public final SubscriptionSet subscriptions;
    /**
     * Action bar delegate: clicks and selections are forwarded to the content fragment, and any
     * enter or leave state change redraws the views.
     */
    public final SidebarCallbacks sidebarCallbacks = new SidebarCallbacks() {

        @Override
        public boolean onItemClick(int position) {
            return getContentController(SidebarActivity.this).handleItemClick(position);
        }

        @Override
        public void onStateChanged(boolean enter) {
            invalidateViews();
        }

        @Override
        public void onItemSelected(int id) {
            getContentController(SidebarActivity.this).onItemSelected(id);
        }
    };

    public final View.OnClickListener clickListener = this::onSidebarDialogClick;

    /**
     * Builds only the members that need no view or context. The observer is created here but
     * registered only from onResume to onPause; any change it reports shows StorageChangeFragment.
     */
    public SidebarActivity() {
        navigationMode = false;
        musicWasOpen = false;
        subscriptions = new SubscriptionSet();
        sidebarItems = ListSource.empty();
        miDriveState = new MiDriveState();
        sessionManager = SessionManager.getInstance();
        extrasDispatcher = new ExtrasDispatcher();
        mediaStoreObserver = new ContentObserver(MainHandler.get()) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                StorageChangeFragment.show(getSupportFragmentManager());
            }
        };
    }

    /**
     * Builders for intents that open this activity, from a context or from a fragment.
     */
    public static SidebarIntentBuilder intent(Context context) {
        return new SidebarIntentBuilder(context);
    }

    public static SidebarIntentBuilder fragmentIntent(Fragment fragment) {
        return new SidebarIntentBuilder(fragment);
    }

    private void onSidebarDialogClick(View view) {
        SidebarDialogFragment.show(getSupportFragmentManager());
    }

    /**
     * Posted from onCreate. A pending dialog recorded by the permission manager is cleared before
     * it is shown, so it appears once; the welcome dialog request follows in every case.
     */
    private void showWelcomeDialogIfNeeded() {
        final PermissionManager permissionManager = new PermissionManager(this);
        String dialog = permissionManager.getPendingDialog();
        if (!TextChecks.isEmpty(dialog)) {
            permissionManager.setPendingDialog(null);
            DialogLauncher.showPending(getSupportFragmentManager(), dialog);
        }
        requestWelcomeDialog();
    }

    /**
     * Static accessor the anonymous sidebarCallbacks uses to reach the current content fragment.
     */
    public static SidebarContentFragment getContentController(SidebarActivity activity) {
        return activity.contentFragment;
    }

    /**
     * The emitted value is not read: a drive-mode change reloads the whole list on the main
     * handler, because loadSidebarItems decides from the drive mode whether Mi Drive is listed.
     */
    private void onDriveModeChanged(Integer driveMode) throws Exception {
        MainHandler.get().runOnMain(this::loadSidebarItems);
    }

    /**
     * Phone-only listener on the music bar; ignored while the activity is not active.
     */
    private void onMusicPlayerClick(View view) {
        if (!isActive()) {
            return;
        }
        MusicPlayerActivity_.intent(this).start();
    }

    /**
     * Tablet playlist click, used only in the music section. It picks the most specific album
     * route available: name and artist, then name alone, then the id unless it is Long.MIN_VALUE.
     * Example: album named with a null artist goes to albumNamed; no name and id Long.MIN_VALUE
     * navigates nowhere.
     */
    private void onPlaylistClick(View view) {
        if (!isActive() || getCurrentSection() != SidebarSection.music) {
            return;
        }
        String albumName = musicController.getCurrentTrack().getAlbum();
        String albumArtistName = musicController.getCurrentTrack().getArtist();
        long albumId = musicController.getCurrentTrack().getAlbumId();
        if (albumName != null && albumArtistName != null) {
            contentFragment.navigate(SettingsNavigator.Music.album(albumName, albumArtistName));
        } else if (albumName != null) {
            contentFragment.navigate(SettingsNavigator.Music.albumNamed(albumName));
        }
        else if (albumId != Long.MIN_VALUE) {
            contentFragment.navigate(SettingsNavigator.Music.albumWithId(albumId));
        }
    }

    /**
     * Success and failure both end in requestStoragePermission, so the startup permission request
     * always follows the welcome dialog step; the subscription is dropped with the others in
     * onStop.
     */
    public void requestWelcomeDialog() {
        subscriptions.add(DialogManager.from(this).subscribe(this::requestStoragePermission,
                this::onWelcomeDialogError));
    }

    private void onWelcomeDialogError(Throwable t) throws Exception {
        Logger.exception("SidebarActivity", "unable to show Welcome dialog", t);
        requestStoragePermission();
    }

    /**
     * No-op until updateMusicPlayerBar has inflated the bar.
     */
    public void updateMusicPlayerBarVisibility() {
        if (musicPlayerBar != null) {
            musicPlayerBar.setCanBeVisible(canShowMusicPlayerBar());
        }
    }

    @Override
    public void onControllerChanged(ChangeSource source) {
        super.onControllerChanged(source);
        // Only changes coming from the music controller can add, show or reopen the music player.
        if (source == musicController) {
            updateMusicPlayerBar();
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // On a tablet in navigation mode the fragment gets no action bar, because the bar holds
        // the sidebar's custom layout instead.
        boolean isTablet = DeviceUtils.isTablet(getResources());
        boolean inNavMode = isTablet && navigationMode;
        contentFragment.attachActionBar(inNavMode? null : getActionBarView());
        if (inNavMode) {
            getActionBarView().setCustomLayout(customLayout);
        }
        updateMusicPlayerBarVisibility();

        // Queue size drives the progress bar, the two upload buttons and the counter together.
        int count = getUploadQueue().size();
        boolean canShow = contentFragment.isUploadProgressEnabled() && count != 0;
        uploadProgressBar.setVisibility(canShow ? View.VISIBLE : View.GONE);
        int fmt;
        boolean uploadsShown = contentFragment.isShowing(UploadFragment.class);
        // Example: phone, 3 queued, uploads screen not showing: upload button hidden, queue button
        // and counter shown with the phone plural for 3. On a tablet the upload button stays
        // visible whatever the count.
        uploadButton.setVisible(isTablet || count == 0 || uploadsShown);
        uploadQueueButton.setVisible(count != 0 && !uploadsShown);
        if (isTablet) {
            fmt = com.brirotix.gallery.R.plurals.upload_queue_size_tablet;
        } else {
            fmt = com.brirotix.gallery.R.plurals.upload_queue_size_phone;
        }
        uploadQueueCounter.setVisibility(count == 0 || uploadsShown ? View.GONE : View.VISIBLE);
        // A guest never sees the counter, overriding the rule just above.
        if (sessionManager.getState().isGuest()) {
            uploadQueueCounter.setVisibility(View.GONE);
        }
        // Text is set even when hidden, so it matches the count whenever it is shown again.
        uploadQueueCounter.setPlural(fmt, count, count);
        // Camera shows while dimmed, for a guest, or in lite mode.
        cameraButton.setVisible(dimmed || sessionManager.getState().isGuest() || App.isLiteMode());
        accountConfirmationLayout.setVisibility(preferences.needsAccountConfirmation() && !hasBlockingFragment()
                ? View.VISIBLE : View.GONE);
        showPendingNotice();
        // Redraws list rows whose titles, icons or counts were changed in place on the section
        // constants.
        sidebarItems.notifyChanged();
        updateOrientation();
        updateMusicPlayerBarVisibility();
    }

    /**
     * True when any fragment in the support manager is a BlockingFragment that reports blocking;
     * this stops navigation mode, the account confirmation bar and the phone music bar.
     */
    public boolean hasBlockingFragment() {
        return FragmentSearch.any(getSupportFragmentManager(),
                        f -> f instanceof BlockingFragment && ((BlockingFragment) f).isBlocking());
    }

    /**
     * Tablet layouts only: closes the uploads panel if it exists and is shown.
     */
    public void hideTabletUploads() {
        if (!DeviceUtils.isTabletLayout(getResources())) {
            return;
        }
        TabletUploadsFragment fragment = FragmentLookup.find(getSupportFragmentManager(), TabletUploadsFragment.class);
        if (fragment == null || !fragment.isPanelShown()) {
            return;
        }
        fragment.setPanelShown(false);
    }

    /**
     * Builds the section list in a fixed order and replaces the list's content. Example: music
     * enabled and drive mode 1 gives all, photos, videos, music, divider, miDrive, favorites,
     * deviceFolders, discover, divider, account, so sectionCount is 11; without music and another
     * drive mode it is 9. Nothing happens while the list view is unbound.
     */
    public final void loadSidebarItems() {
        if (sidebarListView == null) {
            return;
        }

        List<SidebarSection> list = new ArrayList<>();

        list.addAll(Arrays.asList(SidebarSection.all, SidebarSection.photos, SidebarSection.videos));

        if (App.isMusicEnabled()) {
            list.add(SidebarSection.music);
        }

        list.add(SidebarSection.divider);

        // Mi Drive is listed only for drive mode 1.
        if (accountState.getDriveMode() == 1) {
            list.add(SidebarSection.miDrive);
        }

        list.add(SidebarSection.favorites);

        list.add(SidebarSection.deviceFolders);

        list.add(SidebarSection.discover);

        list.add(SidebarSection.divider);

        list.add(SidebarSection.account);

        sectionCount = list.size();

        sidebarItems.set(list);
    }

    public final void readMiDriveId(Bundle extras) {
        // A missing key gives Long.MIN_VALUE, which differs from the constructor's -1.
        miDriveState.miDriveId = extras.containsKey("miDriveId") ? extras.getLong("miDriveId") : Long.MIN_VALUE;
    }

    /**
     * Back order: close the sidebar, then let a shown tablet uploads panel handle back or be
     * closed, then the content fragment, and only then the default behavior.
     */
    @Override
    public void onBackPressed() {
        if (navigationMode) {
            exitNavigationMode();
            return;
        }

        if (DeviceUtils.isTabletLayout(getResources())) {
            TabletUploadsFragment fragment = FragmentLookup.find(getSupportFragmentManager(), TabletUploadsFragment.class);
            if (fragment != null && fragment.isPanelShown()) {
                if (fragment.handleBackPressed()) {
                    return;
                }
                fragment.setPanelShown(false);
                return;
            }
        }

        if (contentFragment.handleBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * The order matters. accountState must be set before loadSidebarItems reads the drive mode.
     * restoreNavigationMode must run before setupListAdapter, which re-enters the navigation
     * layout. bindViews must run before setupActionBar and setupListAdapter, which use the bound
     * views. setupActionBar must run before the tablet scroller needs the action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountState = AppServices.from(this).accountState();
        setContentView(com.brirotix.gallery.R.layout.a_sidebar);
        // The content fragment starts on the "all" section, using the tablet or phone layout
        // variant.
        contentFragment = SidebarContentFragment.attach(getSupportFragmentManager(), com.brirotix.gallery.R.id.sidebar_content, SettingsNavigator.section(SidebarSection.all, DeviceUtils.isTabletLayout(getResources())));
        restoreNavigationMode(savedInstanceState);
        initManagers();
        bindViews();
        setupActionBar();
        setupListAdapter();
        loadSidebarItems();
        Intent intent = getIntent();
        // Extras may be null; dispatch still registers the activity on the bus in that case.
        Bundle args = intent != null ? intent.getExtras() : null;
        extrasDispatcher.dispatch(args);
        // Start-up services run on a fresh launch only, not when restoring saved state.
        if (savedInstanceState == null) {
            startInitialServices();
        }
        ActivityRegistry.register(this);
        preferences.refresh();
        addDelegate( new ActivityHelper(this, getSupportFragmentManager()));
        // Posted so the welcome and permission flow starts after onCreate has returned.
        MainHandler.get().post(this::showWelcomeDialogIfNeeded);
    }

    /**
     * appServices, settingsRepository and storageServices are inherited fields; preferences and
     * settingsRepository come from the same SettingsRepository.get call.
     */
    public final void initManagers() {
        tipsController = new MediaTipsController(this);
        storagePermissionState = new StoragePermission(this);
        appServices = AppServices.from(this);
        settingsRepository = SettingsRepository.get(this);
        storageServices = AppServices.from(this);
        musicController = MusicController.get(this);
        preferences = SettingsRepository.get(this);
    }

    /**
     * Must run after setContentView; later methods null-check sidebarListView before using it.
     */
    public final void bindViews() {

        progressView = ViewFinder.find(this, com.brirotix.gallery.R.id.progress);
        progressText = ViewFinder.find(this, com.brirotix.gallery.R.id.progress_text);
        contentFrame = ViewFinder.find(this, com.brirotix.gallery.R.id.root);
        sidebarContent = ViewFinder.find(this, com.brirotix.gallery.R.id.sidebar_content);
        musicPlayerBarStub = ViewFinder.find(this, com.brirotix.gallery.R.id.music_player_bar_stub);
        sidebarListView = ViewFinder.find(this, com.brirotix.gallery.R.id.sidebar_menu);
        accountConfirmationLayout = ViewFinder.find(this, com.brirotix.gallery.R.id.account_confirmation_layout);
        uploadProgressBar = ViewFinder.find(this, com.brirotix.gallery.R.id.upload_progress_bar);
        actionBarOverlay = ViewFinder.find(this, com.brirotix.gallery.R.id.sidebar_action_bar_overlay);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens or closes the sidebar and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleNavigation();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Items are 50 dp tall, dividers 1 dp, none offset; binding replaces the empty sidebarItems
     * source. The scroller is chosen by device type, and a navigation mode restored from saved
     * state is re-entered here, now that the views and the action bar exist.
     */
    public final void setupListAdapter() {
        if (sidebarListView != null) {
            sidebarAdapter = new SidebarAdapter(this);
            final int itemHeight = DeviceUtils.dpToPxInt(this, 50.0f);
            SectionListAdapter<SidebarSection> listAdapter = new SectionListAdapter<>(sidebarAdapter);
            final int dividerHeight = DeviceUtils.dpToPxInt(this, 1.0f);
            listAdapter.setSizeProvider(new SectionListAdapter.SizeProvider<SidebarSection>() {

                @Override
                public int getItemHeight(ListContext ctx, SidebarSection sidebarSection, int position) {
                    return sidebarSection == SidebarSection.divider ? dividerHeight : itemHeight;
                }

                @Override
                public int getItemOffset(ListContext ctx, SidebarSection sidebarSection, int position) {

                    return 0;
                }
            });
            sidebarItems = sidebarListView.bind(listAdapter);
        }
        if (DeviceUtils.isTablet(getResources())) {
            contentFrame.setScroller(new TabletScroller(this, contentFrame, getActionBarView()));
        } else {
            contentFrame.setScroller(new PhoneScroller(this, contentFrame, sidebarListView));
        }
        uploadProgressBar.setProgressProvider(new ProgressProvider(getUploadProgress()));

        if (navigationMode) {
            enterNavigationLayout();
        }

        accountConfirmationLayout.setOnClickListener(clickListener);
    }

    /**
     * Registers the action bar and builds the action buttons. The queue button uses the picker
     * layout on phones and the queue layout on tablets, and its view doubles as the queue counter.
     * The dim overlay animates over 350 ms.
     */
    public final void setupActionBar() {
        final ActionBar actionBar = ViewFinder.find(this, com.brirotix.gallery.R.id.action_bar);
        setActionBarView(actionBar);
        actionBar.setDelegate(getActionBarDelegate());
        actionBar.setSidebarClickListener(v -> onGalleryButtonClick(actionBar, v));
        actionBar.setNavigationBtnClickListener(this::onNavigationClick);
        if (uploadProgressBar != null) {
            uploadProgressBar.setProgressDrawable(new ColorDrawable(getResources().getColor(com.brirotix.gallery.R.color.green)));
        }
        uploadHelper = new UploadHelper(this);
        int uploadLayout = com.brirotix.gallery.R.layout.action_upload_picker;
        if (DeviceUtils.isTablet(getResources())) {
            uploadLayout = com.brirotix.gallery.R.layout.action_upload_queue;
        }
        uploadQueueButton = new ActionButtons(uploadLayout, this::onUploadQueueClick);
        cameraButton = new ActionButtons(com.brirotix.gallery.R.layout.action_camera, this::onCameraClick);
        uploadQueueCounter = (TextView) uploadQueueButton.getView(LayoutInflater.from(this));
        uploadButton = new ActionButtons(com.brirotix.gallery.R.layout.action_upload, this::onUploadClick);
        final View dimView = ViewFinder.find(this, com.brirotix.gallery.R.id.sidebar_dim);
        dimAnimator = new DimAnimator(dimView, false)
                .setAnimation(show -> AlphaAnimations.fade(dimView, 0.0f, show ? 1.0f : 0.0f))
                .setDuration(350L);
    }

    /**
     * A null sidebar title does nothing; otherwise the sidebar always toggles, and the click is
     * logged only when the title matches one of the two gallery titles.
     */
    private void onGalleryButtonClick(ActionBar actionBar, View view) {
        final CharSequence sidebarTitle = actionBar.getSidebarTitle();
        if (sidebarTitle == null) {
            return;
        }
        final String title = sidebarTitle.toString();
        if (TextCompare.areEqual(title, getString(com.brirotix.gallery.R.string.navigation_bar_gallery_title))
                || TextCompare.areEqual(title, getString(com.brirotix.gallery.R.string.navigation_bar_mi_title_brirotix))) {
            AppServices.from(this).analytics().logEvent("GalleryButtonClicked");
        }
        toggleNavigation();
    }

    private void onNavigationClick(View view) {
        handleBack();
    }

    /**
     * The content fragment gets the first chance; only an unhandled navigation click falls back to
     * onBackPressed.
     */
    public void handleBack() {
        if (!contentFragment.handleNavigationClick()) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        // The resume is tracked unless the activity is being recreated.
        if (!isRecreating()) {
            AnalyticsTracker.getInstance().track(AnalyticsEvent.APP_RESUMED);
        }
        super.onResume();
        musicController.addListener(this);
        updateMusicPlayerBar();
        // Clears the Mi Drive badge and count on every resume.
        resetMiDriveCount();
        SidebarSection.account.title = TitleFormatter.format(preferences.getAccountName(), com.brirotix.gallery.R.string.sidebar_account);
        // A storage request that was pending but is still not granted shows the settings dialog
        // once, because the pending flag is cleared first.
        if (storagePermissionState.isPending() && !PermissionUtils.hasStoragePermission(this)) {
            storagePermissionState.setPending(false);
            PermissionUtils.showSettingsDialog(this, getString(com.brirotix.gallery.R.string.permission_storage_denied_dialog, AppNameUtils.getAppName(this)));
        }
        // Descendants of the media content URI are observed too; onPause unregisters the observer.
        getContentResolver().registerContentObserver(MediaContract.Media.CONTENT_URI, true, mediaStoreObserver);
        ResumeTracker.track(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        musicController.removeListener(this);
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
    }

    @Override
    public boolean hasPendingWork() {
        return appServices.isBusy() || super.hasPendingWork();
    }

    /**
     * Gestures are refused while a tip is shown, the sidebar is open, progress is visible or the
     * action bar is expanded; otherwise the superclass decides.
     */
    @Override
    public boolean canHandleGesture(TouchGesture gesture) {
        // A visible tip consumes gestures.
        if (getSupportFragmentManager().findFragmentById(com.brirotix.gallery.R.id.tip_container) != null) {
            return false;
        }
        if (!isSidebarOpen() && !isProgressVisible()) {
            if (getActionBarView() != null && getActionBarView().isExpanded()) {
                return false;
            }
            return super.canHandleGesture(gesture);
        }
        return false;
    }

    @Override
    public void onDimChanged(DimEvent event) {
        boolean newDimmed = event.dimmed;
        // Repeated events with the same state do not redraw.
        if (dimmed == newDimmed) {
            return;
        }
        dimmed = newDimmed;
        invalidateViews();
    }

    /**
     * Badge and the static miDrive count both go to 0, then the list redraws.
     */
    public final void resetMiDriveCount() {
        if (customLayout != null) {
            customLayout.setBadgeCount(0);
        }
        SidebarSection.miDrive.count = 0;
        sidebarItems.notifyChanged();
    }

    @Override
    public void setIntent(Intent intent) {
        // Null extras are logged with a fresh Throwable to capture the stack, and miDriveId keeps
        // its previous value.
        super.setIntent(intent);
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            Logger.exception("SidebarActivity", "setIntent: extras is null", new Throwable());
            return;
        }

        readMiDriveId(bundle);
    }

    private void onUploadClick(View view) {
        openFilePicker();
    }

    private void onUploadQueueClick(View view) {
        openUploads();
    }

    /**
     * An unconfirmed account gets the sidebar dialog instead of a picker. Tablets open the uploads
     * panel in picker mode and phones start FilePickerActivity; either way the upload tip is
     * turned off.
     */
    public void openFilePicker() {
        if (!isActive()) {
            return;
        }
        if (SessionManager.getInstance().isAccountUnconfirmed()) {
            SidebarDialogFragment.show(getSupportFragmentManager());
            return;
        }
        if (DeviceUtils.isTablet(getResources())) {
            TabletUploadsFragment fragment = getTabletUploadsFragment();
            fragment.setPanelShown(true);
            fragment.setMode(TabletUploadsFragment.Mode.picker());
        } else {
            FilePickerActivity.start(this);
        }
        tipsController.setUploadTipEnabled(false);
    }

    /**
     * Adds the fragment with commitNow when missing, so the returned fragment is already attached
     * when callers set its panel and mode.
     */
    public final TabletUploadsFragment getTabletUploadsFragment() {
        TabletUploadsFragment fragment = FragmentLookup.find(getSupportFragmentManager(), TabletUploadsFragment.class);
        if (fragment == null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            fragment = new TabletUploadsFragment();
            tx.add(com.brirotix.gallery.R.id.tablet_uploads, fragment).commitNow();
        }
        return fragment;
    }

    /**
     * Tablet layouts open the panel in queue mode; otherwise the content fragment navigates to the
     * uploads screen.
     */
    public void openUploads() {
        if (DeviceUtils.isTabletLayout(getResources())) {
            TabletUploadsFragment fragment = getTabletUploadsFragment();
            fragment.setPanelShown(true);
            fragment.setMode(TabletUploadsFragment.Mode.queue());
        } else {
            contentFragment.navigate(SettingsNavigator.uploads());
        }
    }

    public void openAccountSettings() {
        if (!isReady()) {
            return;
        }
        contentFragment.navigate(SettingsNavigator.Screens.account());
    }

    private void onCameraClick(View view) {
        openCameraOrDialog();
    }

    /**
     * The camera dialog appears only when the feature is enabled and the tips controller asks for
     * it, otherwise the camera starts; the current section is logged in both cases.
     */
    public void openCameraOrDialog() {
        if (AppServices.from(this).features().isEnabled(Feature.DISPLAY_CAMERA_DIALOG)
                && tipsController.shouldShowCameraDialog()) {
            CameraDialogFragment.show(getSupportFragmentManager());
        }
        else {
            openCamera();
        }
        logSectionAnalytics();
    }

    /** Whether a camera app can take a picture (the intent openCamera starts). */
    public boolean hasCamera() {
        // Checks the same action openCamera starts.
        return new Intent("android.media.action.STILL_IMAGE_CAMERA").resolveActivity(getPackageManager()) != null;
    }

    public void openCamera() {
        Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        // NEW_TASK starts the camera outside this activity's task; with no matching app a toast is
        // shown instead of a crash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, com.brirotix.gallery.R.string.camera_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Selections count only while active and in navigation mode, and dividers are never
     * selectable.
     */
    public void onSectionSelected(SidebarSection item) {
        if (!isActive()) {
            return;
        }
        if (!navigationMode
                || item == SidebarSection.divider) {
            return;
        }
        selectSection(item);
    }

    public final void showSidebarList(boolean animate) {
        if (sidebarListView != null) {
            // Refreshes title, actions, selection and avatar before the list appears.
            refreshSidebar();
            sidebarListView.setVisibility(View.VISIBLE);
            if (animate) {
                sidebarListView.setOpeningAnimation(sectionCount, 500, 50);
            } else {
                sidebarListView.clearAnimation();
            }
            tipsController.setSidebarTipEnabled(false);
            contentFragment.onSidebarShown();
        }
    }

    public final void hideSidebarList(boolean animate) {
        if (sidebarListView != null) {
            // resetNavigation calls exitNavigationMode; when this runs from exitNavigationLayout
            // the flag is already false, so that call returns at once and does not recurse.
            resetNavigation();
            if (animate) {
                sidebarListView.setClosingAnimation(350);
            } else {
                sidebarListView.clearAnimation();
            }
            sidebarListView.setVisibility(View.GONE);
            contentFragment.onSidebarHidden();
        }
    }

    /**
     * Returns whether the mode actually changed; inactive activities never change it.
     */
    public boolean toggleNavigation() {
        if (!isActive()) {
            return false;
        }
        if (navigationMode) {
            return exitNavigationMode();
        } else {
            return enterNavigationMode();
        }
    }

    /**
     * The flag is set before the layout changes, so the invalidateViews that enterNavigationLayout
     * ends with already sees navigation mode.
     */
    public boolean enterNavigationMode() {
        boolean enteringNavMode = !navigationMode && shouldEnterNavigation();
        if (enteringNavMode) {
            navigationMode = true;
            enterNavigationLayout();
            return true;
        }
        return false;
    }

    /**
     * Clears the flag before the layout changes, so the final invalidateViews sees the closed
     * state.
     */
    public boolean exitNavigationMode() {
        if (navigationMode) {
            navigationMode = false;
            exitNavigationLayout();
            return true;
        }
        return false;
    }

    /**
     * Opening needs either an action bar that allows it or an AccountSettingsFragment present, and
     * additionally no modal and no blocking fragment.
     */
    public final boolean shouldEnterNavigation() {
        boolean canOpen = (getActionBarView() != null && getActionBarView().canOpenSidebar()) ||
                FragmentSearch.any(getSupportFragmentManager(), f -> f instanceof AccountSettingsFragment);
        return canOpen && !isModalActive() && !hasBlockingFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed on every start; onStop clears it along with any still-pending welcome dialog
        // subscription.
        subscriptions.add(accountState.observeChanges().subscribe(this::onDriveModeChanged));
    }

    @Override
    public void onStop() {
        super.onStop();
        subscriptions.clear();
    }

    @Override
    public void onBroadcast(String action, Bundle extras) {
        super.onBroadcast(action, extras);

        // Account updates retitle the account row, login changes rebuild the whole list, and
        // avatar updates refresh both the row icon and the tablet custom layout.
        switch (action) {
            case "ACTION_ACCOUNT_UPDATED":
                SidebarSection.account.title = TitleFormatter.format(preferences.getAccountName(), com.brirotix.gallery.R.string.sidebar_account);
                sidebarItems.notifyChanged();
                break;
            case "ACTION_LOGIN_STATE_CHANGED":
                loadSidebarItems();
                break;
            case "ACTION_USERPIC_UPDATED":
                refreshAccountIcon();
                if (customLayout != null) {
                    customLayout.updateAvatar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the small avatar and puts it on the shared account section constant.
     */
    public final void refreshAccountIcon() {
        Bitmap bitmap = preferences.getAvatar(com.brirotix.gallery.R.dimen.avatar_size_small);
        SidebarSection.account.icon = new BitmapDrawable(getResources(), bitmap);
        if (sidebarItems != null) {
            sidebarItems.notifyChanged();
        }
    }

    public final void refreshSidebar() {
        updateTitle();
        updateActions();
        if (sidebarListView != null) {
            // Marks the current section as selected without animation.
            sidebarListView.select(sidebarAdapter, getCurrentSection(), false);
        }
        refreshAccountIcon();
    }

    /**
     * The bar is inflated from its stub once, the first time a playlist exists; the null check
     * keeps the stub from being inflated twice. Phones open the player on tap, tablets handle
     * playlist clicks.
     */
    public final void updateMusicPlayerBar() {
        if (musicPlayerBar == null && musicController.getPlaylist() != null) {
            musicPlayerBar = (MusicPlayerBar) musicPlayerBarStub.inflate();
            if (!DeviceUtils.isTablet(getResources())) {
                musicPlayerBar.setOnClickListener(this::onMusicPlayerClick);
            } else {
                musicPlayerBar.setOnPlaylistClickListener(this::onPlaylistClick);
            }
            musicPlayerBar.setCanBeVisible(canShowMusicPlayerBar());
        }

        if (DeviceUtils.isTablet(getResources())) {
            return;
        }

        // On phones, reopen the player screen once it was left while still playing.
        if (musicController.isPlayerScreenOpen()) {
            musicWasOpen = true;
            return;
        } else if (!musicController.isPlayerScreenOpen() && musicWasOpen) {
            musicWasOpen = false;
            if (musicController.isPlaying()) {
                MusicPlayerActivity_.intent(this).start();
            }
        }
    }

    public final void startInitialServices() {
        // Fresh-launch work: broadcast a clear-state launch, ask ActionService to refresh
        // free-storage info, and post a cache refresh.
        LocalBroadcaster.getInstance().broadcast("ACTION_LAUNCH_WITH_CLEAR_STATE");
        startService(new Intent(this, ActionService.class).setAction("ACTION_REFRESH_FREE_STORAGE_INFO"));
        HandlerProvider.get().post(() -> AppHolder.getInstance().getCache().refresh());
    }

    /**
     * Runs the startup permission request once; marking it done first makes later calls skip it.
     * Lite mode asks for the smaller permission set.
     */
    public void requestStoragePermission() {
        PermissionManager permissionManager = PermissionManager.get(this);
        if (!permissionManager.isStartupRequestDone()) {
            permissionManager.markStartupRequestDone();
            requestPermissionsWithRationale(
                    App.isLiteMode() ? AppActivity.LITE_PERMISSIONS : AppActivity.FULL_PERMISSIONS,
                    getString(com.brirotix.gallery.R.string.permission_startup_rationale),
                    true);
        }
    }

    /**
     * Only reads the flag; setupListAdapter applies the layout later, once views exist.
     */
    public final void restoreNavigationMode(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        navigationMode = savedInstanceState.getBoolean("isInNavigationMode");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("isInNavigationMode", navigationMode);
    }

    /**
     * Phones show the list, animated only while active. Tablets reuse or create the custom layout,
     * swap it into a cleared action bar and reset its badge. The closing invalidateViews then lays
     * out the rest.
     */
    public final void enterNavigationLayout() {
        dimAnimator.setShown(true, shouldAnimate());
        if (!DeviceUtils.isTablet(getResources())) {
            showSidebarList(isActive());
        } else {
            if (customLayout == null) {
                customLayout = new CustomLayout(this);
            }
            ActionBarBase actionBar = getActionBarView();
            actionBar.reset();
            actionBar.clearActions();
            actionBar.setCustomLayout(customLayout);
            actionBar.reset();
            customLayout.setBadgeCount(0);
        }
        invalidateViews();
    }

    public final void exitNavigationLayout() {
        // Phones hide the list; tablets remove the custom layout from the action bar.
        dimAnimator.setShown(false, shouldAnimate());
        if (!DeviceUtils.isTablet(getResources())) {
            hideSidebarList(isActive());
        } else {
            getActionBarView().setCustomLayout(null);
        }
        invalidateViews();
    }

    public final void resetNavigation() {
        exitNavigationMode();
    }

    /**
     * A null manager means the activity's; executePendingTransactions makes the removal finished
     * on return.
     */
    public void dismissFragment(FragmentManager fm, String tag) {
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        final Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction tx = fm.beginTransaction();
            tx.remove(fragment);
            tx.commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * Replacing in the tip container keeps at most one tip there; while it exists canHandleGesture
     * refuses gestures. Inactive activities show nothing.
     */
    public void showTip(FragmentManager fm, TipFragment fragment, String tag, boolean animate) {
        if (!isActive()) {
            return;
        }

        if (fm == null) {
            fm = getSupportFragmentManager();
        }

        FragmentTransaction tx = fm.beginTransaction();
        if (animate) {
            fragment.setAnimations(tx);
        }
        tx.replace(com.brirotix.gallery.R.id.tip_container, fragment, tag);
        tx.commit();
    }

    /**
     * Removes whatever fragment sits in the tip container; the commit is scheduled, not run
     * immediately.
     */
    public void dismissTipFragment() {
        FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentById(com.brirotix.gallery.R.id.tip_container);
        if (fragment != null) {
            fm.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    /**
     * Only the all, photos, videos and favorites sections are logged.
     */
    public final void logSectionAnalytics() {
        switch (getCurrentSection()) {
            case all:
                TabAnalytics.logAll();
                break;
            case photos:
                TabAnalytics.logPhotos();
                break;
            case videos:
                TabAnalytics.logVideos();
                break;
            case favorites:
                TabAnalytics.logFavorites();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the sidebar first, then always navigates to the section root. The switch is logged
     * only when the section changes. Example: discover to photos logs
     * "GalleryPhotoVideoTabsSwitched" and calls DiscoverTracker.onLeave; discover to discover logs
     * nothing and tracks nothing.
     */
    public void selectSection(SidebarSection section) {
        exitNavigationMode();
        SidebarSection current = getCurrentSection();

        if (current != section) {
            logSectionSwitch(section);
        }

        contentFragment.navigateRoot(SettingsNavigator.sectionTag(section),
                SettingsNavigator.section(section, DeviceUtils.isTabletLayout(getResources())));
        final boolean enteringDiscover = section == SidebarSection.discover && current != SidebarSection.discover;
        final boolean leavingDiscover = section != SidebarSection.discover && current == SidebarSection.discover;
        if (enteringDiscover) {
            DiscoverTracker.onEnter();
        }
        if (leavingDiscover) {
            DiscoverTracker.onLeave();
        }
    }

    /**
     * Open means the list view exists and is visible; on tablets, where the list is not shown, it
     * stays false.
     */
    public boolean isSidebarOpen() {
        return sidebarListView != null && sidebarListView.getVisibility() == View.VISIBLE;
    }

    /** A search field (the bar's custom layout) is open in the bar. */
    public boolean isSearchOpened() {
        return getActionBarView() != null && getActionBarView().isExpanded();
    }

    public boolean isInNavigationMode() {
        return navigationMode;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public SidebarCallbacks getActionBarDelegate() {
        return sidebarCallbacks;
    }

    public ViewGroup getActionBarOverlay() {
        return actionBarOverlay;
    }

    public ActionButtons getCameraButton() {
        return cameraButton;
    }

    public ActionButtons getUploadButton() {
        return uploadButton;
    }

    public ActionButtons getUploadQueueButton() {
        return uploadQueueButton;
    }

    public TextView getUploadQueueCounter() {
        return uploadQueueCounter;
    }

    public SidebarSection getCurrentSection() {
        // The current fragment's int argument "section" is an ordinal of SidebarSection; a missing
        // fragment or argument gives none. Example: argument 2 gives the enum's third constant.
        final AppFragment fragment = contentFragment.getCurrentFragment();
        int section = fragment != null ? fragment.getIntArg("section", -1) : -1;
        return section >= 0 ? SidebarSection.values()[section] : SidebarSection.none;
    }

    public final void logSectionSwitch(SidebarSection section) {
        // The all, photos and videos tabs count as photo/video switches; every other section is
        // logged as a sidebar switch.
        boolean isPhotoVideo = section == SidebarSection.all || section == SidebarSection.photos
                || section == SidebarSection.videos;
        AppServices.from(this).analytics().logEvent(
                isPhotoVideo ? "GalleryPhotoVideoTabsSwitched" : "GallerySidebarSwitched");
    }

    /**
     * A null manager means the activity's own.
     */
    public Fragment findFragment(FragmentManager fm, String tag) {
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        return fm.findFragmentByTag(tag);
    }

    public void setPlaylistVisible(boolean visible) {
        if (musicPlayerBar != null) {
            musicPlayerBar.setPlaylistVisible(visible);
        }
    }

    /**
     * Each constant's name is also the extras key that triggers it and carries its id.
     */
    public enum SidebarAction {
        ADD_TO_FAVORITE,
        ADD_TO_COLLECTION,
        OPEN_MEDIA_VIEWER,
        CLOSE_ACTIVITY
    }

    public final void updateOrientation() {
        if (DeviceUtils.isTablet(getResources())) {
            // Tablets follow the sensor; phones are held in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public final void showPendingNotice() {
        // Checked on every onUpdateViews; a dialog is shown whenever a notice is returned.
        PendingNotice notice = preferences.takePendingNotice();
        if (notice != null) {
            PendingNoticeDialog.newInstance(notice).show(getSupportFragmentManager(), null);
        }
    }

    public boolean canShowMusicPlayerBar() {
        boolean isTablet = DeviceUtils.isTablet(getResources());
        // Tablets show the bar only in the music section; phones show it unless a blocking
        // fragment is present.
        return isTablet ? getCurrentSection() == SidebarSection.music : !hasBlockingFragment();
    }

    @Override
    public void onMessage(final int id, Bundle bundle) {
        super.onMessage(id, bundle);

        switch (id) {
            case com.brirotix.gallery.R.id.message_open_uploads:
                openUploads();
                break;
            case com.brirotix.gallery.R.id.message_open_photos:
                // These two cases pick the layout from isTabletDevice rather than from resources.
                contentFragment.navigate(SettingsNavigator.section(SidebarSection.photos, DeviceUtils.isTabletDevice()));
                break;
            case com.brirotix.gallery.R.id.message_open_videos:
                contentFragment.navigate(SettingsNavigator.section(SidebarSection.videos, DeviceUtils.isTabletDevice()));
                break;
            case com.brirotix.gallery.R.id.message_open_upload_settings:
                contentFragment.navigate(SettingsNavigator.Screens.uploadSettings());
                break;
            case com.brirotix.gallery.R.id.message_join_mi_drive:
                DialogLauncher.showJoinMiDrive(getSupportFragmentManager(), bundle);
                break;
            case com.brirotix.gallery.R.id.message_open_music_player:
                // The music root is set first; phones then also open the full player screen.
                contentFragment.navigateRoot(SettingsNavigator.Music.player(), SettingsNavigator.Music.playlist());
                if (!DeviceUtils.isTablet(getResources())) {
                    MusicPlayerActivity_.intent(this).start();
                }
                break;
            case com.brirotix.gallery.R.id.message_open_media_view:
                MediaViewerActivity.createFactoryFromContext(this).extras(bundle).startForResult(10007);
                break;
            default:
                break;
        }
    }

    public class MiDriveState {
        public long miDriveId;

        public MiDriveState() {
            miDriveId = -1L;
        }
    }

    /**
     * Maps each SidebarAction to a handler that reads its id and posts a bus event; the subscriber
     * methods below carry out favorite, collection and viewer events on the activity.
     */
    public class ExtrasDispatcher {

        /**
         * Keyed by action, so each action has at most one handler.
         */
        public final EnumMap<SidebarAction, ExtraHandler<Bundle>> entryHandlers;

        public ExtrasDispatcher() {
            this.entryHandlers = new EnumMap<>(SidebarAction.class);
            this.entryHandlers.put(SidebarAction.ADD_TO_FAVORITE, bundle -> {
                // A key that is present but not a long gives getLong's default of 0.
                long id = bundle.getLong(SidebarAction.ADD_TO_FAVORITE.name());
                AppEventBus.get().post(new AddToFavoriteEvent(id));
            });
            this.entryHandlers.put(SidebarAction.ADD_TO_COLLECTION, bundle -> {
                long id = bundle.getLong(SidebarAction.ADD_TO_COLLECTION.name());
                AppEventBus.get().post(new AddToCollectionEvent(id));
            });
            this.entryHandlers.put(SidebarAction.OPEN_MEDIA_VIEWER, bundle -> {
                long id = bundle.getLong(SidebarAction.OPEN_MEDIA_VIEWER.name());
                AppEventBus.get().post(new OpenMediaViewerEvent(id));
            });
            this.entryHandlers.put(SidebarAction.CLOSE_ACTIVITY, bundle -> {
                AppEventBus.get().post(new CloseActivityEvent());
            });
        }

        // Runs the handler of every action whose name is a key of the extras. This dispatcher takes
        // the posts of its own activity's extras only; the activity joins the bus after them.
        public void dispatch(Bundle bundle) {
            AppEventBus.get().register(this);
            if (bundle != null) {
                for (SidebarAction action : SidebarAction.values()) {
                    if (bundle.containsKey(action.name())) {
                        ExtraHandler<Bundle> handler = this.entryHandlers.get(action);
                        if (handler != null) {
                            handler.handle(bundle);
                        }
                    }
                }
            }
            AppEventBus.get().unregister(this);
            AppEventBus.get().register(SidebarActivity.this);
        }

        @Subscribe
        public void onAddToFavorite(AddToFavoriteEvent event) {
            // Marks the item as favorite with the home screen as source.
            new FavoriteRequest().setMediaItemId(event.id).setFavorite(true).setSource(Screen.home()).start(SidebarActivity.this);
        }

        @Subscribe
        public void onAddToCollection(AddToCollectionEvent event) {
            new AddToCollectionRequest().setLocalItemId(event.id).setSource(Screen.home()).startPicker(SidebarActivity.this);
        }

        @Subscribe
        public void onOpenMediaViewer(OpenMediaViewerEvent event) {
            // Example: id 42 opens the viewer on key "media-item-42".
            MediaViewerActivity.createFactoryFromContext(SidebarActivity.this)
                    .setItemKey("media-item-" + event.id).startForResult(10007);
        }
    }

}
