/*
 * Keeps weak references to registered activities in a static list. register first walks the list,
 * pruning entries whose activity has been collected or destroyed and notifying each live activity
 * that implements Listener. Only after the loop does it append the new activity.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The app's live activities. Listeners among them hear when another one registers. */
public final class ActivityRegistry {

    public interface Listener {
        default void onActivityRegistered(Activity activity) {
        }
    }

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityRegistry() {
    }

    public static void register(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity other = it.next().get();
            // Iterator.remove drops entries during the walk without causing a
            // ConcurrentModificationException.
            if (other == null || other.isDestroyed()) {
                it.remove();
            } else if (other instanceof Listener) {
                ((Listener) other).onActivityRegistered(activity);
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
