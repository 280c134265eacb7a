/*
 * Hosts the drawer's current page in a child container and pushes a new page onto the child back
 * stack for each route it shows. Each page is created from the route's fragment class and
 * arguments, and is given this fragment's "miDriveId" when the route has none. The parent drive
 * screen is told to redraw after each change.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirotix.gallery.R;

/** The tablet drive screen's drawer: the drawer route's pages for the drive of its "miDriveId". */
public class MiDriveDrawerFragment extends AppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mi_drive_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty placeholder is added only when the container is empty, so a page restored
        // after recreation is kept.
        if (getChildFragmentManager().findFragmentById(R.id.mi_drive_drawer_page) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.mi_drive_drawer_page, new DrawerEmptyFragment()).commitNow();
        }
    }

    /**
     * Creates the route's fragment through the fragment factory, with a copy of the route's
     * arguments, so the route's own bundle is not changed.
     */
    private Fragment create(RouteContent route) {
        Fragment page = getChildFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), route.fragmentClass);
        Bundle args = new Bundle(route.args);
        // A "miDriveId" the route already sets takes priority over this fragment's own.
        if (!args.containsKey("miDriveId")) {
            args.putLong("miDriveId", getLongArg("miDriveId", Long.MIN_VALUE));
        }
        page.setArguments(args);
        return page;
    }

    public void showRoutes(RouteContent toolbar, RouteContent drawer) {
        ((TextView) requireView().findViewById(R.id.mi_drive_drawer_title)).setText(toolbar.args.getInt("title"));
        // The class name serves as both the tag and the back stack name, which lets returnTo pop
        // to it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.mi_drive_drawer_page, create(drawer), drawer.fragmentClass)
                .addToBackStack(drawer.fragmentClass)
                .commit();
        // Runs the transaction now, so getCurrentFragment already returns the new page when the
        // parent redraws.
        getChildFragmentManager().executePendingTransactions();
        // The drive's screen shows which page is open.
        ((AppFragment) getParentFragment()).invalidateViews();
    }

    public boolean hasBackStack() {
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    public void returnTo(RouteContent route) {
        // Pops back to the entry named after the route's class and keeps that entry. If no such
        // entry exists, the route is shown fresh, and its own arguments supply the title.
        if (!getChildFragmentManager().popBackStackImmediate(route.fragmentClass, 0)) {
            showRoutes(route, route);
        }
    }

    public boolean isShowing(Class<?> page) {
        return page.isInstance(getCurrentFragment());
    }

    @Override
    public AppFragment getCurrentFragment() {
        // Null before the fragment is attached, or when the page is not an AppFragment, so
        // isShowing then returns false.
        if (!isAdded()) {
            return null;
        }
        Fragment page = getChildFragmentManager().findFragmentById(R.id.mi_drive_drawer_page);
        return page instanceof AppFragment ? (AppFragment) page : null;
    }
}
