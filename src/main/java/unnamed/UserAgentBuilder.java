package unnamed;

import android.os.Build;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

/** The user agent of the player's network requests: the product, the platform and the library. */
public final class UserAgentBuilder {

    private UserAgentBuilder() {
    }

    public static String build(String product) {
        return product + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/" + ExoPlayerLibraryInfo.VERSION;
    }
}
