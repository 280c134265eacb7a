/*
 * Holds a cancellation flag that can be shared across threads: cancel only ever sets the atomic
 * boolean to true, and isCancelled reads it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancellationFlag implements Cancellable {

    public final AtomicBoolean cancelled = new AtomicBoolean();

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public void cancel() {
        cancelled.set(true);
    }
}
