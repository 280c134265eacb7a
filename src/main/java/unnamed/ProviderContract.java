/*
 * Holds the provider authority and the content URI built on it.
 */
package unnamed;

import android.net.Uri;

public final class ProviderContract {
    public static final String AUTHORITY = "com.brirotix.gallery";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
}
