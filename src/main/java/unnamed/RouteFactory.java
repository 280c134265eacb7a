/*
 * Static factories for the root RouteContent of the menu and login routes. The login one carries
 * the skip-tip flag, and the menu one gets an empty Bundle from RouteContent.
 */
package unnamed;

import android.os.Bundle;

import com.brirotix.imageediting.ui.EditingMenuFragment;

/** The first screens of the app's routes. */
public final class RouteFactory {

    private RouteFactory() {
    }

    public static RouteContent createMenuRoot() {
        return new RouteContent(EditingMenuFragment.class, null);
    }

    public static RouteContent createLoginRoot(boolean skipAutoUploadTip) {
        Bundle args = new Bundle();
        args.putBoolean(LoginFragment.ARG_SKIP_AUTOUPLOAD_TIP, skipAutoUploadTip);
        return new RouteContent(LoginFragment.class, args);
    }
}
