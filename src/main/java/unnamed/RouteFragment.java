/*
 * The root screen comes from createRouteContent and is added once into the child fragment manager.
 * navigateTo replaces it and pushes a back-stack entry named after the route, and
 * handleBackPressed pops those entries before deferring to the superclass. A back-stack listener
 * rebinds the action bar on every change, so the navigation button shows exactly when there is
 * something to pop.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.actionbar.ActionBar;

/** A fragment that hosts a stack of screens (routes) in R.id.route_container; back pops one. */
public abstract class RouteFragment extends AppFragment {
    private String routeName;

    public abstract RouteContent createRouteContent();

    /**
     * Defaults the route name to the class name; subclasses can override it to choose another.
     */
    public void setupRoute() {
        setRouteName(getClass().getName());
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRoute();
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            if (getActionBar() != null) bindActionBar(getActionBar());
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.route_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager restores its fragments, so the root is added only
        // into an empty container; commitNow makes it present before this method returns.
        if (getChildFragmentManager().findFragmentById(R.id.route_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.route_container, create(createRouteContent()), routeName)
                    .commitNow();
        }
    }

    private Fragment create(RouteContent content) {
        Fragment fragment = getChildFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), content.fragmentClass);
        // The arguments are copied, so the fragment does not share the RouteContent's Bundle.
        fragment.setArguments(new Bundle(content.args));
        return fragment;
    }

    public void navigateTo(RouteContent content) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.route_container, create(content))
                .addToBackStack(routeName)
                .commit();
    }

    @Override
    public boolean handleBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void bindActionBar(ActionBar actionBar) {
        super.bindActionBar(actionBar);
        actionBar.setNavigationBtnVisible(getChildFragmentManager().getBackStackEntryCount() > 0);
    }
}
