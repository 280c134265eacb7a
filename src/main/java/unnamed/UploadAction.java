package unnamed;

import android.content.Context;

import com.brirotix.sync.ActionService;

import java.util.ArrayList;
import java.util.List;

/** Uploads the items that are only on the device; the sync service sends them to the cloud. */
public class UploadAction {
    public List<MediaItem> items;

    public UploadAction setItems(List<MediaItem> items) {
        this.items = items;
        return this;
    }

    public void start(Context context) {
        final List<MediaItem> uploadable = new ArrayList<>();
        for (MediaItem item : items) {
            if (MediaItem.UPLOADABLE.matches(item)) {
                uploadable.add(item);
            }
        }
        if (!uploadable.isEmpty()) {
            MediaActions.sync(context, ActionService.ACTION_UPLOAD_ITEMS, MediaActions.ids(uploadable));
        }
    }
}
