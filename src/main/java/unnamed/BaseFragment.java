package unnamed;

/**
 * Base of the main screen's screens: they open other screens in the main screen's content and
 * ask what it shows.
 */
public abstract class BaseFragment extends BaseFragment2 {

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
}
