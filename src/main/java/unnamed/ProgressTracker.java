/*
 * Counts running operations: the app is in progress while the count is above zero, and the text of
 * the most recently begun operation is kept. begin and end are synchronized and may be called from
 * any thread. Each change posts a notification to the main looper, where listeners read the
 * current state.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's long operations: in progress while any runs, with the last one's text. */
public final class ProgressTracker implements ProgressSource {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    private int running;

    private CharSequence text;

    public synchronized void begin(CharSequence text) {
        running++;
        this.text = text;
        notifyListeners();
    }

    public synchronized void end() {
        // Clamped so an extra end leaves the count at zero. Example: begin("A"), begin("B"), end()
        // leaves one running with text B; the text clears only at zero.
        running = Math.max(running - 1, 0);
        if (running == 0) {
            text = null;
        }
        notifyListeners();
    }

    @Override
    public synchronized boolean isInProgress() {
        return running > 0;
    }

    @Override
    public synchronized CharSequence getProgressText() {
        return text;
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        handler.post(() -> {
            for (ProgressListener listener : listeners) {
                listener.onProgressChanged(this);
            }
        });
    }
}
