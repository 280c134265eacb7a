/*
 * The return type is inferred at the call site; a view of another type fails with
 * ClassCastException where the result is assigned.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/** Typed view lookups. */
public final class ViewFinder {

    private ViewFinder() {
    }

    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }
}
