/*
 * A process-wide singleton that counts its owners: the first startMonitoring registers one
 * receiver for media mount, unmount and removal broadcasts, and the stopMonitoring that removes
 * the last owner unregisters it. Listeners are kept separately and only hear broadcasts while at
 * least one owner is present.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/** Tells its listeners of each device storage state change while any owner monitors it. */
public final class StateMonitor {

    public static final StateMonitor INSTANCE = new StateMonitor();

    public final Set<StateListener> listeners = new LinkedHashSet<>();
    public final Set<Object> owners = new HashSet<>();
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Iterates over a copy, so a listener may add or remove listeners, itself included,
            // from inside onStateChanged.
            for (StateListener listener : new LinkedHashSet<>(listeners)) {
                listener.onStateChanged();
            }
        }
    };

    public static StateMonitor getInstance() {
        return INSTANCE;
    }

    public String getState() {
        return Environment.getExternalStorageState();
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void startMonitoring(Object owner) {
        // Because owners is a set, a repeated call with the same owner does nothing, and a single
        // stopMonitoring balances it.
        if (owners.add(owner) && owners.size() == 1) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            // Media broadcasts carry a file: data URI, and a filter without that scheme would not
            // match them.
            filter.addDataScheme("file");
            AppContext.get().registerReceiver(receiver, filter);
        }
    }

    public void stopMonitoring(Object owner) {
        if (owners.remove(owner) && owners.isEmpty()) {
            AppContext.get().unregisterReceiver(receiver);
        }
    }
}
