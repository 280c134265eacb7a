package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** A screen to navigate to: its fragment class (by name) and arguments. */
public class RouteContent {

    public final String fragmentClass;
    public final Bundle args;

    public RouteContent(String fragmentClass, Bundle args) {
        this.fragmentClass = fragmentClass;
        this.args = args != null ? args : new Bundle();
    }

    public RouteContent(Class<? extends Fragment> fragmentClass, Bundle args) {
        this(fragmentClass.getName(), args);
    }
}
