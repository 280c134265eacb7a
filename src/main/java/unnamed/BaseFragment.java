/*
 * Base for screens hosted in a SidebarContentFragment. Navigation and the is-showing check go
 * through that parent; they do nothing, or return false, when the parent is another kind of
 * fragment or there is none. updateViews clears the toolbar actions, and for screens that don't
 * show a back button it hides the navigation button. onScreenVisible runs on resume only when the
 * fragment is not hidden.
 */
package unnamed;

/** Base of the main screen's screens: they open other screens in its content. */
public abstract class BaseFragment extends AppFragment {

    private SidebarContentFragment content() {
        return getParentFragment() instanceof SidebarContentFragment
                ? (SidebarContentFragment) getParentFragment() : null;
    }

    public void openScreen(RouteContent route) {
        SidebarContentFragment content = content();
        if (content != null) {
            content.navigate(route);
        }
    }

    public boolean isScreenShown(Class<?> screen) {
        SidebarContentFragment content = content();
        return content != null && content.isShowing(screen);
    }

    public AppServices getComponents() {
        return AppServices.from(requireContext());
    }

    public SettingsRepository getAppPreferences() {
        return SettingsRepository.get(requireContext());
    }

    public boolean showsBackButton() {
        return true;
    }

    public void setupToolbar() {
        getActionBar().clearActions();
        // This only hides the button; a screen that returns true leaves it as it already is.
        if (!showsBackButton()) {
            getActionBar().setNavigationBtnVisible(false);
        }
    }

    @Override
    public void updateViews() {
        super.updateViews();
        if (getActionBar() != null) {
            setupToolbar();
        }
    }

    public void onScreenVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onScreenVisible();
        }
    }
}
