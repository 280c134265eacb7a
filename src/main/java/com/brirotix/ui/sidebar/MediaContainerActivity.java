/*
 * Base activity for the media screens. It tracks lifecycle flags that callers query: recreating,
 * from a restored create until the first post-resume, and ready, from post-create on. It registers
 * with the local broadcaster in onCreate and leaves it in onDestroy. Broadcasts, messages,
 * controller changes and dim events all end in invalidateViews, and a close event finishes the
 * activity. Helpers added as delegates receive each activity result after the superclass handles
 * it.
 */
package com.brirotix.ui.sidebar;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brirotix.app.App;
import com.brirotix.notification.NotificationActivity;
import com.brirotix.ui.components.TextView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.AppEventBus;
import unnamed.AppServices;
import unnamed.ChangeSource;
import unnamed.CloseActivityEvent;
import unnamed.DimEvent;
import unnamed.FrameSkipCounterFragment;
import unnamed.LocalBroadcaster;
import unnamed.SettingsRepository;
import unnamed.StoragePermission;
import unnamed.TouchGesture;
import unnamed.UploadQueue;

/** Base of the media screens; local broadcasts and messages go to onBroadcast/onMessage. */
public abstract class MediaContainerActivity extends NotificationActivity
        implements LocalBroadcaster.Listener, ChangeSource.Listener {

    public AppServices appServices;
    public SettingsRepository settingsRepository;
    public AppServices storageServices;
    public View progressView;
    public TextView progressText;

    /**
     * Helpers are called in the order added and are never removed here.
     */
    private final List<ActivityHelper> delegates = new ArrayList<>();
    /**
     * True only between a create with saved state and the next onPostResume.
     */
    private boolean recreating;
    /**
     * Set once in onPostCreate and never cleared. isReady adds the finishing and destroyed checks.
     */
    private boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recreating = savedInstanceState != null;
        // Paired with the unregister in onDestroy. onBroadcast and onMessage still guard against a
        // destroyed activity.
        LocalBroadcaster.getInstance().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ready = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FrameSkipCounterFragment.setShown(getSupportFragmentManager(), App.isDebug());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        recreating = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcaster.getInstance().unregister(this);
        // The check keeps onDestroy from unregistering a subscriber the bus does not hold.
        if (AppEventBus.get().isRegistered(this)) {
            AppEventBus.get().unregister(this);
        }
        super.onDestroy();
    }

    public boolean isActive() {
        return isActivityResumed() && !isFinishing();
    }

    public boolean isReady() {
        return ready && !isFinishing() && !isDestroyed();
    }

    public boolean isRecreating() {
        return recreating;
    }

    public boolean shouldAnimate() {
        return isActive() && isAnimationEnabled();
    }

    public boolean isProgressVisible() {
        return progressView != null && progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks only the support fragment manager's top-level fragments. Child fragments' dialogs are
     * not examined.
     */
    public boolean isModalActive() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    public void updateTitle() {
        if (getActionBarView() != null) {
            getActionBarView().setSidebarTitle(getTitle());
        }
    }

    public void updateActions() {
        if (getActionBarView() != null) {
            getActionBarView().updateActions();
        }
    }

    public UploadQueue getUploadQueue() {
        return UploadQueue.get();
    }

    /**
     * Returns the same shared queue as getUploadQueue.
     */
    public UploadQueue getUploadProgress() {
        return UploadQueue.get();
    }

    public void addDelegate(ActivityHelper helper) {
        delegates.add(helper);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityHelper helper : delegates) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void requestPermissionsWithRationale(String[] permissions, String rationale, boolean showRationale) {
        // A request that includes read-storage access first marks the storage permission as
        // pending, then follows the normal request path.
        if (Arrays.asList(permissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new StoragePermission(this).setPending(true);
        }
        super.requestPermissionsWithRationale(permissions, rationale, showRationale);
    }

    @Override
    public void onControllerChanged(ChangeSource source) {
        invalidateViews();
    }

    /**
     * The gesture itself is not examined. Any gesture is refused while the activity is paused,
     * finishing or showing a dialog.
     */
    public boolean canHandleGesture(TouchGesture gesture) {
        return isActive() && !isModalActive();
    }

    @Subscribe
    public void onDimChanged(DimEvent event) {
        invalidateViews();
    }

    @Subscribe
    public void onCloseActivity(CloseActivityEvent event) {
        finish();
    }

    @Override
    public void onBroadcast(String action, Bundle extras) {
        if (!isDestroyed()) {
            invalidateViews();
        }
    }

    @Override
    public void onMessage(int id, Bundle data) {
        if (!isDestroyed()) {
            invalidateViews();
        }
    }
}
