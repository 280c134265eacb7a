/*
 * Holds the items and a screen. On start it records an add_to_collection event for that screen and
 * opens the collection chooser with the items' ids.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;

import androidx.fragment.app.FragmentManager;


import java.util.List;

/** Adds the items to a collection the user picks (collections not removed or hidden). */
public class AddToCollectionAction {
    public List<MediaItem> items;
    public Screen screen;

    public AddToCollectionAction setItems(List<MediaItem> items) {
        this.items = items;
        return this;
    }

    public AddToCollectionAction setScreen(Screen screen) {
        this.screen = screen;
        return this;
    }

    /**
     * Expects setItems and setScreen to have run first: items supplies the ids and screen chooses
     * the tracker.
     */
    public void start(Activity activity, FragmentManager manager) {
        TrackerRegistry.getInstance().getTracker(screen).track("add_to_collection");
        CollectionChooserFragment.show((FragmentActivity) activity, MediaActions.ids(items));
    }
}
