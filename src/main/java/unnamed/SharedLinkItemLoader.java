/*
 * Fetches one shared link from the cloud and turns it into viewer data: a single group, titled
 * from the response's "title" when present, holding one loaded entry per element of its "items"
 * array, in array order. Each element goes from JSON to CloudMediaItem to ContentValues to
 * MediaItem, and the result is marked finished so that no further loading follows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Loads the items of a shared link from the cloud for the viewer, in the link's order. */
public class SharedLinkItemLoader extends BaseItemLoader {

    public final String sharingUrl;

    public SharedLinkItemLoader(Context context, String sharingUrl) {
        super(context, Long.MIN_VALUE);
        this.sharingUrl = sharingUrl;
    }

    @Override
    public MediaViewerData loadInBackground(MediaViewerData oldData, int direction) {
        JsonObject request = new JsonObject();
        request.addProperty("url", sharingUrl);
        // The request body is just {"url": sharingUrl}; the response is read only for its optional
        // "title" and "items" keys.
        JsonObject link = CloudClient.call("shared_link", request);
        MediaViewerData data = new MediaViewerData(0);
        ItemGroup group = new ItemGroup(link.has("title") ? link.get("title").getAsString() : null, null, false);
        if (link.has("items")) {
            CloudItemWriter writer = new CloudItemWriter(null, false);
            for (JsonElement json : link.getAsJsonArray("items")) {
                CloudMediaItem cloudItem = CloudClient.GSON.fromJson(json, CloudMediaItem.class);
                ContentValues values = writer.toValues(cloudItem);
                MediaItem item = new MediaItem();
                // Only values whose key matches one of MediaItem's own columns are copied;
                // anything else the writer produced is dropped.
                for (Option column : item.getColumns()) {
                    if (values.containsKey(column.name)) {
                        item.put(column, values.get(column.name));
                    }
                }
                // Set after the copy so that the cloud id wins over any ID value the writer put
                // in.
                item.putLong(MediaItemFields.ID, cloudItem.id);
                item.sharingUrl = sharingUrl;
                item.putLong(MediaItemFields.STATE, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN);
                group.items.add(data.createEntry(group, item));
            }
        }
        // With no "items" key the group is still added, empty, with a count of 0.
        group.itemCount = group.items.size();
        data.groups.add(group);
        data.finished = true;
        return data;
    }
}
