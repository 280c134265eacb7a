package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The files waiting to be uploaded to the cloud, in order. The sync service takes them one by
 * one; progress is the share of the current batch done. Listeners hear of each change.
 */
public final class UploadQueue {

    private static final UploadQueue INSTANCE = new UploadQueue();

    private final List<Uri> pending = new ArrayList<>();
    private final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    private int done;

    public static UploadQueue get() {
        return INSTANCE;
    }

    public synchronized int size() {
        return pending.size();
    }

    public synchronized List<Uri> getPending() {
        return new ArrayList<>(pending);
    }

    public void addAll(List<Uri> files) {
        synchronized (this) {
            pending.addAll(files);
        }
        changed();
    }

    /** The next file to upload, or null when the queue is empty. */
    public synchronized Uri peek() {
        return pending.isEmpty() ? null : pending.get(0);
    }

    public void complete(Uri file) {
        synchronized (this) {
            if (pending.remove(file)) {
                done = pending.isEmpty() ? 0 : done + 1;
            }
        }
        changed();
    }

    /** The share of the batch uploaded, 0..1. */
    public synchronized float getProgress() {
        int total = done + pending.size();
        return total == 0 ? 0f : (float) done / total;
    }

    public void addListener(Runnable listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void changed() {
        for (Runnable l : listeners) {
            MainHandler.get().runOnMain(l);
        }
    }
}
