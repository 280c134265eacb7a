package unnamed;

import android.os.Bundle;

import com.brirotix.imageediting.ui.EditingMenuFragment;

/** The first screens of the app's routes. */
public final class RouteFactory {

    private RouteFactory() {
    }

    /** The image editing menu: the list of editors. */
    public static RouteContent createMenuRoot() {
        return new RouteContent(EditingMenuFragment.class, null);
    }

    /** The sign-in screen; skipAutoUploadTip leaves out the auto-upload onboarding after sign-in. */
    public static RouteContent createLoginRoot(boolean skipAutoUploadTip) {
        Bundle args = new Bundle();
        args.putBoolean(LoginFragment.ARG_SKIP_AUTOUPLOAD_TIP, skipAutoUploadTip);
        return new RouteContent(LoginFragment.class, args);
    }
}
