package unnamed;

import com.brirotix.imageediting.ui.EditingMenuFragment;

/** The first screens of the app's routes. */
public final class RouteFactory {

    private RouteFactory() {
    }

    /** The image editing menu: the list of editors. */
    public static RouteContent createMenuRoot() {
        return new RouteContent(EditingMenuFragment.class, null);
    }
}
