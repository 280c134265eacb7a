/*
 * Adds to AppActivity a stored action bar reference and a tagged, single-slot fragment container:
 * showFragment fills R.id.fragment_container with what createFragment builds for a tag, and
 * getCurrentFragment reads it back. Subclasses supply createFragment and set up their first
 * fragments in onInitFragments.
 */
package com.brirotix.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actionbar.ActionBar;

import unnamed.AppFragment;

/** An activity with an action bar and one fragment container; onInitFragments runs after onCreate. */
public class ActionBarActivity extends AppActivity {

    private ActionBar actionBarView;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // super runs first so the content set in onCreate is in place before subclasses add
        // fragments.
        super.onPostCreate(savedInstanceState);
        onInitFragments();
    }

    public void onInitFragments() {
    }

    public void setActionBarView(ActionBar actionBar) {
        actionBarView = actionBar;
    }

    public ActionBar getActionBarView() {
        return actionBarView;
    }

    /**
     * Does nothing when a fragment with this tag is already in the manager; otherwise commitNow
     * replaces the container's content synchronously, so getCurrentFragment sees the new fragment
     * right after.
     */
    public void showFragment(String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, createFragment(tag), tag)
                    .commitNow();
        }
    }

    public AppFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof AppFragment ? (AppFragment) fragment : null;
    }

    /**
     * Default for tags a subclass does not handle: any tag that reaches here throws.
     */
    public AppFragment createFragment(String tag) {
        throw new IllegalArgumentException("no fragment for tag " + tag);
    }
}
