package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The cloud account's state kept on the device: the drive mode (1: the account has Mi Drive). */
public final class AccountState {

    private final SharedPreferences prefs;
    private final PublishSubject<Integer> changes = PublishSubject.create();

    AccountState(Context context) {
        prefs = context.getSharedPreferences("account_state", Context.MODE_PRIVATE);
    }

    public int getDriveMode() {
        return prefs.getInt("drive_mode", 0);
    }

    public void setDriveMode(int mode) {
        if (mode != getDriveMode()) {
            prefs.edit().putInt("drive_mode", mode).apply();
            changes.onNext(mode);
        }
    }

    public Observable<Integer> observeChanges() {
        return changes;
    }

    public Observable<Integer> observeState() {
        return Observable.defer(() -> changes.startWith(getDriveMode()));
    }
}
