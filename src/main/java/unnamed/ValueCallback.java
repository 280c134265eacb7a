package unnamed;

/**
 * Callback with single result value type.
 */
public interface ValueCallback<T> {

    /**
     * Invokes with result value.
     */
    void onValue(T value);
}
