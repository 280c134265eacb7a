/*
 * Runs a full-screen media viewer that picks its loader from viewer-mode bits in the launch
 * intent, hands the loaded MediaViewerData to a pager fragment, and shows comments or metadata in
 * an overlay panel beside or over the pager. onCreate reads intent extras and saved state, binds
 * views and starts the single loader. onResume either installs a new pager on first launch or
 * re-finds fragments restored by the FragmentManager, then opens any panel deferred from that
 * step. onLoadFinished stores the data, finishes on a complete empty result and jumps the pager
 * once to the loader's initial item. panelState is the shared switch for the panels: setPanelState
 * records it, and updateOverlayPanels brings the panel, the two containers and the pager's
 * visibility hint in line with it.
 */
package com.brirotix.mediaviewer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.brirotix.discover.tagitems.TabletDiscoverTagItemsActivity;
import com.brirotix.gallery.R;
import com.brirotix.notification.NotificationActivity;
import com.brirotix.ui.components.FrameLayout;
import com.brirotix.ui.components.MiDriveBadge;
import com.brirotix.ui.components.TextView;
import com.brirotix.ui.components.actionbar.ActionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AnalyticsEvents;
import unnamed.AnalyticsManager;
import unnamed.LocalBroadcaster;
import unnamed.AppServices;
import unnamed.BaseItemLoader;
import unnamed.ClusterItemLoader;
import unnamed.ColorUtils;
import unnamed.CommentListFragment;
import unnamed.ContainerGeoItemLoader;
import unnamed.DeviceUtils;
import unnamed.DisposableBag;
import unnamed.DrawableUtils;
import unnamed.FailureResult;
import unnamed.FinishSignal;
import unnamed.GeoItemLoader;
import unnamed.IntentItemLoader;
import unnamed.ItemIdsLoader;
import unnamed.Logger;
import unnamed.MediaContract;
import unnamed.MediaEvent;
import unnamed.MediaItem;
import unnamed.MediaItemLoader;
import unnamed.MediaPagerFragment;
import unnamed.MediaQueryLoader;
import unnamed.MediaViewerData;
import unnamed.MediaViewerIntentBuilder;
import unnamed.MediaViewerItem;
import unnamed.MediaViewerSession;
import unnamed.MetaDataFragment;
import unnamed.OverlayDialogs;
import unnamed.PanelContainer;
import unnamed.PendingAction;
import unnamed.PanelScroller;
import unnamed.PermissionUtils;
import unnamed.ProgressListener;
import unnamed.ProgressSource;
import unnamed.ProgressTracker;
import unnamed.ProtectedListener;
import unnamed.SharedLinkItemLoader;
import unnamed.Subscription;
import unnamed.TagRegistry;
import unnamed.ViewFinder;

/**
 * The activity is its own callback for the one loader id, loader_preview_data, and listens to the
 * progress tracker only between onResume and onPause.
 */
