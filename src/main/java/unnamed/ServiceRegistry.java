/*
 * Keeps one lazily made object per Key in a single process-wide map. Each Key carries its factory,
 * and get runs it the first time that key is asked for, under the instance lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The app's services by key; each is made by its key's factory when first asked for. */
public final class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();
    private final Map<Key<?>, Object> services = new HashMap<>();

    public interface Factory<T> {
        T create();
    }

    /**
     * Keys match by identity, since Key defines no equals or hashCode.
     */
    public static final class Key<T> {
        private final Factory<T> factory;

        public Key(Factory<T> factory) {
            this.factory = factory;
        }
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(Key<?> key) {
        Object service = services.get(key);
        if (service == null) {
            service = key.factory.create();
            services.put(key, service);
        }
        return service;
    }
}
