/*
 * Classifies the active network at call time into a fixed type string; each call to get() takes a
 * fresh snapshot.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.brirotix.app.App;

/** The device's current network connection: "wifi", "cellular", "other" or "none". */
public final class ConnectionInfo {

    private final String type;

    private ConnectionInfo(String type) {
        this.type = type;
    }

    public static ConnectionInfo get() {
        App app = App.getInstance();
        ConnectivityManager cm = app == null ? null : (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        // A missing app, service, active network or capabilities object all collapse to none.
        if (caps == null) {
            return new ConnectionInfo("none");
        }
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
        // wifi.
        return new ConnectionInfo(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "wifi"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "other");
    }

    public String getType() {
        return type;
    }
}
