/*
 * Collects one media item id, local or cloud, along with two lists of collection ids. submit adds
 * the item to each collection in both lists, tracks the event for the source screen, and records
 * both lists with RepeatAction. showPicker and startPicker instead open the collection chooser for
 * the single item. isComplete tells whether submit has an item and at least one collection to add
 * it to.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Adds one media item to collections: with target collections it is added at once, else the
 * user picks one. A done add is kept as the one the repeat drop target offers.
 */
public class AddToCollectionRequest {

    /**
     * Long.MIN_VALUE marks that no item is set; isComplete checks for this value.
     */
    public long mediaItemId = Long.MIN_VALUE;
    public boolean cloud;
    public boolean animated;
    public long[] targetIds = new long[0];
    public long[] extraIds = new long[0];
    public Screen source = Screen.viewer();

    public AddToCollectionRequest setSource(Screen source) {
        this.source = source;
        return this;
    }

    public AddToCollectionRequest setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public AddToCollectionRequest setLocalItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        // Both id setters share one field, and the last one called decides whether the item counts
        // as cloud.
        cloud = false;
        return this;
    }

    public AddToCollectionRequest setCloudItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        cloud = true;
        return this;
    }

    public AddToCollectionRequest setTargetIds(long[] targetIds) {
        this.targetIds = targetIds;
        return this;
    }

    public AddToCollectionRequest setExtraIds(long[] extraIds) {
        this.extraIds = extraIds;
        return this;
    }

    public boolean isComplete() {
        // Example: an item id with 0 targets and 2 extras is complete. With both lists empty, it
        // is not.
        return mediaItemId != Long.MIN_VALUE && targetIds.length + extraIds.length > 0;
    }

    public void submit(FragmentManager manager) {
        // The one-element array is reused for every add. A collection id that appears in both
        // lists gets the item added twice.
        long[] items = {mediaItemId};
        for (long target : targetIds) {
            CollectionActions.addItems(AppContext.get(), target, items);
        }
        for (long target : extraIds) {
            CollectionActions.addItems(AppContext.get(), target, items);
        }
        // Tracked once per submit, however many collections were updated.
        TrackerRegistry.getInstance().getTracker(source).track("add_to_collection");
        // Recorded on every submit, even when both lists are empty, because submit does not check
        // isComplete.
        RepeatAction.record(AppContext.get(), PendingAction.addToCollection, targetIds, extraIds);
    }

    public void showPicker(Activity activity, FragmentManager manager) {
        startPicker(activity);
    }

    public void startPicker(Activity activity) {
        TrackerRegistry.getInstance().getTracker(source).track("add_to_collection");
        // The cast requires the activity to be a FragmentActivity.
        CollectionChooserFragment.show((FragmentActivity) activity, new long[]{mediaItemId});
    }
}
