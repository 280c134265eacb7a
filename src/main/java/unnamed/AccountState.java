/*
 * Keeps the account's drive mode in private preferences and reports the login state from the
 * session manager. The drive mode is written only when it changes, and each change is pushed to
 * observeChanges subscribers. observeState gives each subscriber the current login state at once,
 * then again on every login-state broadcast, until disposed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The cloud account's state on the device: the login state (1: a guest, 0: signed in), the drive mode (1: has Mi Drive). */
public final class AccountState {

    private final SharedPreferences prefs;
    /**
     * A PublishSubject, so subscribers see only changes made after they subscribe, never the
     * current mode.
     */
    private final PublishSubject<Integer> changes = PublishSubject.create();

    AccountState(Context context) {
        prefs = context.getSharedPreferences("account_state", Context.MODE_PRIVATE);
    }

    public int getDriveMode() {
        return prefs.getInt("drive_mode", 0);
    }

    public void setDriveMode(int mode) {
        if (mode != getDriveMode()) {
            // apply writes to disk in the background. getDriveMode sees the new value at once, so
            // the emission that follows is consistent.
            prefs.edit().putInt("drive_mode", mode).apply();
            changes.onNext(mode);
        }
    }

    public Observable<Integer> observeChanges() {
        return changes;
    }

    public int getState() {
        return SessionManager.getInstance().getState().isGuest() ? 1 : 0;
    }

    public Observable<Integer> observeState() {
        // Each subscription registers its own listener and emits the current state before
        // registering. Disposing the subscription unregisters that listener.
        return Observable.create(emitter -> {
            LocalBroadcaster.Listener listener = (action, extras) -> {
                if (SessionManager.ACTION_LOGIN_STATE_CHANGED.equals(action)) {
                    emitter.onNext(getState());
                }
            };
            emitter.onNext(getState());
            LocalBroadcaster.getInstance().register(listener);
            emitter.setCancellable(() -> LocalBroadcaster.getInstance().unregister(listener));
        });
    }
}
