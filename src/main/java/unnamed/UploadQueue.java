/*
 * Holds the process-wide upload queue. pending keeps the files still to upload, in order; states
 * keeps every file ever queued with a string resource for its state; done counts finishes in the
 * current batch for getProgress. The upload service drives it with peek and then complete or fail.
 * Mutations lock the instance, and listeners are posted to the main thread after the lock is
 * released.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.brirotix.gallery.R;
import com.brirotix.sync.ActionService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The files waiting to be uploaded to the cloud, in order. */
public final class UploadQueue {

    private static final UploadQueue INSTANCE = new UploadQueue();

    private final List<Uri> pending = new ArrayList<>();
    private final Map<Uri, Integer> states = new LinkedHashMap<>();
    /**
     * A copy-on-write list lets a listener remove itself while changed iterates, as UploadHelper's
     * does. addIfAbsent keeps one entry per listener.
     */
    private final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    private int done;

    private Context networkContext;

    /** Starts the uploads again on a network change: they wait for a network that the upload settings allow. */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(context, ActionService.class).setAction(ActionService.ACTION_UPLOAD_QUEUE));
        }
    };

    /** Listens for network changes, once for the application however often the uploads wait. */
    public synchronized void waitForNetwork(Context context) {
        // Registers only when the application context differs from the stored one, so repeated
        // waits add a single receiver per application.
        if (networkContext != context.getApplicationContext()) {
            networkContext = context.getApplicationContext();
            networkContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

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
            for (Uri file : files) {
                // A file queued again is appended to pending a second time. states keeps its first
                // position and just sets it back to queued.
                states.put(file, R.string.upload_state_queued);
            }
        }
        changed();
    }

    public void upload(Context context, List<Uri> files) {
        addAll(files);
        context.startService(new Intent(context, ActionService.class).setAction(ActionService.ACTION_UPLOAD_QUEUE));
    }

    public synchronized Uri peek() {
        return pending.isEmpty() ? null : pending.get(0);
    }

    public void complete(Uri file) {
        finish(file, R.string.upload_state_uploaded);
    }

    public void fail(Uri file) {
        finish(file, R.string.upload_state_failed);
    }

    private void finish(Uri file, int state) {
        synchronized (this) {
            if (pending.remove(file)) {
                // done resets to 0 when the batch empties. With 3 queued and one complete, done is
                // 1, pending 2 and progress 1/3; when the last one finishes, done becomes 0 and
                // progress 0.
                done = pending.isEmpty() ? 0 : done + 1;
                states.put(file, state);
            }
        }
        // Listeners are notified even when the file was not pending.
        changed();
    }

    public synchronized int getState(Uri file) {
        Integer state = states.get(file);
        // 0 marks a file that was never queued.
        return state == null ? 0 : state;
    }

    public synchronized List<Uri> getUploads() {
        return new ArrayList<>(states.keySet());
    }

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
