/*
 * Holds one media item and the drives to add it to, filled by chained setters. With targets set,
 * submit writes each missing link row straight into the user database. It then notifies observers
 * of the items URI, starts a sync of the item, tracks the event and records the targets for the
 * repeat action. Without targets, showPicker falls back to AddToMiDriveAction's dialog. isComplete
 * tells which path applies.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirotix.sync.ActionService;

/**
 * Adds one media item to MiDrives: with target drives it is added at once, else the user picks
 * one. A done add is kept as the one the repeat drop target offers.
 */
public class AddToMiDriveRequest {

    /**
     * Long.MIN_VALUE marks that no item has been set yet, and isComplete tests for it.
     */
    public long mediaItemId = Long.MIN_VALUE;
    public boolean cloud;
    public boolean animated;
    /**
     * Starts empty, so a request is not complete until targets are given.
     */
    public long[] targetIds = new long[0];
    public Screen source = Screen.viewer();

    public AddToMiDriveRequest setSource(Screen source) {
        this.source = source;
        return this;
    }

    public AddToMiDriveRequest setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    /**
     * This setter and setCloudItemId share the id field and differ only in the cloud flag, so the
     * last one called wins.
     */
    public AddToMiDriveRequest setLocalItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        cloud = false;
        return this;
    }

    public AddToMiDriveRequest setCloudItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        cloud = true;
        return this;
    }

    public AddToMiDriveRequest setTargetIds(long[] targetIds) {
        this.targetIds = targetIds;
        return this;
    }

    public boolean isComplete() {
        return mediaItemId != Long.MIN_VALUE && targetIds.length > 0;
    }

    /**
     * Each target is first checked with a count query, so a drive that already holds the item gets
     * no second row. For example, targets {3, 5} where drive 5 already has the item insert one
     * row, for drive 3.
     */
    public void submit(FragmentManager manager) {
        SQLiteDatabase db = DatabaseManager.getInstance(AppContext.get()).getUserDatabase();
        for (long target : targetIds) {
            if (DatabaseUtils.queryNumEntries(db, "mi_drive_items",
                    "mi_drive_item_mi_drive_id = ? AND mi_drive_item_media_item_id = ?",
                    new String[]{String.valueOf(target), String.valueOf(mediaItemId)}) == 0) {
                ContentValues values = new ContentValues();
                values.put("mi_drive_item_mi_drive_id", target);
                values.put("mi_drive_item_media_item_id", mediaItemId);
                db.insert("mi_drive_items", null, values);
            }
        }
        // Runs once after the loop, even when every target already held the item.
        AppContext.get().getContentResolver().notifyChange(MediaContract.Items.CONTENT_URI, null);
        MediaActions.sync(AppContext.get(), ActionService.ACTION_SYNC_ITEMS, new long[]{mediaItemId});
        TrackerRegistry.getInstance().getTracker(source).track("add_to_midrive");
        // Only the targets are recorded for repeating; the item id list passed is empty.
        RepeatAction.record(AppContext.get(), PendingAction.addToMiDrive, targetIds, new long[0]);
    }

    public void showPicker(Activity activity, FragmentManager manager) {
        new AddToMiDriveAction().setIds(new long[]{mediaItemId}).setScreen(source).start(activity, manager);
    }

    public void startPicker(Activity activity) {
        // The activity must be a FragmentActivity, or the cast throws ClassCastException.
        showPicker(activity, ((FragmentActivity) activity).getSupportFragmentManager());
    }
}
