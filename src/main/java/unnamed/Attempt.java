/*
 * Runs a Callable and keeps its value, storing null both when it throws an Exception and when it
 * returns null. The value is then exposed as a Result that supports fallbacks.
 */
package unnamed;

import java.util.concurrent.Callable;

/** The outcome of a call that may throw: its value, or none when it threw or gave null. */
public final class Attempt<T> {

    private final T value;

    private Attempt(T value) {
        this.value = value;
    }

    public static <T> Attempt<T> of(Callable<T> call) {
        try {
            return new Attempt<>(call.call());
        } catch (Exception e) {
            return new Attempt<>(null);
        }
    }

    public Result<T> toOption() {
        return new Result<>(value);
    }

    public static final class Result<T> {

        private final T value;

        Result(T value) {
            this.value = value;
        }

        public Result<T> orElse(Result<T> other) {
            // Returns this when it holds a value, otherwise other unchanged, which may itself be
            // empty; orDefault instead wraps a plain value.
            return value != null ? this : other;
        }

        public Result<T> orDefault(T other) {
            return value != null ? this : new Result<>(other);
        }

        /**
         * May return null when neither the call nor a fallback gave a value.
         */
        public T get() {
            return value;
        }
    }
}
