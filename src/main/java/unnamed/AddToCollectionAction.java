package unnamed;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.brirotix.gallery.R;

import java.util.List;

/**
 * Adds the items to a collection the user picks (collections not removed or hidden).
 */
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

    public void start(Activity activity, FragmentManager manager) {
        TrackerRegistry.getInstance().getTracker(screen).track("add_to_collection");
        AddToTargetDialog.create(R.string.action_add_to_collection, new String[]{
                CollectionColumns.SCHEMA.name, CollectionColumns.ID.name, CollectionColumns.NAME.name,
                CollectionColumns.FLAGS.name, CollectionItemColumns.SCHEMA.name,
                CollectionItemColumns.COLLECTION_ID.name, CollectionItemColumns.MEDIA_ITEM_ID.name},
                8 | 128, MediaActions.ids(items)).show(manager, AddToTargetDialog.TAG);
    }
}