public final class MediaViewerActivity extends NotificationActivity
        implements LoaderManager.LoaderCallbacks<MediaViewerData>, PanelContainer.Listener, ProgressListener,
        PanelScroller.Callback, ProtectedListener {

    /**
     * Fragment tags used to find fragments again after recreation and in the ensure methods;
     * changing one means a restored fragment is no longer found and a second copy gets added.
     */
    private static final String TAG_METADATA_FRAGMENT = "MetaDataFragment";

    private static final String TAG_COMMENT_LIST_FRAGMENT = "CommentListFragment";

    private static final String TAG_PAGER_FRAGMENT = "pagerFragment";

    /**
     * Intent extra keys read by readIntentExtras; this one is also the result-intent key that
     * notifyItemChanged writes back to the caller.
     */
    private static final String EXTRA_OPENED_SIMILAR_STACKS = "openedSimilarStacks";

    private static final String EXTRA_SHARING_URL = "sharingUrl";

    private static final String EXTRA_SHARING_KEY = "sharingKey";

    private static final String EXTRA_CONTAINER_ID = "containerId";

    private static final String EXTRA_INIT_CONTAINER_ITEM_ID = "initContainerItemId";

    private static final String EXTRA_INIT_MEDIA_ITEM_ID = "initMediaItemId";

    private static final String EXTRA_MEDIA_ITEM_IDS = "mediaItemIds";

    /**
     * Read on every getViewerMode call from whatever getIntent returns at that moment, so nothing
     * caches the mode.
     */
    private static final String EXTRA_MEDIA_VIEWER_MODE = "mediaViewerMode";

    /**
     * Results for this code are forwarded to the pager in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_PHOTO = 10015;

    private static final String EXTRA_SHOW_DETAILS = "showDetails";

    /**
     * Keys written in onSaveInstanceState and read in restoreState; both sides must use the same
     * key and value type.
     */
    private static final String EXTRA_IS_DRAG_ACTION = "isDragAction";

    private static final String EXTRA_SCHEDULED_DROP_ACTION = "scheduledDropAction";

    private static final String EXTRA_CURRENT_ITEM_ID = "currentItemId";

    private static final String EXTRA_CURRENT_ITEM_UPDATED = "currentItemUpdated";

    private static final String EXTRA_PANEL_STATE = "panelState";

    private static final String NEED_TO_TRACK_BROWSE = "needToTrackBrowse";

    private static final String EXTRA_CACHED_IDS = "cachedMediaItemIds";

    /**
     * A result for this code only logs a browse event.
     */
    private static final int REQUEST_CODE_TAG_ITEMS = 10012;

    private static final String TAG = "MediaViewerActivity";

    /**
     * At most one panel is open at a time; CLOSED leaves the pager alone on screen.
     */
    public enum PanelState {
        CLOSED, COMMENTS, METADATA
    }

    /**
     * Carries the background drawable across a configuration change through
     * onRetainCustomNonConfigurationInstance; getRetainedDrawable reads it back.
     */
    public static class RetainedState {
        public Drawable backgroundDrawable;
    }

    public FrameLayout overlayPanel;

    public View commentsContainer;

    public View metadataContainer;

    public View progressView;

    public TextView progressText;

    public View activityIndicator;

    public ImageView currentBackground;

    public ImageView previousBackground;

    public Drawable placeholderBackground;

    public MiDriveBadge commentsBadge;

    /**
     * Filled by bindViews and cleared in refreshPanelsOnResume once its views are made invisible,
     * so that happens a single time per list fill.
     */
    public List<View> hiddenViews;

    public CommentListFragment commentListFragment;

    public MetaDataFragment metaDataFragment;

    public MediaPagerFragment pagerFragment;

    public ProgressTracker progressTracker;

    public MediaViewerSession mediaSession;

    public Intent launchIntent;

    /**
     * A single intent reused for the result; each notifyItemChanged overwrites its extras and sets
     * it again as the result.
     */
    public final Intent resultIntent = new Intent();

    public final DisposableBag disposables = new DisposableBag(this);

    /**
     * Registered in onResume and unregistered in onPause. Any change under the items URI,
     * descendants included, dismisses all overlay dialogs so none stays open over items that may
     * have changed.
     */
    public ContentObserver mediaStoreObserver =
            new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    OverlayDialogs.dismissAll(getSupportFragmentManager());
                }

            };

    /**
     * Passed to the mode-0x8 loader; saved and restored across recreation, grown by
     * addCachedItemId and shrunk by removeItem.
     */
    public HashSet<Long> cachedMediaItemIds = new HashSet<Long>();

    public HashSet<Long> openedSimilarStacks;

    public String sharingUrl;

    public String sharingKey;

    /**
     * Long.MIN_VALUE marks an id as not set, here and in the other id fields; readIntentExtras
     * resets to it when an extra is missing.
     */
    public long containerId = Long.MIN_VALUE;

    public long initContainerItemId = Long.MIN_VALUE;

    public long initMediaItemId = Long.MIN_VALUE;

    /**
     * Default holds just the unset marker; the ItemIdsLoader of mode 0x200 receives whatever array
     * readIntentExtras left here.
     */
    public long[] mediaItemIds = {Long.MIN_VALUE};

    /**
     * True only when there is no saved state; refreshPanelsOnResume consumes it once to create the
     * pager.
     */
    public boolean initialLoadPending;

    /**
     * Set by handleIntent for camera-style launches; it changes how hasMediaAccess and onStart
     * decide and is passed to the pager.
     */
    public boolean fromExternalIntent = false;

    /**
     * Saved across recreation; dismissPanelIfOpen consumes it as one back press before looking at
     * panels.
     */
    public boolean isDragAction = false;

    public PanelState panelState = PanelState.CLOSED;
    // If toggled to initialize state, do it only once
    public boolean currentItemUpdated = false;

    public boolean needToTrackBrowse = true;

    public PendingAction scheduledDropAction;

    /**
     * Starts as an empty data object so reads before the first delivery do not meet null, and the
     * activity indicator shows meanwhile.
     */
    public MediaViewerData mediaItemsData = new MediaViewerData(0);

    /**
     * The item on screen: set from saved state, from the pager's initial id, from the loader's
     * initialItemId once, and by notifyItemChanged.
     */
    public long currentItemId;

    /**
     * Set in onStart for mode 0x1000 and cancelled in onStop.
     */
    public Subscription pendingSubscription;

    /**
     * Deferred panel openings: set by refreshPanelsOnResume, consumed right after in onResume.
     */
    public boolean showCommentsOnResume = false;

    public boolean showMetadataOnResume = false;

    /**
     * Set by the builder's showDetails: the pager shows the opened item with its details until it
     * has shown them once.
     */
    public boolean detailsVisible = false;

    /**
     * Both factories return a builder bound to the given fragment or context.
     */
    public static MediaViewerIntentBuilder createFactoryFromFragment(Fragment fragment) {
        return new MediaViewerIntentBuilder(fragment);
    }

    public static MediaViewerIntentBuilder createFactoryFromContext(Context context) {
        return new MediaViewerIntentBuilder(context);
    }

    /**
     * On a tablet layout fullScreen is true, so closeOrFinish skips panel dismissal and finishes
     * unless the pager has an expanded overlay.
     */
    private void onNavigationClick(View navigationButton) {
        closeOrFinish(DeviceUtils.isTabletLayout(getResources()));
    }

    /**
     * While progress is visible nothing happens. Otherwise an expanded pager overlay is closed
     * first; else, when fullScreen is true the short-circuit skips dismissPanelIfOpen and the
     * activity finishes. Phone back with metadata open: fullScreen is false, dismissPanelIfOpen
     * closes the panel and returns true, so nothing finishes; a second back finds CLOSED and
     * finishes.
     */
    public final void closeOrFinish(boolean fullScreen) {
        if (isProgressVisible()) {
            return;
        }
        if (pagerFragment != null && pagerFragment.isLayoutExpanded()) {
            pagerFragment.closeOverlay(true);
        } else if (fullScreen || !dismissPanelIfOpen()) {
            applyTransition();
            finish();
        }
    }

    /**
     * The progress view's visibility serves as the busy flag that blocks closing and failure
     * handling.
     */
    public boolean isProgressVisible() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * Signal callback: finishes only when the signal has turned inactive and the activity still
     * runs.
     */
    private void finishIfNotReady(FinishSignal signal) throws Exception {
        if (!signal.isActive() && isRunning()) {
            finish();
        }
    }

    /**
     * Each field falls back to its default when its key is missing, so a new intent never keeps
     * values from the old one; with no extras bundle at all the fields are left unchanged.
     */
    public final void readIntentExtras() {
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            if (intentBundle.containsKey(EXTRA_SHARING_URL)) {
                sharingUrl = intentBundle.getString(EXTRA_SHARING_URL);
            } else {
                sharingUrl = null;
            }
            if (intentBundle.containsKey(EXTRA_SHARING_KEY)) {
                sharingKey = intentBundle.getString(EXTRA_SHARING_KEY);
            } else {
                sharingKey = null;
            }
            if (intentBundle.containsKey(EXTRA_OPENED_SIMILAR_STACKS)) {
                // Unchecked cast of a serialized set; a value of another type fails here with
                // ClassCastException.
                openedSimilarStacks =
                        (HashSet<Long>) intentBundle.getSerializable(EXTRA_OPENED_SIMILAR_STACKS);
            } else {
                openedSimilarStacks = null;
            }
            if (intentBundle.containsKey(EXTRA_CONTAINER_ID)) {
                containerId = intentBundle.getLong(EXTRA_CONTAINER_ID);
            } else {
                containerId = Long.MIN_VALUE;
            }
            if (intentBundle.containsKey(EXTRA_INIT_CONTAINER_ITEM_ID)) {
                initContainerItemId =
                        intentBundle.getLong(EXTRA_INIT_CONTAINER_ITEM_ID);
            } else {
                initContainerItemId = Long.MIN_VALUE;
            }
            if (intentBundle.containsKey(EXTRA_INIT_MEDIA_ITEM_ID)) {
                initMediaItemId =
                        intentBundle.getLong(EXTRA_INIT_MEDIA_ITEM_ID);
            } else {
                initMediaItemId = Long.MIN_VALUE;
            }
            if (intentBundle.containsKey(EXTRA_MEDIA_ITEM_IDS)) {
                mediaItemIds = intentBundle.getLongArray(EXTRA_MEDIA_ITEM_IDS);
            } else {
                mediaItemIds = new long[] {Long.MIN_VALUE};
            }
        }
    }

    /**
     * restartLoader, not initLoader, so a loader created before access was granted runs again with
     * access.
     */
    @Override
    public void onPermissionsChecked() {
        super.onPermissionsChecked();
        if (!hasMediaAccess()) {
            Toast.makeText(
                    this,
                    getResources().getString(
                            R.string.grant_permission_dialog_toast_no_permission),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            getSupportLoaderManager().restartLoader(R.id.loader_preview_data, null, this);
        }
    }

    /**
     * Only camera-style launches and ACTION_VIEW intents become launchIntent; other intents leave
     * the previous launchIntent in place.
     */
    public final void handleIntent(Intent intent) {
        Logger.debug(TAG, "handleIntent: %s", intent);
        if (intent != null) {
            String className = intent.getComponent() != null
                    ? intent.getComponent().getClassName() : null;
            // Launches through the preview aliases or a camera review are shown as a camera preview
            boolean previewAlias = className != null
                    && (IntentItemLoader.CAMERA_ACTIVITY_NAMES[0].equals(className)
                    || IntentItemLoader.CAMERA_ACTIVITY_NAMES[1].equals(className));
            // A REVIEW action or one of the two camera alias components marks the launch as
            // external and swaps in the camera preview transition.
            if (previewAlias || "com.android.camera.action.REVIEW".equals(
                    intent.getAction())) {
                fromExternalIntent = true;
                overridePendingTransition(
                        R.anim.camera_preview_enter,
                        R.anim.camera_preview_exit);
                launchIntent = intent;
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                launchIntent = intent;
            }
        }
    }

    /**
     * Syncs every derived view from the current panelState, data and mode.
     */
    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        updateOverlayPanels(isAnimationEnabled());
        updateCommentsBadge();
        // The indicator spins as long as no items have been delivered.
        activityIndicator
                .setVisibility(mediaItemsData.isEmpty() ? View.VISIBLE : View.GONE);
        finishIfAllLoaded();
        updateActionBarStyle();
        if ((getViewerMode() & 0x1000) != 0) {
            applyFinishSignalMode();
        }
        // A darker status bar while the metadata panel is open; transparent otherwise.
        if (panelState == PanelState.METADATA) {
            setStatusBarColorRes(R.color.black_30);
        } else {
            setStatusBarColorRes(R.color.transparent);
        }
    }

    /**
     * Finishes only when the data both reports removal and is empty; runWhenResumed defers the
     * finish until the activity is resumed.
     */
    public final void finishIfAllLoaded() {
        if (mediaItemsData.isRemoved() && mediaItemsData.isEmpty()) {
            runWhenResumed(this::finish);
        }
    }

    public final void updateCommentsBadge() {
        if (commentsBadge != null) {
            MediaViewerItem item = mediaItemsData
                    .getItem(currentItemId);
            // A current item missing from the data shows a count of 0.
            commentsBadge.setCount(item != null ? item.getCommentCount() : 0);
        }
    }

    @Override
    public void updateSystemUiVisibility() {
        super.updateSystemUiVisibility();
        // The pager's system UI flags apply only while it is user-visible; otherwise 0 is applied.
        applySystemUiVisibility(pagerFragment != null && pagerFragment.getUserVisibleHint()
                ? pagerFragment.getSystemUiVisibility() : 0);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // A non-animated sync after resume, so panels restored with state appear without an entry
        // animation.
        updateOverlayPanels(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-added every resume; updateProgress right after picks up changes that happened while
        // paused.
        progressTracker.addListener(this);
        refreshPanelsOnResume();
        updateProgress();
        // Deferred comments open only on tablets; on phones the flag stays set, and
        // isCommentsPending keeps reporting it.
        if (showCommentsOnResume && DeviceUtils.isTablet(this)) {
            showCommentsOnResume = false;
            openCommentsPanel(false);
        } else if (showMetadataOnResume) {
            showMetadataOnResume = false;
            openMetadataPanel(false);
        }
        getContentResolver().registerContentObserver(MediaContract.Items.CONTENT_URI, true,
                mediaStoreObserver);
    }

    public final void refreshPanelsOnResume() {
        // With a launch intent the pager starts on the unset id, leaving the choice of item to the
        // loader's initialItemId in onLoadFinished.
        if (launchIntent != null) {
            initContainerItemId = Long.MIN_VALUE;
        }
        ActionBar actionBar = getNavigationBtn();
        actionBar.setNavigationBtnClickListener(this::onNavigationClick);

        // First launch: build the pager on the initial container item. Mode bit 0x800 asks for the
        // comments panel to open on the first resume.
        if (initialLoadPending) {
            initialLoadPending = false;
            currentItemId = initContainerItemId;
            initPager(currentItemId);
            if ((getViewerMode() & 0x800) != 0) {
                showCommentsOnResume = true;
            } else if (panelState == PanelState.COMMENTS) {
                showCommentsOnResume = true;
            } else if (panelState == PanelState.METADATA) {
                showMetadataOnResume = true;
            }
        } else { // Re-read fragments
            // After recreation the FragmentManager has restored the fragments; these fields must
            // be re-pointed at them rather than creating new ones.
            pagerFragment = (MediaPagerFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_PAGER_FRAGMENT);
            metaDataFragment = (MetaDataFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_METADATA_FRAGMENT);
            commentListFragment = (CommentListFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_COMMENT_LIST_FRAGMENT);
        }

        // Only the tablet layout gives the overlay panel a scroller, with this activity as its
        // callback.
        if (DeviceUtils.isTabletLayout(
                getResources())) {
            overlayPanel.setScroller(new PanelScroller(this, this));
        }
        for (View view : hiddenViews) {
            view.setVisibility(View.INVISIBLE);
        }
        // Cleared so later resumes skip the loop.
        hiddenViews.clear();
    }

    /**
     * Re-reads extras so fields track the new intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Resets panelState to CLOSED and replaces any existing pager. The container id reaches the
     * pager only in mode 0x100. executePendingTransactions makes the new fragment attached before
     * callers such as updateOverlayPanels use it straight away.
     */
    public final void initPager(long itemId) {
        panelState = PanelState.CLOSED;
        pagerFragment = MediaPagerFragment.newInstance(itemId,
                (getViewerMode() & 0x100) != 0
                        ? containerId : Long.MIN_VALUE, fromExternalIntent);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.photo_viewer_content, pagerFragment,
                        TAG_PAGER_FRAGMENT).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * An empty, incomplete delivery is ignored so the previous data stays on screen; anything with
     * items, or a complete result, replaces mediaItemsData.
     */
    @Override
    public void onLoadFinished(Loader<MediaViewerData> loader, MediaViewerData data) {
        if (!data.isEmpty() || data.isComplete()) {
            mediaItemsData = data;
            data.setDelivered(true);
            // A complete empty result with access means nothing to show, so the viewer finishes.
            if (hasMediaAccess() && data.isEmpty() && data.isComplete()) {
                finish();
            }
            // The browse event is sent once per activity, and the flag survives recreation, so a
            // rotation does not log it again.
            if (hasMediaAccess() && needToTrackBrowse) {
                MediaViewerItem itemData = data.getItem(currentItemId);
                if (itemData != null && itemData.getMediaItem() != null) {
                    MediaEvent tracker = (MediaEvent)
                            AnalyticsManager.getInstance()
                                    .newEvent(AnalyticsEvents.browseEvent());
                    tracker.withItemType(itemData.getMediaItem().getMediaType()).send();
                    needToTrackBrowse = false;
                }
            }
            invalidateViews();
            // The loader's initial item is applied once; currentItemUpdated is saved across
            // recreation and reset by onNewIntent.
            if (hasMediaAccess() && !currentItemUpdated
                    && data.initialItemId != Long.MIN_VALUE) {
                currentItemUpdated = true;
                currentItemId = data.initialItemId;
                if (pagerFragment != null) {
                    pagerFragment.openMediaItem(currentItemId);
                }
            }
            if (pagerFragment != null) {
                pagerFragment.refreshData();
            }
            // For intent loads a currentItemId still at its default 0 is replaced with 1 and the
            // pager opened on it.
            if (loader instanceof IntentItemLoader && currentItemId == 0L) {
                currentItemId = 1L;
                if (pagerFragment != null) {
                    pagerFragment.openMediaItem(currentItemId);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<MediaViewerData> loader) {
    }

    /**
     * Pausing applies only in mode 0x10 and only when the running loader is a ClusterItemLoader;
     * otherwise the call does nothing.
     */
    public void setPreviewLoaderPaused(boolean paused) {
        LoaderManager loaderManager = getSupportLoaderManager();
        if ((getViewerMode() & 0x10) != 0
                && loaderManager.<MediaViewerData>getLoader(R.id.loader_preview_data) instanceof ClusterItemLoader) {
            ((ClusterItemLoader) loaderManager.<MediaViewerData>getLoader(R.id.loader_preview_data)).setPaused(paused);
        }
    }

    /**
     * panelShown: a non-CLOSED state shows on phones; on tablets only while the pager is neither
     * fullscreen nor dragging. panelState itself is untouched, so leaving fullscreen brings the
     * panel back.
     */
    public void updateOverlayPanels(boolean animate) {
        boolean tablet = DeviceUtils
                .isTabletLayout(getResources());
        boolean panelShown = panelState != PanelState.CLOSED
                && (!tablet || !pagerFragment.isFullscreenMode() && !pagerFragment.isDragActive());
        boolean panelIsPresent =
                overlayPanel.getVisibility() == View.VISIBLE;
        boolean isCommentsOpen =
                panelState == PanelState.COMMENTS && panelShown;
        boolean isMetadataOpen =
                panelState == PanelState.METADATA && panelShown;

        // Visibility changes only on a transition; comparing with the view's current state keeps
        // repeated calls from replaying the animation.
        if (panelShown && !panelIsPresent) {
            if (tablet && animate) {
                overlayPanel.setAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.right_panel_enter));
            }
            overlayPanel.setVisibility(View.VISIBLE);
            // Focus follows visibility: descendants are focusable only while the panel is shown.
            overlayPanel.setDescendantFocusability(
                    ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else if (!panelShown && panelIsPresent) {
            if (tablet && animate) {
                overlayPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.right_panel_exit));
            }
            overlayPanel.setVisibility(View.GONE);
            overlayPanel.setDescendantFocusability(
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        updateCommentsVisibility(isCommentsOpen);
        updateMetadataVisibility(isMetadataOpen);
        // Creates the pager if none exists yet, since the next lines use it.
        if (pagerFragment == null) {
            initPager(currentItemId);
        }
        // On phones an open panel covers the pager, so the pager is marked not user-visible;
        // tablets show both.
        boolean isPagerVisible = tablet || !panelShown;
        pagerFragment.setUserVisibleHint(isPagerVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        progressTracker.removeListener(this);
        getContentResolver()
                .unregisterContentObserver(mediaStoreObserver);
    }

    /**
     * Without media access, external or URI launches ask for storage permission; other launches
     * show a toast and finish.
     */
    @Override
    public void onStart() {
        super.onStart();
        subscribeToFinishSignal();
        if (!hasMediaAccess()) {
            if (fromExternalIntent || getLaunchUri() != null) {
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                Toast.makeText(
                        this,
                        getString(
                                R.string.grant_permission_dialog_toast_no_permission),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * In mode 0x1000 an already-inactive signal finishes at once; otherwise the subscription
     * re-checks on the main thread whenever the signal fires.
     */
    public final void subscribeToFinishSignal() {
        if ((getViewerMode() & 0x1000) != 0) {
            FinishSignal finishSignal = AppServices.from(this).getSignals()
                    .get(FinishSignal.class);
            if (!finishSignal.isActive()) {
                finish();
            } else {
                pendingSubscription = finishSignal.subscribe(
                        () -> finishIfNotReady(finishSignal), AndroidSchedulers.mainThread());
            }
        }
    }

    /**
     * Safe to call repeatedly: the field is nulled after cancelling.
     */
    public final void cancelPendingSubscription() {
        if (pendingSubscription != null) {
            pendingSubscription.cancel();
            pendingSubscription = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelPendingSubscription();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Logged only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            AppServices.from(this)
                    .analytics()
                    .logEvent("GalleryEnterMediaView");
        }
    }

    /**
     * Order matters: hiddenViews must exist before bindViews adds to it, and readIntentExtras and
     * handleIntent must run before initLoader because onCreateLoader reads sharingUrl, containerId
     * and launchIntent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hiddenViews = new ArrayList<>();
        progressTracker = AppServices.from(this).getProgress();
        mediaSession = MediaViewerSession.getInstance();
        needToTrackBrowse = savedInstanceState == null
                || savedInstanceState.getBoolean(NEED_TO_TRACK_BROWSE);
        initialLoadPending = savedInstanceState == null;
        // Details are requested only on a fresh start.
        detailsVisible = initialLoadPending && getIntent().getBooleanExtra(EXTRA_SHOW_DETAILS, false);
        placeholderBackground =
                DrawableUtils.getDrawable(this, R.color.main_background);
        setContentView(R.layout.a_photo_viewer);
        readIntentExtras();
        restoreState(savedInstanceState);
        bindViews();
        handleIntent(getIntent());
        getSupportLoaderManager().initLoader(R.id.loader_preview_data, null, this);
        if (savedInstanceState == null) {
            applyTransition();
        }
    }

    /**
     * Restores what onSaveInstanceState wrote; with no bundle the field defaults stay.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        currentItemId = savedInstanceState
                .getLong(EXTRA_CURRENT_ITEM_ID);
        scheduledDropAction = (PendingAction) savedInstanceState
                .getSerializable(EXTRA_SCHEDULED_DROP_ACTION);
        isDragAction = savedInstanceState
                .getBoolean(EXTRA_IS_DRAG_ACTION);
        currentItemUpdated = savedInstanceState
                .getBoolean(EXTRA_CURRENT_ITEM_UPDATED);
        panelState = (PanelState) savedInstanceState
                .getSerializable(EXTRA_PANEL_STATE);
        cachedMediaItemIds = (HashSet<Long>) savedInstanceState
                .getSerializable(EXTRA_CACHED_IDS);
    }

    /**
     * Swipe-dismiss behaves like the navigation button.
     */
    @Override
    public void onSwipeDismiss() {
        closeOrFinish(DeviceUtils.isTabletLayout(getResources()));
    }

    /**
     * Back always passes false, so it first tries to dismiss a panel or drag action.
     */
    @Override
    public void onBackPressed() {
        closeOrFinish(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pager starts the photo editor through this activity; its result is the pager's.
        if (requestCode == REQUEST_CODE_EDIT_PHOTO && pagerFragment != null) {
            pagerFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_TAG_ITEMS) {
            AnalyticsManager.getInstance().newEvent(AnalyticsEvents.browseEvent()).send();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        RetainedState retainedState = new RetainedState();
        retainedState.backgroundDrawable = currentBackground.getDrawable();
        return retainedState;
    }

    /**
     * Clears currentItemUpdated so the next load's initial item is applied again; restartLoader
     * runs onCreateLoader anew.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        handleIntent(newIntent);
        currentItemUpdated = false;
        getSupportLoaderManager().restartLoader(R.id.loader_preview_data, null, this);
    }

    /**
     * The first matching test wins: mode 0x11 takes the 0x1 branch, and sharingUrl is checked
     * after 0x10 but before 0x20. With no bit set and no launch intent, the fallback matches the
     * 0x1 loader.
     */
    @Override
    public Loader<MediaViewerData> onCreateLoader(int id, Bundle bundle) {
        // The viewer mode flags select which loader feeds the pager
        int viewerMode = getViewerMode();
        if ((viewerMode & 0x1) != 0) {
            return new MediaQueryLoader(this, 0,
                    openedSimilarStacks);
        } else if ((viewerMode & 0x2) != 0) {
            return new MediaQueryLoader(this, 1,
                    openedSimilarStacks);
        } else if ((viewerMode & 0x4) != 0) {
            return new MediaQueryLoader(this, 2);
        } else if ((viewerMode & 0x8) != 0) {
            return new MediaQueryLoader(this, 3, null, cachedMediaItemIds);
        } else if ((viewerMode & 0x1000) != 0) {
            return new MediaQueryLoader(this, 4);
        } else if ((viewerMode & 0x10) != 0) {
            return new ClusterItemLoader(this, containerId);
        } else if (sharingUrl != null) {
            return new SharedLinkItemLoader(this, sharingUrl);
        } else if ((viewerMode & 0x20) != 0) {
            return new MediaItemLoader(this, containerId, initMediaItemId);
        } else if ((viewerMode & 0x40) != 0) {
            return new GeoItemLoader(this, containerId);
        } else if ((viewerMode & 0x200) != 0) {
            return new ItemIdsLoader(this, mediaItemIds);
        } else if ((viewerMode & 0x80) != 0) {
            return new ContainerGeoItemLoader(this, containerId);
        } else if ((viewerMode & 0x100) != 0) {
            return new BaseItemLoader(this, containerId);
        } else if (launchIntent != null) {
            return new IntentItemLoader(this, launchIntent);
        } else {
            return new MediaQueryLoader(this, 0,
                    openedSimilarStacks);
        }
    }

    @Override
    public void applySystemUiVisibility(int visibility) {
        super.applySystemUiVisibility(visibility);
        // The background view receives the same flags as the window.
        currentBackground.setSystemUiVisibility(visibility);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes everything collected in the bag when the activity is destroyed.
        disposables.dispose();
    }

    @Override
    public void onBottomSheetStateChanged(int newState) {
        // 5: the sheet has been hidden
        if (newState == 5 && !DeviceUtils
                .isTabletLayout(
                        getResources())
                && panelState == PanelState.METADATA) {
            // Phone only: hiding the bottom sheet closes the metadata panel.
            closePanel(true);
        }
    }

    @Override
    public void onPanelCloseRequested() {
        closePanel(true);
    }

    @Override
    public boolean handleFailure(FailureResult result) {
        // While progress is visible, failures are reported as not handled and the superclass
        // handler is skipped.
        return !isProgressVisible() && super.handleFailure(result);
    }

    @Override
    public void onProgressChanged(ProgressSource source) {
        // Updates come only from the activity's own tracker.
        if (source == progressTracker) {
            updateProgress();
        }
    }

    public final void updateProgress() {
        progressView
                .setVisibility(progressTracker.isInProgress() ? View.VISIBLE
                        : View.GONE);
        progressText
                .setText(progressTracker.getProgressText());
    }

    /**
     * A shared-link view always hides the bottom bar; otherwise hidden means INVISIBLE, which
     * keeps its layout space.
     */
    public void setBottomBarVisibility(boolean visible) {
        if (pagerFragment != null) {
            int visibility = isSharedLinkView() ? View.GONE
                    : visible ? View.VISIBLE : View.INVISIBLE;
            pagerFragment.bottomPanel.setVisibility(visibility);
        }
    }

    /**
     * Below Lollipop nothing changes; the system-bar flag is needed for setStatusBarColor to take
     * effect.
     */
    public final void setStatusBarColorRes(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(
                    ColorUtils.getColor(this, colorRes));
        }
    }

    /**
     * Acts only on a change from the container's current visibility, so the fragment's visibility
     * hint flips once per open or close; with no fragment nothing happens.
     */
    public final void updateCommentsVisibility(boolean panelShown) {
        if (commentListFragment != null) {
            boolean commentsOpen =
                    commentsContainer.getVisibility() == View.VISIBLE;
            boolean isComments =
                    panelShown && panelState == PanelState.COMMENTS;
            if (isComments && !commentsOpen) {
                commentsContainer.setVisibility(View.VISIBLE);
                commentListFragment.setUserVisibleHint(true);
            } else if (!isComments && commentsOpen) {
                commentsContainer.setVisibility(View.GONE);
                commentListFragment.setUserVisibleHint(false);
            }
        }
    }

    /**
     * Same transition rule as the comments container, for the metadata fragment.
     */
    public final void updateMetadataVisibility(boolean panelShown) {
        if (metaDataFragment != null) {
            boolean metadataOpen =
                    metadataContainer.getVisibility() == View.VISIBLE;
            boolean isMetadata =
                    panelShown && panelState == PanelState.METADATA;
            if (isMetadata && !metadataOpen) {
                metadataContainer.setVisibility(View.VISIBLE);
                metaDataFragment.setUserVisibleHint(true);
            } else if (!isMetadata && metadataOpen) {
                metadataContainer.setVisibility(View.GONE);
                metaDataFragment.setUserVisibleHint(false);
            }
        }
    }

    /**
     * Mirrors restoreState key for key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_CURRENT_ITEM_ID, currentItemId);
        outState.putSerializable(EXTRA_SCHEDULED_DROP_ACTION,
                scheduledDropAction);
        outState.putBoolean(EXTRA_IS_DRAG_ACTION, isDragAction);
        outState.putBoolean(EXTRA_CURRENT_ITEM_UPDATED, currentItemUpdated);
        outState.putSerializable(EXTRA_PANEL_STATE, panelState);
        outState.putBoolean(NEED_TO_TRACK_BROWSE, needToTrackBrowse);
        outState.putSerializable(EXTRA_CACHED_IDS, cachedMediaItemIds);
    }

    /**
     * The pager configures the bar first; on phones the panel fragments then configure it after,
     * so their settings override the pager's.
     */
    public final void updateActionBarStyle() {
        ActionBar actionBar = getNavigationBtn();
        if (pagerFragment != null) {
            pagerFragment
                    .configureActionBar(actionBar);
        }
        if (metaDataFragment != null && !DeviceUtils
                .isTabletLayout(
                        getResources())) {
            metaDataFragment
                    .configureActionBar(actionBar);
        }
        if (commentListFragment != null && !DeviceUtils
                .isTabletLayout(
                        getResources())) {
            commentListFragment
                    .configureActionBar(actionBar);
        }
        actionBar.setBackgroundResource(R.drawable.action_bar_transparent);
    }

    public List<View> getHiddenViews() {
        return hiddenViews;
    }

    /**
     * Views are looked up after setContentView; the two black lines go into hiddenViews to be made
     * invisible on resume.
     */
    public final void bindViews() {
        commentsContainer = ViewFinder.find(this,
                R.id.media_viewer_comments);
        overlayPanel = ViewFinder.find(this,
                R.id.media_viewer_overlay_panel);
        progressView = ViewFinder.find(this, R.id.progress);
        progressText = ViewFinder.find(this,
                R.id.progress_text);
        ActionBar actionBar = ViewFinder.find(this, R.id.action_bar);
        setupActionBar(actionBar);
        metadataContainer = ViewFinder.find(this,
                R.id.media_viewer_metadata);
        activityIndicator = ViewFinder.find(this,
                R.id.activity_indicator);
        currentBackground = ViewFinder.find(this,
                R.id.media_viewer_current_bg);
        previousBackground = ViewFinder.find(this,
                R.id.media_viewer_previous_bg);
        commentsBadge = ViewFinder.find(
                this, R.id.action_comments_badge);
        hiddenViews.add(ViewFinder.find(this, R.id.bottom_black_line));
        hiddenViews.add(ViewFinder.find(this, R.id.right_black_line));
    }

    public final Uri getLaunchUri() {
        return launchIntent != null ? launchIntent.getData() : null;
    }

    /**
     * External launches need storage permission. A URI launch passes if it is a content URI that
     * can be queried, or with permission. Other launches need permission only in mode 0x100.
     */
    public boolean hasMediaAccess() {
        Uri uri = getLaunchUri();
        if (fromExternalIntent) {
            return PermissionUtils.hasStoragePermission(this);
        }
        if (uri != null) {
            return ("content".equals(uri.getScheme()) && canQueryUri(uri))
                    || PermissionUtils
                    .hasStoragePermission(this);
        }
        return (getViewerMode() & 0x100) == 0
                || PermissionUtils.hasStoragePermission(this);
    }

    /**
     * A successful query counts as readable access; a SecurityException returns false quietly, any
     * other failure is logged and also returns false.
     */
    public final boolean canQueryUri(Uri uri) {
        try {
            Cursor cursor =
                    getContentResolver().query(uri, null, null, null, null,
                            null);
            if (cursor != null) {
                cursor.close();
            }
            return true;
        } catch (SecurityException e) {
        } catch (Exception e) {
            Logger.warn(TAG, "checkUriPermission(%s)", e, uri);
        }
        return false;
    }

    public boolean isSharedLinkView() {
        // A sharing URL means a shared-link view unless mode bit 0x400 is set.
        return sharingUrl != null && (getViewerMode() & 0x400) == 0;
    }

    public String getSharingKey() {
        return sharingKey;
    }

    public long getContainerId() {
        return containerId;
    }

    /**
     * Mode 0 when the extra is missing, which selects the fallback loader.
     */
    public int getViewerMode() {
        return getIntent().getIntExtra(
                EXTRA_MEDIA_VIEWER_MODE,
                0);
    }

    public long getInitContainerItemId() {
        return initContainerItemId;
    }

    public Drawable getRetainedDrawable() {
        RetainedState retainedState = (RetainedState)
                getLastCustomNonConfigurationInstance();
        // Null when nothing was retained, such as on a fresh start.
        return retainedState != null ? retainedState.backgroundDrawable : null;
    }

    public void addCachedItemId(long itemId) {
        cachedMediaItemIds.add(itemId);
    }

    /**
     * Tags with no known id are ignored; tablets open the tag screen for a result, which logs a
     * browse event on return.
     */
    public void openTag(String hashTag) {
        Long itemId = TagRegistry.getInstance().findTagId(hashTag);
        if (itemId == null) {
            return;
        }
        if (DeviceUtils.isTablet(this)) {
            startActivityForResult(
                    TabletDiscoverTagItemsActivity.createIntent(this, itemId),
                    REQUEST_CODE_TAG_ITEMS);
        } else {
            PhoneTagContentActivity.start(this, itemId);
        }
    }

    /**
     * A null drawable means the placeholder, and the same drawable is a no-op. When animated, the
     * old drawable sits on the previous view at full alpha and fades out over 300 ms, then that
     * view is hidden; otherwise it is just swapped.
     */
    public void crossfadeBackground(Drawable drawable, boolean animate) {
        if (drawable == null) {
            drawable = placeholderBackground;
        }
        if (currentBackground != null
                && drawable != currentBackground.getDrawable()) {
            Drawable currentDrawable = currentBackground.getDrawable();
            currentBackground.setImageDrawable(drawable);
            if (previousBackground != null && animate) {
                previousBackground.setImageDrawable(currentDrawable);
                previousBackground.setVisibility(View.VISIBLE);
                previousBackground.setAlpha(1);
                previousBackground.animate().alpha(0).setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                previousBackground.setVisibility(View.GONE);
                            }

                        });
            }
        }
    }

    public boolean isCommentsPending() {
        return showCommentsOnResume;
    }

    /**
     * Opening a panel while the other one is open switches straight to the new one.
     */
    public void toggleComments() {
        if (panelState == PanelState.COMMENTS) {
            closePanel(true);
        } else {
            openCommentsPanel(true);
        }
    }

    public void toggleMetadata() {
        if (panelState == PanelState.METADATA) {
            closePanel(true);
        } else {
            openMetadataPanel(true);
        }
    }

    public void setShowCommentsOnResume(boolean show) {
        showCommentsOnResume = show;
    }

    /**
     * On phones ensureCommentsFragment returns early, so only the state changes here; the
     * analytics event uses type 0 when the current item is missing.
     */
    public void openCommentsPanel(boolean animate) {
        ensureCommentsFragment();
        setPanelState(PanelState.COMMENTS, animate);
        MediaViewerItem item = mediaItemsData
                .getItem(
                        currentItemId);
        MediaItem mediaItem = item != null ? item.getMediaItem() : null;
        int typeId = mediaItem != null ? mediaItem.getMediaType()
                : 0;
        MediaEvent tracker = (MediaEvent) AnalyticsManager.getInstance()
                .newEvent(AnalyticsEvents.commentsEvent());
        tracker.withItemType(typeId).send();
    }

    public void openMetadataPanel(boolean animate) {
        MediaViewerItem item = mediaItemsData
                .getItem(
                        currentItemId);
        // Metadata is refused during a drag, in action mode, or while the current item has no
        // data.
        if (pagerFragment.isDragActive() || isInActionMode() || item == null) {
            return;
        }
        ensureMetadataFragment();
        setPanelState(PanelState.METADATA, animate);
        MediaEvent tracker = (MediaEvent) AnalyticsManager.getInstance()
                .newEvent(AnalyticsEvents.metadataEvent());
        tracker.withItemType(item.getMediaItem().getMediaType()).send();
        AppServices.from(this).getHints().markMetadataShown();
    }

    /**
     * Logs a browse event for the item before closing, if the item is known.
     */
    public void closePanel(boolean animate) {
        MediaViewerItem item = mediaItemsData
                .getItem(
                        currentItemId);
        if (item != null && item.getMediaItem() != null) {
            MediaEvent tracker = (MediaEvent) AnalyticsManager.getInstance()
                    .newEvent(AnalyticsEvents.browseEvent());
            tracker.withItemType(item.getMediaItem().getMediaType()).send();
        }
        setPanelState(PanelState.CLOSED, animate);
    }

    /**
     * A pending drag action absorbs one back press; then an open panel is closed. The return value
     * tells closeOrFinish whether anything was consumed.
     */
    public final boolean dismissPanelIfOpen() {
        if (isDragAction) {
            isDragAction = false;
            return true;
        }
        if (panelState != PanelState.CLOSED) {
            closePanel(true);
            return true;
        }
        return false;
    }

    /**
     * Setting the current state again does nothing; a change invalidates views so the panels
     * resync.
     */
    public final void setPanelState(PanelState panelState, boolean animate) {
        if (this.panelState != panelState) {
            this.panelState = panelState;
            invalidateViews();
        }
    }

    public MediaViewerData getMediaItemsData() {
        return mediaItemsData;
    }

    public DisposableBag getDisposables() {
        return disposables;
    }

    /**
     * The result intent is refreshed on every change, so the caller receives the last item shown,
     * and the screen under the viewer is told to focus it. The metadata panel takes a device item by its path; items without a remote id are passed
     * to the comments as Long.MIN_VALUE.
     */
    public void notifyItemChanged(long itemId) {
        currentItemId = itemId;
        resultIntent.putExtra("itemId", currentItemId);
        resultIntent.putExtra(EXTRA_OPENED_SIMILAR_STACKS, openedSimilarStacks);
        setResult(Activity.RESULT_OK, resultIntent);
        Bundle focus = new Bundle();
        focus.putLong("FOCUS_MEDIA_ITEM_ID", currentItemId);
        LocalBroadcaster.getInstance().sendMessage(R.id.message_focus_media_item, focus);
        MediaViewerItem currentData =
                mediaItemsData.getItem(currentItemId);
        MediaItem mediaItem = currentData != null ? currentData.getMediaItem() : null;
        // An item with no remote id, or no item at all, gives Long.MIN_VALUE; type falls back to
        // 0.
        long clusterId = mediaItem != null && mediaItem.getRemoteId() != null
                ? mediaItem.getRemoteId() : Long.MIN_VALUE;
        int typeId = mediaItem != null ? mediaItem.getMediaType()
                : 0;
        if (commentListFragment != null) {
            commentListFragment.setItem(clusterId, typeId);
        }
        if (metaDataFragment != null && mediaItem != null && mediaItem.isOnDevice()) {
            metaDataFragment.setLocalItem(mediaItem.getLocalPath());
        } else if (metaDataFragment != null) {
            metaDataFragment.setItemId(clusterId);
        }
        invalidateViews();
    }

    /**
     * Tablets only. An existing fragment is reused by tag; a new one gets the container id as
     * miDriveId only in mode 0x20, plus the current item, and is attached at once so later calls
     * can use it.
     */
    public final void ensureCommentsFragment() {
        if (!DeviceUtils.isTabletLayout(getResources())) {
            return;
        }
        commentListFragment =
                (CommentListFragment) getSupportFragmentManager()
                        .findFragmentByTag(TAG_COMMENT_LIST_FRAGMENT);
        if (commentListFragment == null) {
            Bundle args = new Bundle();
            long miDriveId = (getViewerMode() & 0x20)
                    != 0 ? containerId : Long.MIN_VALUE;
            args.putLong("miDriveId", miDriveId);
            commentListFragment = new CommentListFragment();
            commentListFragment.setArguments(args);
            MediaViewerItem item = mediaItemsData
                    .getItem(
                            currentItemId);
            MediaItem mediaItem = item != null ? item.getMediaItem() : null;
            Long clusterId = mediaItem != null ? mediaItem
                    .getRemoteId() : null;
            Integer typeId = mediaItem != null ? mediaItem
                    .getMediaType() : null;
            commentListFragment.setItem(
                    clusterId != null ? clusterId
                            : Long.MIN_VALUE,
                    typeId != null ? typeId
                            : 0);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.media_viewer_comments,
                            commentListFragment, TAG_COMMENT_LIST_FRAGMENT)
                    .commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * A device item is given by local path, others by remote id or Long.MIN_VALUE. On tablets it
     * goes into the metadata container, on phones into the overlay panel.
     */
    public final void ensureMetadataFragment() {
        metaDataFragment = (MetaDataFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_METADATA_FRAGMENT);
        if (metaDataFragment == null) {
            metaDataFragment = new MetaDataFragment();
            MediaViewerItem item = mediaItemsData
                    .getItem(
                            currentItemId);
            MediaItem mediaItem = item != null ? item.getMediaItem() : null;
            if (mediaItem != null && mediaItem.isOnDevice()) {
                metaDataFragment.setLocalItem(mediaItem.getLocalPath());
            } else {
                Long clusterId = mediaItem != null ? mediaItem
                        .getRemoteId() : null;
                metaDataFragment.setItemId(clusterId != null ? clusterId
                        : Long.MIN_VALUE);
            }
            metaDataFragment.setSharedLinkMode(isSharedLinkView());
            int resId = DeviceUtils.isTablet(this)
                    ? R.id.media_viewer_metadata
                    : R.id.media_viewer_overlay_panel;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(resId, metaDataFragment, TAG_METADATA_FRAGMENT)
                    .commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * The pager's flags: the viewer mode's bits, except that the pager reads 0x10 as "in a
     * MiDrive", which is the mode's 0x20; the mode's 0x10 (a collection) is not passed on.
     */
    public int getFlags() {
        int mode = getViewerMode();
        // Example: mode 0x20 gives 0x30; mode 0x11 gives 0x01; mode 0x31 stays 0x31.
        return (mode & ~0x10) | ((mode & 0x20) != 0 ? 0x10 : 0);
    }

    /** The MiDrive the items are in (mode bit 0x20), else Long.MIN_VALUE. */
    public long getMiDriveId() {
        return (getViewerMode() & 0x20) != 0 ? containerId : Long.MIN_VALUE;
    }

    /** The item's page is no longer kept in the favorites (mode 0x8): the next load drops it. */
    public void removeItem(long itemId) {
        cachedMediaItemIds.remove(itemId);
    }

    public boolean isDetailsVisible() {
        return detailsVisible;
    }

    public void setDetailsVisible(boolean visible) {
        detailsVisible = visible;
    }

    /** The item whose details are shown: the one the viewer was opened on. */
    public long getDetailsItemId() {
        return initMediaItemId;
    }

    /** The screen stays on while the slideshow runs. */
    public void setSlideshowRunning(boolean running) {
        // Adds or clears the keep-screen-on window flag.
        if (running) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
