/*
 * Gates activity results behind a started flag: between start and stop they reach the callback,
 * and at other times they are dropped rather than queued.
 */
package unnamed;

import android.content.Intent;

/** Hands activity results on to its callback while started. */
public final class ActivityResultDelegate {

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final Callback callback;
    /**
     * False until start is first called, so any result that arrives earlier is ignored.
     */
    private boolean started;

    public ActivityResultDelegate(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (started) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
