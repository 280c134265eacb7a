/*
 * Turns a fragment's lifecycle events into numbered states for fragments that implement Listener.
 * register adds one observer per listener and remembers it in a static map. detach removes it from
 * both the map and the lifecycle. The map keeps each listener until detach is called for it.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a registered fragment of its own lifecycle as numbered states: 1 created, 2 started,
 * 3 resumed, 4 paused, 5 stopped, 6 destroyed.
 */
public final class PagerEvents {

    public interface Listener {
        void onFragmentStateChanged(int state);
    }

    static final Map<Listener, LifecycleEventObserver> OBSERVERS = new HashMap<>();

    private PagerEvents() {
    }

    public static void register(Fragment fragment) {
        // Fragments that don't listen are ignored, and registering twice adds no second observer.
        if (!(fragment instanceof Listener) || OBSERVERS.containsKey(fragment)) {
            return;
        }
        Listener listener = (Listener) fragment;
        LifecycleEventObserver observer = (source, event) -> {
            if (event != Lifecycle.Event.ON_ANY) {
                // Lifecycle.Event runs ON_CREATE to ON_DESTROY in order, so the ordinal plus one
                // gives 1 to 6; ON_RESUME, ordinal 2, becomes 3.
                listener.onFragmentStateChanged(event.ordinal() + 1);
            }
        };
        OBSERVERS.put(listener, observer);
        fragment.getLifecycle().addObserver(observer);
    }

    public static void detach(Listener listener) {
        // Removing first makes a second detach, or a detach without register, a no-op.
        LifecycleEventObserver observer = OBSERVERS.remove(listener);
        if (observer != null && listener instanceof Fragment) {
            ((Fragment) listener).getLifecycle().removeObserver(observer);
        }
    }
}
