/*
 * Launches a picker screen that hosts a single PickerFragment under the tag CHILD_FRAGMENT. The
 * static start helpers pack a mode number, an action builder bundle and a target name into an
 * "args" bundle on the intent. createFragment hands that bundle to the fragment, and
 * onInitFragments shows the fragment and binds the action bar to it. The navigation button
 * cancels, and back presses go to the fragment first.
 */
package com.brirotix.picker.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirotix.app.ActionBarActivity;
import com.brirotix.gallery.R;

import unnamed.AppFragment;
import unnamed.PickerFragment;

public class TabletPickerActivity extends ActionBarActivity {

    /**
     * Wired to the action bar's navigation button in onCreate; closes the picker with
     * RESULT_CANCELED.
     */
    private void onNavigationClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Puts 3 under "mode" in the arguments that createFragment later gives to PickerFragment
     * unchanged; startPickerMode5 differs only in that value.
     */
    public static void startPickerMode3(AppFragment parentFragment, Bundle actionBuilder, String targetName) {
        Bundle arguments = new Bundle();
        arguments.putInt("mode", 3);
        arguments.putBundle("actionBuilder", actionBuilder);
        arguments.putString("targetName", targetName);
        Intent intent = new Intent(parentFragment.getContext(), TabletPickerActivity.class);
        intent.putExtra("args", arguments);
        parentFragment.startActivity(intent);
    }

    public static void startPickerMode5(AppFragment parentFragment, Bundle actionBuilder, String targetName) {
        Bundle arguments = new Bundle();
        arguments.putInt("mode", 5);
        arguments.putBundle("actionBuilder", actionBuilder);
        arguments.putString("targetName", targetName);
        Intent intent = new Intent(parentFragment.getContext(), TabletPickerActivity.class);
        intent.putExtra("args", arguments);
        parentFragment.startActivity(intent);
    }

    @Override
    public void onInitFragments() {
        super.onInitFragments();

        // createFragment below builds the fragment for this tag; the action bar is bound only when
        // a fragment is current.
        showFragment("CHILD_FRAGMENT");
        AppFragment childFragment = getCurrentFragment();
        if (childFragment != null) {
            childFragment.bindActionBar(getActionBarView());
        }
    }

    @Override
    public void onBackPressed() {
        AppFragment fragment = getCurrentFragment();
        // The fragment handles back first, and the activity finishes only when it returns false.
        if (!fragment.handleBackPressed()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_with_action_bar);

        setActionBarView(findViewById(R.id.action_bar));

        getActionBarView().setNavigationBtnClickListener(this::onNavigationClick);
    }

    @Override
    public AppFragment createFragment(String fragmentTag) {
        if ("CHILD_FRAGMENT".equals(fragmentTag)) {
            Bundle args = getIntent().getBundleExtra("args");
            PickerFragment fragment = new PickerFragment();
            fragment.setArguments(args);
            return fragment;
        }
        return super.createFragment(fragmentTag);
    }

}
