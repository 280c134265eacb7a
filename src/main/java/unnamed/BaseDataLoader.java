/*
 * Keeps the last loaded value and a bitmask of pending reload reasons. reload ORs a reason into
 * the mask and loads at once if the loader is started; otherwise the reason waits for
 * onStartLoading. Each forced load passes the old result and the collected reasons to load, clears
 * the mask, then stores and delivers the new value. URIs added with observeUri are watched from
 * start to stop, and any change reloads with REASON_DATA_CHANGED.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

/** A loader of one value: load(previous, reason) makes it, the first time with reason 1. */
public abstract class BaseDataLoader<T> extends Loader<T> {

    public static final int REASON_DATA_CHANGED = 1;

    public final List<Uri> observed = new ArrayList<>();
    public final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            onUriChanged(uri);
        }
    };
    public T result;
    public int pendingReason = REASON_DATA_CHANGED;

    public BaseDataLoader(Context context) {
        super(context);
    }

    public abstract T load(T previous, int changeReason);

    public void prepareResult(T data) {
        result = data;
    }

    public void observeUri(Uri uri) {
        observed.add(uri);
    }

    public void onUriChanged(Uri uri) {
        reload(REASON_DATA_CHANGED);
    }

    public void reload(int reason) {
        // ORing merges reasons: a pending 1 followed by reload(2) gives load the reason 3.
        pendingReason |= reason;
        if (isStarted()) {
            forceLoad();
        }
    }

    @Override
    public void onForceLoad() {
        int reason = pendingReason;
        pendingReason = 0;
        T data = load(result, reason);
        prepareResult(data);
        deliverResult(data);
    }

    @Override
    public void onStartLoading() {
        for (Uri uri : observed) {
            getContext().getContentResolver().registerContentObserver(uri, true, observer);
        }
        // A cached result is delivered again only when no reason is pending.
        if (result != null && pendingReason == 0) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onReset() {
        onStopLoading();
        result = null;
        // Reset restores the initial pending reason, so the next start loads afresh.
        pendingReason = REASON_DATA_CHANGED;
    }
}
