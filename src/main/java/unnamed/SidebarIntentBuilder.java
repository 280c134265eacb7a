/*
 * Wraps an explicit Intent for SidebarActivity and starts it from the given context; the Fragment
 * constructor uses requireContext, so it throws if the fragment is not attached.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brirotix.ui.sidebar.SidebarActivity;

/** Starts the main screen. */
public final class SidebarIntentBuilder {

    private final Context context;
    private final Intent intent;

    public SidebarIntentBuilder(Context context) {
        this.context = context;
        this.intent = new Intent(context, SidebarActivity.class);
    }

    public SidebarIntentBuilder(Fragment fragment) {
        this(fragment.requireContext());
    }

    public void start() {
        context.startActivity(intent);
    }
}
