package unnamed;

/** Keeps one value, visible to every thread; empty (null) until set and after clear. */
public class ValueStore<T> {
    private volatile T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public void clear() {
        value = null;
    }
}
