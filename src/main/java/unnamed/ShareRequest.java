/*
 * Chained setters record an item id, whether the cloud or local copy is meant, and the source
 * screen. show logs share_cloud or share_local with that screen's tracker, then launches the
 * chooser built by createIntent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

/** Shares one media item's file (the device's, else the cloud copy) through the system chooser. */
public class ShareRequest {

    public boolean animated;
    public long mediaItemId = Long.MIN_VALUE;
    public boolean cloud;
    public Screen source = Screen.viewer();

    public ShareRequest setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public ShareRequest setCloudItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        cloud = true;
        return this;
    }

    public ShareRequest setLocalItemId(long mediaItemId) {
        this.mediaItemId = mediaItemId;
        cloud = false;
        return this;
    }

    public ShareRequest setSource(Screen source) {
        this.source = source;
        return this;
    }

    public Intent createIntent(Context context) {
        // The MIME type is read from the item's content row and used as the send type. The cloud
        // flag changes only the tracked event, not this intent.
        String mimeType = new ContentQuery(context, MediaUris.getContentUri(mediaItemId)).getString(MediaItemFields.MIME_TYPE);
        Intent send = new Intent(Intent.ACTION_SEND).setType(mimeType)
                .putExtra(Intent.EXTRA_STREAM, MediaUris.getItemUri(mediaItemId))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(send, null);
    }

    public void show(FragmentManager manager) {
        TrackerRegistry.getInstance().getTracker(source).track(cloud ? "share_cloud" : "share_local");
        IntentLauncher.launch(manager, createIntent(AppContext.get()));
    }
}
