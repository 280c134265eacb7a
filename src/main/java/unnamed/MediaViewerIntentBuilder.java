package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Starts the media viewer (named by class, com.brirotix.mediaviewer.MediaViewerActivity). */
public class MediaViewerIntentBuilder {

    private final Context context;
    private final Fragment fragment;
    private final Intent intent;

    public MediaViewerIntentBuilder(Context context) {
        this(context, null);
    }

    public MediaViewerIntentBuilder(Fragment fragment) {
        this(fragment.requireContext(), fragment);
    }

    private MediaViewerIntentBuilder(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.intent = new Intent().setClassName(context, "com.brirotix.mediaviewer.MediaViewerActivity");
    }

    public MediaViewerIntentBuilder extras(Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }
        return this;
    }

    /**
     * Opens the viewer on the item at this position of the grid it was started from: the grid's
     * item ids go as "mediaItemIds" and the item's as "initMediaItemId".
     */
    public MediaViewerIntentBuilder setPosition(int position) {
        if (fragment instanceof MediaGridFragment) {
            long[] ids = ((MediaGridFragment) fragment).getItemIds();
            intent.putExtra("mediaItemIds", ids);
            if (position >= 0 && position < ids.length) {
                intent.putExtra("initMediaItemId", ids[position]);
            }
        }
        return this;
    }

    /**
     * Opens the viewer on an item of a container (a drive) among the container's items: the
     * container's id, the item's id in it and the media item's (Long.MIN_VALUE: the item's own).
     */
    public MediaViewerIntentBuilder forItem(long containerId, long containerItemId, long mediaItemId) {
        intent.putExtra("containerId", containerId)
                .putExtra("initContainerItemId", containerItemId)
                .putExtra("initMediaItemId", mediaItemId)
                .putExtra("mediaViewerMode", 0x100);
        return this;
    }

    /** The viewer shows the one item only. */
    public MediaViewerIntentBuilder asSingleItem() {
        intent.putExtra("mediaViewerMode", 0x20);
        return this;
    }

    public void startForResult(int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
