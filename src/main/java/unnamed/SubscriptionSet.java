/*
 * Collects RxJava disposables in one CompositeDisposable. clear disposes all of them and leaves
 * the set usable for later adds.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** Subscriptions dropped together. */
public final class SubscriptionSet {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void clear() {
        disposables.clear();
    }
}
