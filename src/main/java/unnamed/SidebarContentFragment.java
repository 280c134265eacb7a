/*
 * Hosts the main screen's stack of child fragments in a FrameLayout with id sidebar_screens,
 * starting from the root route stored in the arguments by attach. show, navigate, navigateBackTo
 * and navigateRoot replace or pop the child fragment, and after each change attachActionBar
 * rebinds the remembered action bar to the screen that is now current. Back presses, navigation
 * clicks, item clicks and sidebar visibility go to the current screen first, then fall back to
 * popping the child back stack.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actionbar.ActionBar;
import com.brirotix.ui.sidebar.SidebarActivity;

/** The main screen's content; a route whose screen is not in the build opens UnavailableScreenFragment. */
public class SidebarContentFragment extends AppFragment {

    public static final String TAG = "sidebar_content";
    private static final String ROOT = "root";

    private ActionBarBase actionBar;
    private String rootScreen;

    public static SidebarContentFragment attach(FragmentManager fm, int containerId, RouteContent root) {
        // Looking up by tag first means a fragment the manager restored after recreation is
        // reused, not added a second time.
        SidebarContentFragment fragment = (SidebarContentFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SidebarContentFragment();
            Bundle args = new Bundle();
            args.putString(ROOT, root.fragmentClass);
            args.putBundle("rootArgs", root.args);
            fragment.setArguments(args);
            fm.beginTransaction().add(containerId, fragment, TAG).commitNow();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.sidebar_screens);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child manager already brings back the last screen, so the root is
        // only shown into an empty container.
        if (getChildFragmentManager().findFragmentById(R.id.sidebar_screens) == null) {
            show(ROOT, new RouteContent(getStringArg(ROOT), getArguments().getBundle("rootArgs")), false);
        }
    }

    private Fragment create(RouteContent route) {
        Fragment fragment;
        try {
            fragment = getChildFragmentManager().getFragmentFactory()
                    .instantiate(requireContext().getClassLoader(), route.fragmentClass);
        } catch (Fragment.InstantiationException e) {
            // Any class the factory cannot instantiate shows the placeholder screen instead; it
            // still gets the route's arguments.
            fragment = new UnavailableScreenFragment();
        }
        fragment.setArguments(new Bundle(route.args));
        return fragment;
    }

    private void show(String tag, RouteContent route, boolean push) {
        FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction()
                .replace(R.id.sidebar_screens, create(route), tag);
        // A pushed screen is recorded on the back stack under the tag; a show that is not pushed
        // replaces the root and remembers its class for navigateBackTo.
        if (push) {
            tx.addToBackStack(tag);
        } else {
            rootScreen = route.fragmentClass;
        }
        tx.commitNow();
        fm.executePendingTransactions();
        // Runs after the commit so that the navigation button and the action bar match the new
        // screen and the new back stack depth.
        attachActionBar(actionBar);
    }

    public void navigate(RouteContent route) {
        FragmentManager fm = getChildFragmentManager();
        // Both the tag and the back-stack name are the class name, which is what navigateBackTo
        // searches for.
        fm.beginTransaction().replace(R.id.sidebar_screens, create(route), route.fragmentClass)
                .addToBackStack(route.fragmentClass).commit();
        // Forces the asynchronous commit to run now, so attachActionBar sees the new screen.
        fm.executePendingTransactions();
        attachActionBar(actionBar);
    }

    public boolean navigateBackTo(RouteContent route) {
        FragmentManager fm = getChildFragmentManager();
        // Searches from the top of the stack down and pops with flags 0, which keeps the named
        // entry: with entries A, B, C, going back to B pops only C, and B stays shown.
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (route.fragmentClass.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStackImmediate(route.fragmentClass, 0);
                attachActionBar(actionBar);
                return true;
            }
        }
        // The root has no back-stack entry of its own, so reaching it means popping every entry;
        // with an empty stack the method returns false and the caller has to navigate instead.
        if (fm.getBackStackEntryCount() > 0 && route.fragmentClass.equals(rootScreen)) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            attachActionBar(actionBar);
            return true;
        }
        return false;
    }

    public void navigateRoot(String tag, RouteContent route) {
        FragmentManager fm = getChildFragmentManager();
        // Clears every pushed screen before the new root replaces the old one, so the back stack
        // is empty afterwards.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        show(tag, route, false);
    }

    @Override
    public AppFragment getCurrentFragment() {
        // Returns null before attachment, when the child fragment manager can't be used, and for a
        // child that is not an AppFragment.
        if (!isAdded()) {
            return null;
        }
        Fragment f = getChildFragmentManager().findFragmentById(R.id.sidebar_screens);
        return f instanceof AppFragment ? (AppFragment) f : null;
    }

    public boolean isShowing(Class<?> screen) {
        return screen.isInstance(getCurrentFragment());
    }

    public boolean isUploadProgressEnabled() {
        return !isShowing(UploadFragment.class);
    }

    public void attachActionBar(ActionBarBase bar) {
        // The bar is kept even when it is null or the fragment is not yet added, so later
        // navigation calls rebind the latest bar.
        actionBar = bar;
        if (bar == null || !isAdded()) {
            return;
        }
        if (bar instanceof ActionBar) {
            ((ActionBar) bar).setNavigationBtnVisible(getChildFragmentManager().getBackStackEntryCount() > 0);
        }
        AppFragment current = getCurrentFragment();
        // Rebinds only when the current screen is not already bound to this bar, so repeated calls
        // don't reset its action buttons.
        if (current != null && bar instanceof ActionBar && current.getActionBar() != bar) {
            // A newly shown screen starts with the main screen's actions; it may set its own.
            if (getActivity() instanceof SidebarActivity) {
                SidebarActivity host = (SidebarActivity) getActivity();
                bar.setActionButtons(host.getCameraButton(), host.getUploadQueueButton(), host.getUploadButton());
            }
            current.bindActionBar((ActionBar) bar);
        }
    }

    @Override
    public boolean handleBackPressed() {
        AppFragment current = getCurrentFragment();
        // The current screen gets the first chance; only when it declines does back act like the
        // navigation button.
        if (current != null && current.canHandleBack() && current.handleBackPressed()) {
            return true;
        }
        return handleNavigationClick();
    }

    public boolean handleNavigationClick() {
        AppFragment current = getCurrentFragment();
        // A GridFragment can consume the navigation itself before any screen is popped.
        if (current instanceof GridFragment && ((GridFragment) current).onNavigateBack()) {
            return true;
        }
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            // With nothing to pop, returning false leaves the event to the caller.
            return false;
        }
        fm.popBackStackImmediate();
        attachActionBar(actionBar);
        return true;
    }

    public boolean handleItemClick(int position) {
        AppFragment current = getCurrentFragment();
        return current instanceof SidebarCallbacks && ((SidebarCallbacks) current).onItemClick(position);
    }

    public void onItemSelected(int id) {
        AppFragment current = getCurrentFragment();
        if (current instanceof SidebarCallbacks) {
            ((SidebarCallbacks) current).onItemSelected(id);
        }
    }

    public void onSidebarShown() {
        AppFragment current = getCurrentFragment();
        if (current != null) {
            // The current screen's options menu stays hidden while the sidebar is open and comes
            // back in onSidebarHidden.
            current.setMenuVisibility(false);
        }
    }

    public void onSidebarHidden() {
        AppFragment current = getCurrentFragment();
        if (current != null) {
            current.setMenuVisibility(true);
        }
    }
}
