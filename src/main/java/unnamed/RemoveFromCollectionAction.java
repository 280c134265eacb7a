/*
 * Holds items and a screen for tracking. On execute it records the event and shows the
 * confirmation for removing those item ids from the collection.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;

import java.util.List;

/** Asks before taking the items out of the collection (the items themselves stay). */
public class RemoveFromCollectionAction {
    public static final String TAG = "RemoveFromCollection";
    public List<MediaItem> items;
    /**
     * Home unless setScreen is called.
     */
    public Screen screen = Screen.home();

    public RemoveFromCollectionAction setItems(List<MediaItem> items) {
        this.items = items;
        return this;
    }

    public RemoveFromCollectionAction setScreen(Screen screen) {
        this.screen = screen;
        return this;
    }

    public void execute(FragmentManager manager, MediaCollection collection) {
        // An empty list does nothing: no tracking and no dialog.
        if (!items.isEmpty()) {
            TrackerRegistry.getInstance().getTracker(screen).track("remove_from_collection");
            CollectionEdits.show(manager, TAG, collection, MediaActions.ids(items));
        }
    }
}
