/*
 * A single Handler on the main looper; runOnMain runs a task inline when already on the main
 * thread and posts it otherwise.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** The main thread's handler. */
public final class MainHandler extends Handler {

    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler get() {
        return INSTANCE;
    }

    public void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
