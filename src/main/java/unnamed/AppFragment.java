/*
 * Base fragment that listens to LocalBroadcaster from onCreate to onDestroy and owns a main-thread
 * Handler whose queued work is cleared on destroy. invalidateViews refreshes at once only while
 * resumed; otherwise it sets a flag that onResume consumes. The class also holds an optional
 * action bar and system UI flags that are passed on to a NotificationActivity host. It offers
 * argument getters with defaults and passes back presses and fragment results down to child
 * AppFragments.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.brirotix.notification.NotificationActivity;
import com.brirotix.ui.components.actionbar.ActionBar;

import java.util.List;

/** Base of the app's fragments; invalidateViews runs updateViews now while resumed, else on resume. */
public abstract class AppFragment extends Fragment implements LocalBroadcaster.Listener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActionBar actionBar;
    /**
     * Set when invalidateViews is called while not resumed, and cleared by the next real update.
     */
    private boolean viewsDirty;
    private int systemUiFlags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcaster.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any number of invalidations while paused result in a single updateViews on resume.
        if (viewsDirty) {
            invalidateViews();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcaster.getInstance().unregister(this);
        // Drops posted and delayed runnables so none run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isActive() {
        return isResumed() && !isLeaving();
    }

    public boolean isLeaving() {
        // A fragment with no activity counts as leaving, so a detached fragment is never active.
        return isRemoving() || getActivity() == null || getActivity().isFinishing();
    }

    public boolean shouldAnimate() {
        // An animator duration scale of 0 means system animations are off. When the setting is
        // missing, the default of 1 allows animation.
        return isActive() && Settings.Global.getFloat(requireContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public void invalidateViews() {
        if (!isResumed()) {
            viewsDirty = true;
            return;
        }
        viewsDirty = false;
        updateViews();
    }

    /**
     * The base version only refreshes the action bar; overrides keep that refresh only if they
     * call super.
     */
    public void updateViews() {
        if (actionBar != null) {
            actionBar.updateActions();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void bindActionBar(ActionBar bar) {
        actionBar = bar;
        // Binding null just clears the bar, with no refresh.
        if (bar != null) {
            invalidateViews();
        }
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public int getIntArg(String key, int defaultValue) {
        return getArguments() != null ? getArguments().getInt(key, defaultValue) : defaultValue;
    }

    public long getLongArg(String key, long defaultValue) {
        return getArguments() != null ? getArguments().getLong(key, defaultValue) : defaultValue;
    }

    public boolean getBooleanArg(String key, boolean defaultValue) {
        return getArguments() != null ? getArguments().getBoolean(key, defaultValue) : defaultValue;
    }

    public String getStringArg(String key) {
        return getArguments() != null ? getArguments().getString(key) : null;
    }

    public void setSystemUiFlags(int flags) {
        systemUiFlags = flags;
        // Only a NotificationActivity host is told to reapply; other hosts just let the flags be
        // read through getSystemUiVisibility.
        if (getActivity() instanceof NotificationActivity) {
            ((NotificationActivity) getActivity()).updateSystemUiVisibility();
        }
    }

    public int getSystemUiVisibility() {
        return systemUiFlags;
    }

    public AppFragment getCurrentFragment() {
        if (!isAdded()) {
            return null;
        }
        List<Fragment> children = getChildFragmentManager().getFragments();
        // Scans from the last child backwards, so the most recently added visible AppFragment
        // wins.
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment f = children.get(i);
            if (f instanceof AppFragment && f.isAdded() && !f.isHidden()) {
                return (AppFragment) f;
            }
        }
        return null;
    }

    public void showDialog(DialogRequest request) {
        request.dialog.show(getChildFragmentManager(), request.dialog.getClass().getSimpleName());
    }

    public Analytics getAnalytics() {
        // Returns null while the fragment is not attached to a context.
        return getContext() != null ? new Analytics(getContext()) : null;
    }

    public boolean canHandleBack() {
        return true;
    }

    public boolean handleBackPressed() {
        AppFragment child = getCurrentFragment();
        // Returns false when there is no visible child, or the child declines or does not consume
        // the press, leaving the caller to handle back. The recursion follows the chain of visible
        // children.
        return child != null && child.canHandleBack() && child.handleBackPressed();
    }

    public void onFragmentResult(int requestCode, Bundle result) {
        // Goes to every child AppFragment, hidden or not, and each passes it on to its own
        // children.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof AppFragment) {
                ((AppFragment) f).onFragmentResult(requestCode, result);
            }
        }
    }

    @Override
    public final void onBroadcast(String action, Bundle extras) {
        onBroadcastReceived(action, extras);
    }

    public void onBroadcastReceived(String action, Bundle extras) {
    }

    @Override
    public void onMessage(int id, Bundle data) {
    }
}
