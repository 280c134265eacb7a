/*
 * Turns coordinates into a display string. It takes the first address line from the platform
 * geocoder, and falls back to the coordinates themselves when there is no geocoder, no address
 * line, or the lookup throws.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

/** Where an item was taken: the geocoder's address line, else the coordinates. */
public final class LocationInfo {

    private final String address;

    public LocationInfo(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public static LocationInfo resolve(Context context, double latitude, double longitude) {
        String address = null;
        try {
            // getFromLocation is a synchronous lookup, so resolve belongs off the main thread.
            List<Address> found = Geocoder.isPresent()
                    ? new Geocoder(context).getFromLocation(latitude, longitude, 1) : null;
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            Logger.warn("LocationInfo", "geocoder failed", e);
        }
        if (address == null) {
            // Locale.US keeps a dot as the decimal mark; 48.85661, 2.3522 becomes "48.85661,
            // 2.35220".
            address = String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
        }
        return new LocationInfo(address);
    }
}
