/*
 * Gathers an activity's Rx subscriptions in one CompositeDisposable and disposes them all
 * together, logging the activity's class name and how many it held.
 */
package unnamed;

import android.app.Activity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** An activity's subscriptions, disposed together when it goes; later ones are disposed at once. */
public final class DisposableBag implements Disposable {

    private final String owner;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DisposableBag(Activity activity) {
        owner = activity.getClass().getSimpleName();
    }

    /**
     * Once the bag is disposed, CompositeDisposable disposes anything added later instead of
     * keeping it.
     */
    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        // The count is read before disposing, because dispose empties the composite.
        Logger.debug("DisposableBag", "dispose(): %s, %d subscriptions", owner, disposables.size());
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
