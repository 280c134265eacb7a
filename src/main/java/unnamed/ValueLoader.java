/*
 * A loader that caches its last value and recomputes it in the background, passing the previous
 * value and a reason code. A main-thread observer on the media items URI is registered on start
 * and removed on reset. It calls onContentChanged, which reloads while started or marks the
 * content changed for the next start.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.AsyncTaskLoader;

/** Loads one value in the background, again when the media items change (reason 0 first, 1 after). */
public abstract class ValueLoader<T> extends AsyncTaskLoader<T> {

    public static final int REASON_INITIAL = 0;
    public static final int REASON_CHANGED = 1;

    public final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };
    public T value;

    public ValueLoader(Context context) {
        super(context);
    }

    public abstract T loadValue(T previous, int reason);

    @Override
    public T loadInBackground() {
        // The first load, or one after a reset, passes null and REASON_INITIAL; later loads pass
        // the cached value and REASON_CHANGED.
        return loadValue(value, value == null ? REASON_INITIAL : REASON_CHANGED);
    }

    @Override
    public void deliverResult(T data) {
        // Cached even while stopped, so onStartLoading can hand it out again at once.
        value = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().registerContentObserver(MediaContract.Items.CONTENT_URI, true, observer);
        if (value != null) {
            deliverResult(value);
        }
        if (takeContentChanged() || value == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        value = null;
    }
}
