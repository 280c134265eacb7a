package unnamed;

import androidx.fragment.app.FragmentManager;

/** Asks before removing a whole collection; its screen then closes. */
public final class RemoveDialog {
    public static final String TAG = "RemoveDialog";

    public static void show(FragmentManager manager, RemoveRequest request) {
        CollectionEdits.show(manager, TAG, request.container, null);
    }
}
