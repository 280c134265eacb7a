/*
 * Creates one HandlerThread on the first get and returns the same Handler on every later call.
 * Because get is synchronized, racing first calls still start only one thread, and nothing here
 * quits it.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/** The handler of the app's background thread. */
public final class HandlerProvider {

    private static Handler handler;

    private HandlerProvider() {
    }

    public static synchronized Handler get() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
