/*
 * Portrait-locked activity that shows an onboarding fragment in an otherwise empty container.
 */
package com.brirotix.login.onboarding;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brirotix.app.AppActivity;
import com.brirotix.gallery.R;

import unnamed.OnboardingFragment;

public final class OnboardingActivity extends AppActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.empty_fragment);

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one. commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.child_route, new OnboardingFragment(), null)
                    .commitNow();
        }
    }
}
