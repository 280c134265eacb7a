/*
 * Tells whether the device has no usable network by asking the platform's connectivity service for
 * the active network, through one shared instance.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkState {

    public static final NetworkState INSTANCE = new NetworkState();

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    public boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network at all counts as offline, as does one that exists but is not connected
        // yet.
        return info == null || !info.isConnected();
    }
}
