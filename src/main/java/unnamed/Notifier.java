package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Announces app events to the app's local broadcast listeners, now or after a delay. */
public final class Notifier {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void notifyDelayed(String action, long delayMs) {
        handler.postDelayed(() -> LocalBroadcaster.getInstance().broadcast(action), delayMs);
    }
}
