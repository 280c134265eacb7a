/*
 * RxJava transformers that hold a Lock for the life of a Completable or Single subscription. Each
 * subscription takes the lock on the subscribing thread, then subscribes upstream through a
 * wrapping observer that releases it on the first of completion, success, error or dispose. The
 * wrapper's inherited AtomicBoolean makes that release run at most once, whichever of these events
 * comes first.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableTransformer;
import io.reactivex.SingleObserver;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.Disposable;

public class LockOperators {

    /**
     * The inherited boolean is the released flag: false until release first runs.
     */
    public static class LockedCompletableObserver extends AtomicBoolean implements CompletableObserver, Disposable {
        public final Runnable releaser;
        public final CompletableObserver downstream;

        /**
         * Set in onSubscribe; isDisposed and dispose assume it has already been set.
         */
        public Disposable upstream;

        public LockedCompletableObserver(CompletableObserver downstream, Runnable releaser) {
            this.downstream = downstream;
            this.releaser = releaser;
        }

        @Override
        public void onSubscribe(Disposable upstream) {
            this.upstream = upstream;
            // Hands itself downstream instead of the upstream disposable, so a downstream dispose
            // also releases the lock.
            downstream.onSubscribe(this);
        }

        @Override
        public void onError(Throwable e) {
            // The lock is released before signalling, so downstream handlers run without it held.
            release();
            downstream.onError(e);
        }

        public final void release() {
            // compareAndSet lets only the first caller run the releaser, even when a terminal
            // event and dispose both arrive.
            if (compareAndSet(false, true)) {
                releaser.run();
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            // Upstream is stopped first, then the lock is released.
            upstream.dispose();
            release();
        }

        @Override
        public void onComplete() {
            release();
            downstream.onComplete();
        }
    }

    /**
     * Single counterpart of the observer above, releasing on success, error or dispose.
     */
    public static class LockedSingleObserver<T> extends AtomicBoolean implements SingleObserver<T>, Disposable {
        public final Runnable releaser;
        public final SingleObserver<T> downstream;

        public Disposable upstream;

        public LockedSingleObserver(SingleObserver<T> downstream, Runnable releaser) {
            this.downstream = downstream;
            this.releaser = releaser;
        }

        @Override
        public void onSubscribe(Disposable upstream) {
            this.upstream = upstream;
            downstream.onSubscribe(this);
        }

        @Override
        public void onError(Throwable e) {
            release();
            downstream.onError(e);
        }

        @Override
        public void onSuccess(T t) {
            release();
            downstream.onSuccess(t);
        }

        public final void release() {
            if (compareAndSet(false, true)) {
                releaser.run();
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            upstream.dispose();
            release();
        }
    }

    public static CompletableTransformer lockCompletable(Lock lock) {
        return source -> sub -> {
            // Blocks the subscribing thread until the lock is free; it stays held until the
            // wrapper releases it.
            lock.lock();
            source.subscribe(new LockedCompletableObserver(sub, lock::unlock));
        };
    }

    public static <T> SingleTransformer<T, T> lockSingle(Lock lock) {
        return source -> sub -> {
            // Same locking order as lockCompletable, for Single sources.
            lock.lock();
            source.subscribe(new LockedSingleObserver<>(sub, lock::unlock));
        };
    }

}
