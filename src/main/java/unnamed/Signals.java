/*
 * Lazily creates and caches one instance per requested class through its no-argument constructor;
 * the method is synchronized, so concurrent first requests share one instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The app's signals, one instance of each class for the process. */
public final class Signals {

    private final Map<Class<?>, Object> signals = new HashMap<>();

    public synchronized <T> T get(Class<T> type) {
        Object signal = signals.get(type);
        if (signal == null) {
            try {
                signal = type.newInstance();
            } catch (ReflectiveOperationException e) {
                // A class with no accessible no-argument constructor, or an abstract one, fails
                // here instead of returning null.
                throw new IllegalArgumentException("no signal " + type, e);
            }
            signals.put(type, signal);
        }
        return type.cast(signal);
    }
}
