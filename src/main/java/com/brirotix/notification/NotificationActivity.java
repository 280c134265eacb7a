/*
 * Tracks two lifecycle flags. running spans onStart to onStop, and resumed spans onPostResume to
 * onPause. It uses them to gate work. runWhenResumed queues runnables that onPostResume drains.
 * invalidateViews marks the views dirty until the next resume, and onCreate marks them dirty so
 * the first resume refreshes the action bar. Failures become toasts only while resumed; the back
 * check and dialog check also read this state.
 */
package com.brirotix.notification;

import android.os.Bundle;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brirotix.app.ActionBarActivity;
import com.brirotix.ui.components.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.FailureResult;

/** An activity that tracks its state, defers work to its next resume and reports failures. */
public class NotificationActivity extends ActionBarActivity {

    /**
     * Runnables queued while not resumed; onPostResume runs them once each, in the order they were
     * added.
     */
    private final List<Runnable> whenResumed = new ArrayList<>();
    private boolean running;
    private boolean resumed;
    /**
     * Set by onCreate and by invalidateViews while paused; onPostResume acts on it after draining
     * the queue.
     */
    private boolean viewsDirty;
    private ActionMode actionMode;

    @Override
    protected void onStart() {
        super.onStart();
        running = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Set before draining, so runWhenResumed called from a queued runnable runs at once
        // instead of queuing.
        resumed = true;
        // The copy and the clear leave the queue empty before any runnable runs, so a queued
        // runnable runs once per resume.
        List<Runnable> pending = new ArrayList<>(whenResumed);
        whenResumed.clear();
        for (Runnable r : pending) {
            r.run();
        }
        // Each resume resets the system UI flags, then applies any view refresh deferred while
        // paused.
        updateSystemUiVisibility();
        if (viewsDirty) {
            invalidateViews();
        }
    }

    @Override
    protected void onPause() {
        // From here on, runWhenResumed queues and invalidateViews defers.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        running = false;
        super.onStop();
    }

    public boolean isRunning() {
        // A finishing activity counts as not running even between onStart and onStop.
        return running && !isFinishing();
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public void runWhenResumed(Runnable runnable) {
        if (resumed) {
            // Runs synchronously on the caller's thread.
            runnable.run();
        } else {
            whenResumed.add(runnable);
        }
    }

    public boolean hasPendingWork() {
        return !whenResumed.isEmpty();
    }

    public void invalidateViews() {
        if (!resumed) {
            viewsDirty = true;
            return;
        }
        // The flag is cleared before updating, so only a later invalidateViews marks the views
        // dirty again.
        viewsDirty = false;
        onUpdateViews();
    }

    public void onUpdateViews() {
        updateActionBar();
    }

    public void updateActionBar() {
        ActionBar bar = getActionBarView();
        if (bar != null) {
            bar.updateActions();
        }
    }

    public boolean isAnimationEnabled() {
        // A scale of 0 means animator durations are turned off; an unset value defaults to 1,
        // which counts as enabled.
        return Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public boolean canShowDialog() {
        // After the fragment state is saved, committing a dialog's fragment transaction would
        // throw, so no dialog is allowed then.
        if (!resumed || getSupportFragmentManager().isStateSaved()) {
            return false;
        }
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // Only one dialog is allowed at a time: any DialogFragment currently showing as a
            // dialog blocks another.
            if (f instanceof DialogFragment && ((DialogFragment) f).getShowsDialog()) {
                return false;
            }
        }
        return true;
    }

    public boolean isBackAllowed() {
        // Back is refused while runnables are still waiting for a resume.
        return !hasPendingWork();
    }

    public void setupActionBar(ActionBar actionBar) {
        setActionBarView(actionBar);
        actionBar.setNavigationBtnVisible(true);
        actionBar.setNavigationBtnClickListener(v -> onBackPressed());
    }

    public ActionBar getNavigationBtn() {
        return getActionBarView();
    }

    public void applyTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void applyFinishSignalMode() {
        // Lets the window show above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public void updateSystemUiVisibility() {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag on the decor view.
        applySystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void applySystemUiVisibility(int visibility) {
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        actionMode = null;
    }

    public boolean isInActionMode() {
        return actionMode != null;
    }

    public boolean shouldHandle(FailureResult failure) {
        // Ignores the failure and decides by resumed state alone; subclasses may override it.
        return resumed;
    }

    public boolean handleFailure(FailureResult failure) {
        if (!shouldHandle(failure)) {
            return false;
        }
        // Returning true tells the caller the failure was shown.
        Toast.makeText(this, failure.getMessage(), Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewsDirty = true;
    }
}
