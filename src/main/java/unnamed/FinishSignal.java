/*
 * Holds an active flag in a BehaviorSubject: start records the wall-clock time and emits true, and
 * stop emits false. subscribe runs an action on the scheduler for each later emission, never for
 * the value current at subscription.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.subjects.BehaviorSubject;

/** The secure camera session a viewer in mode 0x1000 runs in: active from start() until stop(). */
public final class FinishSignal {

    private final BehaviorSubject<Boolean> active = BehaviorSubject.createDefault(false);

    /**
     * Long.MAX_VALUE until the first start; stop keeps the last start time.
     */
    private long startTime = Long.MAX_VALUE;

    public boolean isActive() {
        return active.getValue();
    }

    public long getStartTime() {
        return startTime;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        active.onNext(true);
    }

    public void stop() {
        active.onNext(false);
    }

    public Subscription subscribe(Action action, Scheduler scheduler) {
        // skip(1) drops the value the BehaviorSubject replays on subscribe. Each later start or
        // stop fires the action, even when it repeats the same value.
        Disposable disposable = active.skip(1).observeOn(scheduler).subscribe(state -> action.run());
        // The Subscription returned disposes the Rx subscription.
        return disposable::dispose;
    }
}
