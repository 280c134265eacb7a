/*
 * newInstance stores the skip-tip flag in the arguments, and createRouteContent passes it on to
 * the login root route, so the flag is read back after recreation too.
 */
package unnamed;

import android.os.Bundle;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actionbar.ActionBar;

/** The sign-in route that LoginActivity hosts. */
public class RootFragment extends RouteFragment {

    public static RootFragment newInstance(boolean skipAutoUploadTip) {
        Bundle args = new Bundle();
        args.putBoolean(LoginFragment.ARG_SKIP_AUTOUPLOAD_TIP, skipAutoUploadTip);
        RootFragment fragment = new RootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public RouteContent createRouteContent() {
        return RouteFactory.createLoginRoot(requireArguments().getBoolean(LoginFragment.ARG_SKIP_AUTOUPLOAD_TIP));
    }

    @Override
    public void bindActionBar(ActionBar actionBar) {
        super.bindActionBar(actionBar);
        // Because it runs after the super call, this keeps the navigation button visible even with
        // an empty back stack.
        actionBar.setNavigationBtnVisible(true);
        actionBar.setSidebarTitle(getString(R.string.login_title));
    }
}
