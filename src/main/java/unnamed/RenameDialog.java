/*
 * Builds a new MediaCollection from the given collection's id and the new name, then hands it to
 * CollectionEdits under this tag.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

/** Renames a collection. */
public final class RenameDialog {
    public static final String TAG = "RenameDialog";

    public static void show(FragmentManager manager, MediaCollection collection, String name) {
        CollectionEdits.show(manager, TAG, new MediaCollection(collection.getId(), name), null);
    }
}
