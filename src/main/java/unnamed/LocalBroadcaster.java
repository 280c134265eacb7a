/*
 * Keeps one process-wide list of listeners and delivers each broadcast or message to all of them
 * on the main thread. Delivery always goes through a posted task, so even a call made on the main
 * thread returns before any listener runs. Null extras or data reach listeners as Bundle.EMPTY.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/** The app's in-process broadcasts and messages, delivered on the main thread. */
public final class LocalBroadcaster {

    public interface Listener {
        void onBroadcast(String action, Bundle extras);

        default void onMessage(int id, Bundle data) {
        }
    }

    private static final LocalBroadcaster INSTANCE = new LocalBroadcaster();

    /**
     * A copy-on-write list lets a listener register or unregister during a delivery loop; the loop
     * keeps the snapshot it started with.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LocalBroadcaster getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // addIfAbsent stops a listener registered twice from hearing each event twice.
        listeners.addIfAbsent(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void broadcast(String action) {
        broadcast(action, null);
    }

    public void broadcast(final String action, final Bundle extras) {
        handler.post(() -> {
            for (Listener l : listeners) {
                l.onBroadcast(action, extras != null ? extras : Bundle.EMPTY);
            }
        });
    }

    public void sendMessage(final int id, final Bundle data) {
        handler.post(() -> {
            for (Listener l : listeners) {
                l.onMessage(id, data != null ? data : Bundle.EMPTY);
            }
        });
    }
}
